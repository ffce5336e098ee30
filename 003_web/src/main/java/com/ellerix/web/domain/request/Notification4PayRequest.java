package com.ellerix.web.domain.request;

import java.io.Serializable;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field.
 */
@Data
@Deprecated
public class Notification4PayRequest implements Serializable {

    /**
     * payTime is a boxed Long, so it stays null when the value is absent.
     */
    private String tradeNo;
    private String outTradeNo;
    private String price;
    private String tradeStatus;
    private Long payTime;
    private String extraInfo;
}
