/*
 * Names the request header that carries the access token and the key prefixes that group token and
 * user entries per client type (MAPP, CAPP, MP), plus discount, message and park keys.
 */
package com.ellerix.web.common.constants;

import java.io.Serializable;

/**
 * 安全常量
 */
public interface SecurityConstant extends Serializable {

	String HEADER = "accessToken";
	String TOKEN_PRE_MAPP = "MAPP_TOKEN_PRE:";
	String USER_TOKEN_MAPP = "MAPP_USER_TOKEN:";

	String TOKEN_PRE_CAPP = "CAPP_TOKEN_PRE:";
	String USER_TOKEN_CAPP = "CAPP_USER_TOKEN:";
	String DISCOUNT_NO = "DISCOUNT_NO:";

	String TOKEN_PRE_MP = "MP_TOKEN_PRE:";
	String USER_TOKEN_MP = "MP_USER_TOKEN:";
	String MSG_PRE_MP = "MSG_PRE_MP:";
	String PARK_PRE_BOSS = "PARK_PRE_BOSS:";
}
