package com.ellerix.web.domain.vo;

import lombok.Data;

/**
 * 登录参数（商家优惠小程序、车场管理端）
 */
@Data
public class LoginUserVo {
    private String loginName;
    private String password;
    private Integer from;
}
