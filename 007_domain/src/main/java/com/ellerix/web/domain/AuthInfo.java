/*
 * Serializable bean holding a user's login and park context, with Lombok generating getters,
 * setters, equals, hashCode and toString.
 */
package com.ellerix.web.domain;

import java.io.Serializable;

import lombok.Data;

@Data
public class AuthInfo implements Serializable {

    /**
     * Starts as an empty string rather than null.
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
