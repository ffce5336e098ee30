/*
 * Login name, password and refresh token for a token request, all strings.
 */
package com.ellerix.web.domain.vo;

import lombok.Data;

/**
 * 中通天鸿 token 获取参数
 */
@Data
public class CirmallTokenVo {
    private String loginName;
    private String password;
    private String refreshToken;
}
