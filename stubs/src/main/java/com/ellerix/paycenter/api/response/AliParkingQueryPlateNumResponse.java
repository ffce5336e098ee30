// Stand-in for the pay center's Alipay parking plate lookup answer
package com.ellerix.paycenter.api.response;

import java.io.Serializable;
import lombok.Data;

@Data
public class AliParkingQueryPlateNumResponse implements Serializable {
    private String plateNum;
    private String userId;
}
