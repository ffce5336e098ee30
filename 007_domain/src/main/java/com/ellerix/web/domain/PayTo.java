/*
 * Carries the extra fields a payment sends out and gets back. They serve both parking fees (plate,
 * orderNum, enterTime) and month-card renewals (monthInfoId, product, period, count).
 */
package com.ellerix.web.domain;

import java.util.Date;

import lombok.Data;

/**
 * 统一下单附加信息（extraInfo），支付通知时原样带回
 */
@Data
public class PayTo {
    private String parkCode;
    private String channelId;
    private Long enterTime;
    private String type;
    //1临停缴费 2月卡续费
    private Integer bizType;
    private String plateNum;
    private String orderNum;
    private String unionId;
    private Integer monthInfoId;
    private Integer productId;
    private Date startTime;
    private Date endTime;
    private Integer productNum;
}
