// Stand-in for the pay center's Alipay parking-pay order request
package com.ellerix.paycenter.api.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class AliParkingOrderRequest implements Serializable {
    private Integer parkId;
    private String parkCode;
    private String orderNum;
    private String productInfo;
    private String tradeNo;
    private String amount;
    private String userId;
    private String extraInfo;
}
