/*
 * Holds payment notification fields as a serializable bean, with Lombok @Data generating getters,
 * setters, equals, hashCode and toString.
 */
package com.ellerix.web.domain.request;

import java.io.Serializable;

import lombok.Data;

@Data
@Deprecated
public class Notification4PayRequest implements Serializable {

    private String tradeNo;
    private String outTradeNo;
    private String price;
    private String tradeStatus;
    private Long payTime;
    private String extraInfo;
}
