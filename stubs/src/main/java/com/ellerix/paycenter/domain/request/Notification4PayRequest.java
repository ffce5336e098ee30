// Stand-in for the pay center's payment-result notification content
package com.ellerix.paycenter.domain.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class Notification4PayRequest implements Serializable {
    private String tradeNo;
    private String price;
    private String tradeStatus;
    private String extraInfo;
    private Integer parkId;
}
