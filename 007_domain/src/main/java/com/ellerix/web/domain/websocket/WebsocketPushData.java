package com.ellerix.web.domain.websocket;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok generates getters, setters and toString for every field; adding a field exposes it in the
 * push payload and log output without further code.
 */
@Getter
@Setter
@ToString
public class WebsocketPushData implements Serializable {

    private Integer recordType;

    private Integer enterTime;

    private Integer exitTime;

    private Integer type;

    private Integer carType;

    private String channelId;

    private String enterNo;

    private String exitNo;

    private String plateColor;

    private Integer inoutEvent;

    private Integer inoutOpening;

    private String plateNum;

    private String parkCode;

    /**
     * Amounts are held as strings, so they are passed through as given rather than computed here.
     */
    private String totalPrice;

    private String paidPrice;

    private String discountPrice;

    private String payStatus;

    private String orderNum;

}
