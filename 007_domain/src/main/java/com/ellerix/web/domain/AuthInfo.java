package com.ellerix.web.domain;

import java.io.Serializable;

import lombok.Data;

@Data
public class AuthInfo implements Serializable {

    /**
     * parkCode starts as an empty string rather than null, while parkName and channelName are
     * explicitly null.
     */
    private String parkCode = "";
    private Long parkId;
    private Integer loginWay;
    private String unionId;
    private String phone;
    private String parkName = null;
    private String channelId;
    private String channelName = null;
}
