/*
 * Maps a payment or login way code from PayWayContants to the bean name of the service that
 * handles authentication for that way.
 */
package com.ellerix.web.common.constants;

/**
 * @description: 认证类型与service实现类名称映射关系
 **/
public enum AuthServiceConstants {
	微信(PayWayContants.WECHAT,"wechatServiceImpl"),
	支付宝(PayWayContants.ALIPAY,"alipayServiceImpl");
	private Integer loginWay;
	private String authServiceName;
	private AuthServiceConstants(Integer loginWay, String authServiceName) {
		this.loginWay = loginWay;
		this.authServiceName = authServiceName;
	}
	public Integer getLoginWay() {
		return loginWay;
	}
	public String getAuthServiceName() {
		return authServiceName;
	}
	/**
	 * Searches the constants in order; for 2 (WECHAT) it returns "wechatServiceImpl", while an
	 * unmatched or null code falls through to an empty string.
	 */
	public static String getAuthServiceName(Integer loginWay) {
		for (AuthServiceConstants authServiceConstants : values()) {
			if(authServiceConstants.getLoginWay().equals(loginWay)){
				return authServiceConstants.getAuthServiceName();
			}
		}
		return "";
	}

}
