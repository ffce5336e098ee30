/*
 * A trade record row. Each coded field (type, payWay, payChannel) has display text in its matching
 * Str field; prices and times are strings, and tradeNo identifies the payment.
 */
package com.ellerix.web.domain.response;

import lombok.Data;

import java.io.Serializable;

/**
 * 交易记录 / 收入统计
 */
@Data
public class BossQueryOrderResponse implements Serializable {
    private String parkName;
    private String orderNum;
    private String plateNumber;
    private Integer type;
    private String typeStr;
    private String payTime;
    private Integer payWay;
    private String payWayStr;
    private Integer payChannel;
    private String payChannelStr;
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
    private String userAccount;
    private String tradeNo;
}
