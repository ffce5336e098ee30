/*
 * Invoice request for a paid order, with Lombok generating getters, setters and toString, but no
 * equals or hashCode; unlike the other types it is not Serializable. Fields marked with the
 * project's NotNull annotation are the required inputs, and source defaults to 1.
 */
package com.ellerix.web.domain.dto;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@Setter
@Getter
public class InvoiceInfoDto {


    /**
     * 订单号
     */
    private String tradeNo;

    /*** 项目编码*/
    private String parkId;

    /**
     * 抬头类型 0-个人，1-单位
     */
    @NotNull
    private Integer buyerTitleType;

    /**
     * 单位名称(个人时 传入个人姓名)
     */
    @NotNull
    private String buyerTitle;

    /**
     * 税号(个人时不填)
     */
    private String buyerTaxcode;

    /**
     * 商品名称(个人时 传入个人姓名)
     */
    @NotNull
    private String productName;

    /**
     * 开票金额(单位：元)
     */
    @NotNull
    private String amount;

    /**
     * 邮箱
     */
    private String buyerEmail;

    /** 用户unionId */
    private String unionId;

    /**
     * Not marked NotNull, so this may stay null.
     */
    private String timestamp;

    private String sign;

    /***  免费开票来源，1：小程序开票*/
    private int source = 1;
}
