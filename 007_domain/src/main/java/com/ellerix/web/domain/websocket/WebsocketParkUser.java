/*
 * Links a park code to one WebSocket session: the constructor keeps the code and builds a map
 * holding that single code-to-session entry.
 */
package com.ellerix.web.domain.websocket;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.web.socket.WebSocketSession;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * <p>
 * websocket实体映射
 * </p>
 *
 */
@Getter
@Setter
@ToString
public class WebsocketParkUser {
    private Map<String, WebSocketSession> parkUserMap;
    private String parkCode;

    public WebsocketParkUser(WebSocketSession socketSession, String parkCode) {
        // ConcurrentHashMap rejects null keys and values, so a null parkCode or session makes this
        // constructor throw NullPointerException.
        parkUserMap = new ConcurrentHashMap<>();
        parkUserMap.put(parkCode, socketSession);
        this.parkCode = parkCode;
    }
}
