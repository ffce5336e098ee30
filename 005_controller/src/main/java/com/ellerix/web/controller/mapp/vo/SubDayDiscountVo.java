/*
 * Required template id, plate number, end time with seconds and deduct amount for issuing a
 * discount; every field carries @NotNull.
 */
package com.ellerix.web.controller.mapp.vo;

import java.math.BigDecimal;
import java.util.Date;

import com.ellerix.commonbase.annotation.NotNull;
import com.fasterxml.jackson.annotation.JsonFormat;

import lombok.Data;

/**
 * 按天优免发放参数
 */
@Data
public class SubDayDiscountVo {
    @NotNull
    private Long discountTemplateId;
    @NotNull
    private String plateNum;
    @NotNull
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss")
    private Date endTime;
    @NotNull
    private BigDecimal deductMoney;
}
