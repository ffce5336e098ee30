/*
 * Holds a coupon template for display: a type code with typeName, amount text, deductMoney as a
 * BigDecimal, a validity period as strings, and the park id and code.
 */
package com.ellerix.web.domain.dto;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 优惠券模板页面信息
 */
@Data
public class TemplateInfoDto {
    private Integer type;
    private String amount;
    private String discountName;
    private Long parkId;
    private String startTime;
    private String endTime;
    private BigDecimal deductMoney;
    private String typeName;
    private String parkCode;
    private Long disId;
}
