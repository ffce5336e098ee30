package com.ellerix.web.domain.dto;

import lombok.Data;

/**
* 流水表
*/
@Data
public class TradeListDto {
    /**
     * 停车场id
     */
    protected Long parkId;

    /**
     * 请求停车场编号
     */
    protected String parkCode;
    /** 车场名称 */
    protected String parkName;

    /**
     * 车牌
     */
    protected String plateNum;

    /**
     * 进场时间戳
     */
    protected Long enterTime;

    /**
     * 出场时间戳
     */
    protected Long exitTime;

    /**
     * 支付流水号
     */
    protected String tradeNo;

    /**
     * 订单唯一流水号
     */
    protected String orderNum;

    /**
     * 支付金额
     */
    protected String paidPrice;

    /**
     * 总小计金额
     */
    protected String totalPrice;

    /**
     * 折扣金额
     */
    protected String discountPrice;
}
