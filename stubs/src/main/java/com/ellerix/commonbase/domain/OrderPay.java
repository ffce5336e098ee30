// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.domain;

import lombok.Data;

import java.io.Serializable;

/** A payment of an order (times in epoch seconds, prices in yuan as text). */
@Data
public class OrderPay implements Serializable {
    private Long id;
    private Long parkId;
    private String orderNum;
    private String tradeNo;
    private Integer payStatus;
    private Integer payWay;
    private Integer payAisle;
    private Integer payChannel;
    private String payTerminal;
    private String channelId;
    private Integer mpUserId;
    private String userAccount;
    private Long payTime;
    private Long lastPayTime;
    private String totalPrice;
    private String paidPrice;
    private String discountPrice;
    private Integer isSync;
    private String redpackRet;
}
