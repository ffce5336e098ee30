/*
 * Resolves an AuthService bean by the name that AuthServiceConstants gives for the pay type, then
 * hands it the call: a login URL, a red-packet login URL, or the unionId for an auth code. Nothing
 * is cached, so every call looks the bean up again.
 */
package com.ellerix.web.service.impl;

import com.ellerix.web.common.constants.AuthServiceConstants;
import com.ellerix.web.service.AuthService;
import com.ellerix.web.service.LoginService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 按登录方式交给微信或支付宝的授权服务
 */
@Service
public class LoginServiceImpl implements LoginService {

    @Autowired
    private ApplicationContext applicationContext;

    private AuthService authService(Integer payType) {
        // Spring's getBean throws when no bean has that name or the bean is not an AuthService. An
        // unmapped payType therefore fails here.
        return applicationContext.getBean(AuthServiceConstants.getAuthServiceName(payType), AuthService.class);
    }

    @Override
    public String getLoginUrl(Integer payType, String parkCode, String redirectUrl) {
        return authService(payType).getUrl(parkCode, redirectUrl);
    }

    @Override
    public String getRedpackLoginUrl(Integer payType, String parkCode, String redirectUrl, Integer redpackModel) {
        return authService(payType).getRedpackUrl(parkCode, redirectUrl, redpackModel);
    }

    @Override
    public String getUnionId(Integer payType, String code, String parkCode) {
        return authService(payType).getUnionId(code, parkCode);
    }
}
