package com.ellerix.web.domain.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * 费用统计
 */
@Data
public class FeeDto implements Serializable{
    /**
     * 费用数
     */
    private String totalPrice;

    /**
     * 已缴纳费用
     */
    private String paidPrice;

    /**
     * 减免的价格
     */
    private String discountPrice;

    /**
     * 需要缴纳的费用
     */
    private String needPayPrice;
}
