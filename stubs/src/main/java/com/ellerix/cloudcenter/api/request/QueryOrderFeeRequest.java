// Stands in for the cloudcenter server's API: request QueryOrderFeeRequest.
package com.ellerix.cloudcenter.api.request;

import lombok.Data;

@Data
public class QueryOrderFeeRequest {
    private String parkCode;
    private String channelId;
    private String plateNum;
    private Integer payWay;
    private String openId;
    private String userId;
    private String spbillCreateIp;
    private String type;
    private String exit;
    private Integer payChannel;
    private String payTerminal;
    private Integer mpUserId;
    private Integer carType;
    private String orderNum;
}
