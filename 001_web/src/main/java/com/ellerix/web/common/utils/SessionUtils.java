package com.ellerix.web.common.utils;

import com.ellerix.commonbase.utils.DataChangeTools;
import com.ellerix.commonbase.utils.ToolsUtil;
import com.ellerix.web.domain.AuthInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SessionUtils {
    private static final Logger log = LoggerFactory.getLogger(SessionUtils.class);
    
    public static AuthInfo getAuthInfo(HttpServletRequest request){
        HttpSession session = request.getSession();

        AuthInfo authInfo = (AuthInfo)session.getAttribute("authInfo");

        if(authInfo == null){
            // session中没有获取到，从cookie中拿
            Cookie[] cookies = request.getCookies();

            if(cookies!=null && cookies.length >0){
                for(Cookie c: cookies){
                    if("authInfo".equals(c.getName())){
                        String value = null;
                        try {
                            value = URLDecoder.decode(c.getValue(),"utf-8");
                            log.warn("[session工具类]session中没有获取到authInfo，从cookie中读取到value[{}]",value);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (ToolsUtil.isNotNull(value)){
                            authInfo = (AuthInfo) DataChangeTools.gson2bean(value, AuthInfo.class);
                        }
                    }
                }
            }

        }
        
        return authInfo;
    }
    
    public static void setAuthInfo(HttpServletRequest request,HttpServletResponse response,AuthInfo authInfo){
        HttpSession session  = request.getSession();
        session.setAttribute("authInfo",authInfo);

        // 登录方式为3时，同时写入cookie。
        if(Integer.valueOf(3).equals(authInfo.getLoginWay())){
            Cookie cookie = new Cookie("authInfo" , UUID.randomUUID().toString());
            cookie.setHttpOnly(true);
            cookie.setPath("/");
            try {
                cookie.setValue(URLEncoder.encode(DataChangeTools.bean2gson(authInfo),"utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            response.addCookie(cookie);
        }
    }
    
    
    public static void clean(HttpServletRequest request,String key){
        HttpSession session  = request.getSession();
        session.setAttribute(key,null);
    }
    
}
