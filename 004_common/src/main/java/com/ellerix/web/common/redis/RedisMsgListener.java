/*
 * Subscriber contract for messages on the Redis channel named by TOPIC; implementations handle
 * each message string.
 */
package com.ellerix.web.common.redis;

import org.springframework.stereotype.Component;

/**
 * 消息订阅者,监听redis订阅对应channel的消息，处理不同渠道过来的消息
 */
@Component
public interface RedisMsgListener {
	String TOPIC = "parkToWebscoket";
	
	/**
	 * 监听发布信息,处理接收到的消息
	 */
	void receiveMessage(String message);
}
