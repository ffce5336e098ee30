/*
 * Key prefixes and key names for Redis entries tied to payment locks, paying users and trade
 * numbers.
 */
package com.ellerix.web.common.constants;

/**
 * @description: Redis常量类
 **/
public class RedisKeyConstants {
	public static final String PAY_LOCK_KEY="PAY_LOCK_";//支付锁key前缀
	public static final String PAY_USER_KEY="PAY_USER_";//支付用户key前缀
	public static final String TRADE_NO_KEY="TRADE_NO_KEY";
}
