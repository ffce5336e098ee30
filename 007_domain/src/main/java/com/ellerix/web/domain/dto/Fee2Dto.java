/*
 * Serializable Lombok @Data holder for one order's parking charge. Amounts, park time and entry
 * time are kept as strings, while carType and type are Integers. No field has a default, so each
 * stays null until set.
 */
package com.ellerix.web.domain.dto;

import lombok.Data;

import java.io.Serializable;

/**
 * 费用统计
 */
@Data
public class Fee2Dto implements Serializable{

    /**
     * 订单号
     */
    private String orderNum;

    /**
     * Carried alongside orderNum with no default, so it is null unless set.
     */
    private String plateNum;

    /**
     * 应付的价格
     */
    private String totalAmount;

    /**
     * 已付的价格
     */
    private String paidAmount;

    /**
     * 优惠的金额
     */
    private String discountAmount;

    /**
     * 减免的价格
     */
    private String discountPrice;

    /**
     * 需要缴纳的费用
     */
    private String unpayPrice;

    /**
     * 停车时常
     */
    private String parkTime;

    /**
     * 入场时间
     */
    private String enterTime;

    /**
     * 汽车类型
     */
    private Integer carType;

    /**
     * 流水单号
     */
    private String tradeNo;

    /**
     * 小程序中的图片
     */
    private String imgUrl;

    /**
     * 入场口名字
     */
    private String enterName;

    /**
     * 车辆类型
     */
    private Integer type;


}
