// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.domain;

import lombok.Data;

import java.io.Serializable;

/** A merchant discount given to an order. */
@Data
public class OrderDiscount implements Serializable {
    private Long parkId;
    private String orderNum;
    private String plateNum;
    private String discountNo;
    private String discountName;
    private Long merchantId;
    private Long merchantDisId;
    private String operAccount;
    private Integer type;
    private Integer from;
    private Integer status;
    private String amount;
    private String getAmount;
    private String sendTime;
}
