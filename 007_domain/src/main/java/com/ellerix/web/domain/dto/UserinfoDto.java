/*
 * Holds a user's display name, login name, phone, user name and photo URL.
 */
package com.ellerix.web.domain.dto;

import lombok.Data;

/**
 * 商家优惠小程序用户信息
 */
@Data
public class UserinfoDto {
    private String name;
    private String loginName;
    private String phone;
    private String userName;
    private String photoUrl;
}
