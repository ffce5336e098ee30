/*
 * Plain serializable bean for one websocket push message; Lombok generates a getter and setter for
 * each field and a toString that lists them all.
 */
package com.ellerix.web.domain.websocket;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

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
     * Amounts and pay status are held as strings, so this class does no numeric parsing or
     * formatting.
     */
    private String totalPrice;

    private String paidPrice;

    private String discountPrice;

    private String payStatus;

    private String orderNum;

}
