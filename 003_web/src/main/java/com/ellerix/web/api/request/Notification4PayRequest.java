package com.ellerix.web.api.request;

import java.io.Serializable;

import lombok.Data;

/**
 * 支付通知
 *
 */
@Data
public class Notification4PayRequest implements Serializable {

    /**
     * 平台订单编号
     */
    private String tradeNo;

    /**
     * 交易金额
     */
    private String price;
	
	/**
     * 交易状态
     */
    private String tradeStatus;
	
	/**
     * 扩展数据
     */
    private String extraInfo;
	
	/**
     * 车场编号
     */
    private Integer parkId;

}
