/*
 * Input for a month card renewal order: park, month record and product ids, product count, period
 * as Dates, total as a BigDecimal, the payer's openId and the client IP.
 */
package com.ellerix.web.domain.vo;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 小程序月卡续费下单参数
 */
@Data
public class MpMonthPayVo {
    private String parkCode;
    private Integer monthId;
    private Integer productId;
    private Integer productNum;
    private Date startTime;
    private Date endTime;
    private BigDecimal totalPrice;
    private String openId;
    private String spbillCreateIp;
}
