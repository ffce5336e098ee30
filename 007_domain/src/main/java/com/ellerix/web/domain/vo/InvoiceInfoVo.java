package com.ellerix.web.domain.vo;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <p>
 * 开票请求参数
 * </p>
 *
 */
@Getter
@Setter
@ToString
public class InvoiceInfoVo {
    /**
     * <p>
     * 抬头类型(1:个人或事业单位 2:企业)
     * </p>
     */
    private Integer buyerTitleType;
    /**
     * <p>
     * 购买方抬头
     * </p>
     */
    private String buyerTitle;
    /**
     * <p>
     * 抬头税号
     * </p>
     */
    private String buyerTaxcode;
    /**
     * <p>
     * 商品名称
     * </p>
     */
    private String productName;
    /**
     * <p>
     * 开票金额
     * </p>
     */
    private String amount;
    /**
     * <p>
     * 被开发票邮箱
     * </p>
     */
    private String buyerEmail;
}
