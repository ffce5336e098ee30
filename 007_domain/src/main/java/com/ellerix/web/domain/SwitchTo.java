/*
 * Holds the park, exit lane, plate and user for a free gate opening. It also carries a sign and an
 * expiry, all kept as strings.
 */
package com.ellerix.web.domain;

import lombok.Data;

/**
 * 出口免费抬杆信息（带签名和失效时间）
 */
@Data
public class SwitchTo {
    private String parkCode;
    private String channelId;
    private String plateNum;
    private String unionId;
    //失效时间，毫秒
    private String expiresTime;
    private String sign;
}
