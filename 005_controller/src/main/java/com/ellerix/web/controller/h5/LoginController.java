/*
 * Handles the login callback at /auth/code/{parkCode}/{loginWay}. It accepts the authorization
 * code from either of two parameters and only allows a return URL inside this application. It then
 * loads the park, resolves a union id through LoginService, stores the result as AuthInfo in the
 * session, and redirects to the return URL.
 */
package com.ellerix.web.controller.h5;

import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.common.utils.SessionUtils;
import com.ellerix.web.domain.AuthInfo;
import com.ellerix.web.service.LoginService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

@Controller
@RequestMapping("/auth")
public class LoginController {
    private static final Logger log = LoggerFactory.getLogger(LoginController.class);

    @Autowired
    private LoginService loginService;

    @Autowired
    private ParkService parkService;



    /**
     * 回调地址
     */
    @GetMapping(value = {"/code/{parkCode}/{loginWay}"})
    public String getCode(String code,String auth_code,@PathVariable("loginWay") Integer loginWay,
                          @PathVariable("parkCode") String parkCode,String reurl, HttpServletRequest request, HttpServletResponse response, Model model) {
        log.info("<授权回调地址请求>......{},{},{}",code,auth_code,reurl);
        // Prefers code and falls back to auth_code when code is blank.
        if(StringUtils.isBlank(code)){
            code=auth_code;
        }
        //只跳回本站页面
        if(!StringUtils.startsWith(reurl, ServletUriComponentsBuilder.fromContextPath(request).path("/").toUriString())){
            model.addAttribute("msg", "跳转地址错误！");
            return "common_error";
        }
        // The park's phone, name and id are copied into AuthInfo, so the lookup must succeed
        // before the session is written.
        ObjectResponse<Park> parkResponse = parkService.findByParkCode(parkCode);

        AuthInfo authInfo = new AuthInfo();
        authInfo.setParkCode(parkCode);
        authInfo.setLoginWay(loginWay);
        authInfo.setPhone(parkResponse.getData().getTelphone());
        authInfo.setParkName(parkResponse.getData().getParkName());
        authInfo.setParkId(parkResponse.getData().getId());
        String unionId = loginService.getUnionId(loginWay,code,parkCode);
        authInfo.setUnionId(unionId);
        // The session is written before the redirect, so the target page can read the login state
        // on its first request.
        SessionUtils.setAuthInfo(request, response, authInfo);
        return "redirect:"+reurl;
    }
}
