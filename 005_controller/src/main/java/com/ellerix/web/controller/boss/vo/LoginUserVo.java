/*
 * Fields for login and password changes; only loginName and password carry the common-base
 * @NotNull marker.
 */
package com.ellerix.web.controller.boss.vo;

import com.ellerix.commonbase.annotation.NotNull;
import lombok.Data;

@Data
public class LoginUserVo {
    @NotNull
    private String loginName;
    @NotNull
    private String password;
    private Integer from;
    private String phone;
    private String verCode;
    private String oldPwd;
    private String newPwd;
}
