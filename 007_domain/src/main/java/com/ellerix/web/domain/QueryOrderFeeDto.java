/*
 * Serializable request for an order fee query, holding park, channel, plate, payer and
 * payment-channel details, with Lombok accessors.
 */
package com.ellerix.web.domain;

import java.io.Serializable;

import lombok.Data;

@Data
public class QueryOrderFeeDto implements Serializable {

    public static final String EXIT_PAY = "1";

    private String parkCode;
    private String channelId;
    private String plateNum;
    private Integer payWay;
    private String openId;
    private String userId;
    private String spbillCreateIp;
    private String type;
    /**
     * Starts as "0", a value different from EXIT_PAY.
     */
    private String exit = "0";
    private Integer payChannel;
    private String payTerminal;
    private Integer mpUserId;
}
