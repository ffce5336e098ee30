// Stand-in for the data center's (park devices) fee of a lane's car
package com.ellerix.datacenter.api.response;

import java.io.Serializable;
import lombok.Data;

@Data
public class PullfeeResponse implements Serializable {
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
    private String needPayPrice;
    private Long lastPayTime;
    private Long queryTime;
}
