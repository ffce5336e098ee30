/*
 * Serializable Lombok bean returning a payment's tradeNo together with its payInfo string.
 */
package com.ellerix.web.domain.response;

import lombok.Data;

import java.io.Serializable;

/**
 * <p>查询支付返回</p >
 */
@Data
public class MpParkPayResponse implements Serializable {

    private String tradeNo;
    private String payInfo;
}
