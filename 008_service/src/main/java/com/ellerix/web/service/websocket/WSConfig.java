/*
 * Wires the WebSocket endpoint and a Redis subscription to one shared WSHandler bean. Clients
 * connect at /parkWebsocket/{clientId}, pass through a WSInterrupt interceptor, and are handled by
 * WSHandler. Separately, a Redis listener container decodes each message published on
 * RedisMsgListener.TOPIC as UTF-8 text. It hands that text to WSHandler.receiveMessage, which
 * forwards it to the connected park sessions.
 */
package com.ellerix.web.service.websocket;

import com.ellerix.web.common.redis.RedisMsgListener;

import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.listener.ChannelTopic;
import org.springframework.data.redis.listener.RedisMessageListenerContainer;
import org.springframework.web.socket.config.annotation.EnableWebSocket;
import org.springframework.web.socket.config.annotation.WebSocketConfigurer;
import org.springframework.web.socket.config.annotation.WebSocketHandlerRegistry;
import org.springframework.web.socket.server.standard.ServletServerContainerFactoryBean;

@Configuration
@EnableWebSocket
public class WSConfig implements WebSocketConfigurer {

    @Autowired
    private WSHandler wsHandler;

    @Override
    public void registerWebSocketHandlers(WebSocketHandlerRegistry registry) {
        // Every connection on this path goes to the same injected WSHandler instance, whose
        // session registry is shared across all clients.
        registry.addHandler(wsHandler, "/parkWebsocket/{clientId}")
                // 拦截器
                .setAllowedOrigins("*").addInterceptors(new WSInterrupt());
    }

    /**
     * 注册WebSocket容器  可设置一次发送的最大文本和缓冲区大小
     *
     * @return WebSocket容器
     */
    @Bean
    public ServletServerContainerFactoryBean createServletServerContainerFactoryBean() {
        ServletServerContainerFactoryBean container = new ServletServerContainerFactoryBean();
        // The same 8192 limit is set for both the text and the binary buffer, which bounds how
        // large one incoming message of each kind can be.
        container.setMaxTextMessageBufferSize(8192);
        container.setMaxBinaryMessageBufferSize(8192);
        return container;
    }

    /**
     * 订阅redis频道 parkToWebscoket, 消息交给 WSHandler 推送到车场
     */
    @Bean
    public RedisMessageListenerContainer redisMessageListenerContainer(RedisConnectionFactory connectionFactory) {
        RedisMessageListenerContainer container = new RedisMessageListenerContainer();
        container.setConnectionFactory(connectionFactory);
        // The raw body bytes are decoded as UTF-8, so publishers must encode in UTF-8. The pattern
        // argument is ignored because only this one fixed channel is subscribed.
        container.addMessageListener((message, pattern) -> wsHandler.receiveMessage(new String(message.getBody(), StandardCharsets.UTF_8)),
                new ChannelTopic(RedisMsgListener.TOPIC));
        return container;
    }
}
