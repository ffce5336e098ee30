package com.ellerix.web.domain.vo;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

/**
 * 登录参数（车场管理端、商家端）
 */
@Data
public class LoginUserVo {
    @NotNull
    private String loginName;
    @NotNull
    private String password;
    private Integer from;
}
