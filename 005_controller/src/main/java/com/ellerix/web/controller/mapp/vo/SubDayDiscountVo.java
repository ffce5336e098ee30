package com.ellerix.web.controller.mapp.vo;

import java.math.BigDecimal;
import java.util.Date;

import com.fasterxml.jackson.annotation.JsonFormat;

import lombok.Data;

/**
 * 按天优免发放参数
 */
@Data
public class SubDayDiscountVo {
    private Long discountTemplateId;
    private String plateNum;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;
    private BigDecimal deductMoney;
}
