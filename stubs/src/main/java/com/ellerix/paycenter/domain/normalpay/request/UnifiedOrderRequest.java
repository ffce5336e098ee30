// Stand-in for the pay center's unified order request
package com.ellerix.paycenter.domain.normalpay.request;

import java.io.Serializable;
import lombok.Data;

@Data
public class UnifiedOrderRequest implements Serializable {
    private String pid;
    private Long parkId;
    private String parkCode;
    private String tradeNo;
    private String productInfo;
    private String sceneInfo;
    private String price;
    private String spbillCreateIp;
    private String extraInfo;
    private String selectTradeType;
    private String openId;
    private String userId;
    private String payCode;
    private String retUrl;
    private String version;
}
