/*
 * Registers itself as an MVC interceptor for the H5 pay, no-plate entry, red packet and invoice
 * apply paths, except /h5/pay/v2/inpark. Before each request it puts the session login for the
 * requested park into AuthUtils, or redirects to a WeChat or Alipay login URL whose callback
 * carries the original page. After completion it clears AuthUtils.
 */
package com.ellerix.web.controller.interceptor;

import com.ellerix.web.common.constants.PayWayContants;
import com.ellerix.web.common.utils.AuthUtils;
import com.ellerix.web.common.utils.SessionUtils;
import com.ellerix.web.domain.AuthInfo;
import com.ellerix.web.service.LoginService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * H5页面登录：session中的authInfo放入AuthUtils，未登录时跳转微信/支付宝授权
 */
@Configuration
public class AuthInterceptor implements HandlerInterceptor, WebMvcConfigurer {
    private static final Logger log = LoggerFactory.getLogger(AuthInterceptor.class);

    @Autowired
    private LoginService loginService;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(this).addPathPatterns("/h5/pay/**", "/noplate/enter/**", "/redpack/**", "/invoice/apply")
                .excludePathPatterns("/h5/pay/v2/inpark");
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws IOException {
        AuthInfo authInfo = SessionUtils.getAuthInfo(request);
        String parkCode = request.getParameter("parkCode");
        // 登录信息按车场保存，页面换了车场时重新登录
        if (authInfo != null && (StringUtils.isEmpty(parkCode) || parkCode.equals(authInfo.getParkCode()))) {
            AuthUtils.login(authInfo);
            return true;
        }
        String userAgent = request.getHeader("User-Agent");
        // Any User-Agent without AlipayClient, including a missing header, is sent to WeChat
        // login.
        Integer loginWay = userAgent != null && userAgent.contains("AlipayClient") ? PayWayContants.ALIPAY : PayWayContants.WECHAT;
        // This buffer is modifiable, so the callback below calls getRequestURL again to get the
        // URL without the query string.
        StringBuffer page = request.getRequestURL();
        if (StringUtils.isNotEmpty(request.getQueryString())) {
            page.append('?').append(request.getQueryString());
        }
        // Keeps the scheme, host and port of the current request, replaces the path with
        // /auth/code/{parkCode}/{loginWay}, drops the query and adds reurl. Calling encode()
        // before expansion makes the page URL's ?, & and = percent-encoded inside reurl.
        String callback = UriComponentsBuilder.fromHttpUrl(request.getRequestURL().toString()).replacePath("/auth/code/{parkCode}/{loginWay}")
                .replaceQuery(null).queryParam("reurl", "{reurl}").encode().buildAndExpand(parkCode, loginWay, page.toString()).toUriString();
        log.info("<未登录> 跳转授权，页面：{}，回调：{}", page, callback);
        response.sendRedirect(loginService.getLoginUrl(loginWay, parkCode, callback));
        // Returning false stops handler execution after the redirect has been sent.
        return false;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Spring calls this only when preHandle returned true, even if the handler threw, so the
        // login set in preHandle does not outlive the request.
        AuthUtils.logout();
    }
}
