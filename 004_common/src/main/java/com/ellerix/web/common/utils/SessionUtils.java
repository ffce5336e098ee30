/*
 * Stores and reads the logged-in AuthInfo for a request, using the HTTP session first and, for
 * login way 3, a signed cookie as fallback. setAuthInfo writes both; getAuthInfo reads the session
 * and parses the cookie only when its HmacSHA256 signature matches. The signing key is generated
 * anew at each start, so cookies written before a restart fail verification and yield null.
 */
package com.ellerix.web.common.utils;

import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.ToolsUtil;
import com.ellerix.web.domain.AuthInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
* @description: session工具类
*/
public class SessionUtils {

	private static final Logger log = LoggerFactory.getLogger(SessionUtils.class);
	/**
	 * cookie中authInfo的签名密钥，每次启动随机生成
	 */
	private static final String COOKIE_KEY = UUID.randomUUID().toString();
	/**
	 * @description: 从session中获取authInfo属性
	 */
	public static AuthInfo getAuthInfo(HttpServletRequest request){
		// getSession() creates a session when none exists, so a first request gets a fresh, empty
		// one.
		HttpSession session = request.getSession();
		AuthInfo authInfo = (AuthInfo)session.getAttribute("authInfo");
		if(authInfo == null){
			//session中没获取到authInfo，从cookie中读取
			Cookie[] cookies = request.getCookies();
			// getCookies returns null when the request carries no cookies.
			if(cookies != null && cookies.length > 0){
				for(Cookie cookie: cookies){
					if("authInfo".equals(cookie.getName())){
						String value = null;
						try {
							value = URLDecoder.decode(cookie.getValue(), "utf-8");
							log.warn("[session工具类]session中没有获取到authInfo，从cookie中读取到value[{}]", value);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						//只认本服务签过名的值
						int i = ToolsUtil.isNotNull(value) ? value.lastIndexOf('.') : -1;
						// isEqual compares every byte instead of stopping at the first difference.
						if(i > 0 && MessageDigest.isEqual(sign(value.substring(0, i)).getBytes(StandardCharsets.UTF_8),
								value.substring(i + 1).getBytes(StandardCharsets.UTF_8))){
							// If more than one authInfo cookie verifies, the last one in the loop
							// wins.
							authInfo = (AuthInfo)DataChangeTools.gson2bean(value.substring(0, i), AuthInfo.class);
						}
					}
				}
			}
		}
		// Null when neither the session nor a verified cookie yields an AuthInfo.
		return authInfo;
	}
	/**
	 * @description: 将authInfo属性添加到session中
	 */
	public static void setAuthInfo(HttpServletRequest request, HttpServletResponse response, AuthInfo authInfo){
		HttpSession session = request.getSession();
		session.setAttribute("authInfo", authInfo); 
		//登录类型为3时，同时添加到cookie中,cookie名称为authInfo，值为authInfo的json格式转字符串加签名，设置httponly保护
		if(Integer.valueOf(3).equals(authInfo.getLoginWay())){
			// The random initial value is replaced below; if encoding fails it stays and, having
			// no dot, is ignored when read back.
			Cookie cookie = new Cookie("authInfo", UUID.randomUUID().toString());
			cookie.setHttpOnly(true);
			cookie.setPath("/");
			try {
				String value = DataChangeTools.bean2gson(authInfo);
				cookie.setValue(URLEncoder.encode(value + "." + sign(value), "utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			response.addCookie(cookie);
		}
	}
	/**
	 * @description: authInfo的json格式字符串的签名(HmacSHA256)
	 */
	private static String sign(String value){
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// A new Mac per call means no instance, which holds state, is shared between threads.
			mac.init(new SecretKeySpec(COOKIE_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
	/**
	 * @description: 从session中删除指定名称的属性
	 */
	public static void clean(HttpServletRequest request, String attributeName){
		HttpSession session = request.getSession();
		// Setting an attribute to null removes it from the session.
		session.setAttribute(attributeName, null); 
	}
}
