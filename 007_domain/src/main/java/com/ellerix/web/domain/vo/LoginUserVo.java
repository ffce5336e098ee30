/*
 * loginName and password carry the project's own @NotNull; from has no such mark.
 */
package com.ellerix.web.domain.vo;

import com.ellerix.commonbase.annotation.NotNull;

import lombok.Data;

/**
 * 登录参数（商家优惠小程序、车场管理端）
 */
@Data
public class LoginUserVo {
    @NotNull
    private String loginName;
    @NotNull
    private String password;
    private Integer from;
}
