/*
 * Lets every WebSocket handshake through and stores the last segment of the request path in the
 * session attributes under "clientId", where Spring makes it available to the handler once the
 * connection is open.
 */
package com.ellerix.web.service.websocket;

import java.util.Map;

import org.springframework.http.server.ServerHttpRequest;
import org.springframework.http.server.ServerHttpResponse;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.server.HandshakeInterceptor;

/**
 * 握手拦截器: 把路径 /parkWebsocket/{clientId} 中的 clientId 放入会话属性
 */
public class WSInterrupt implements HandshakeInterceptor {

    @Override
    public boolean beforeHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler wsHandler,
                                   Map<String, Object> attributes) {
        String path = request.getURI().getPath();
        // For /parkWebsocket/A12 the id is A12. A path ending in a slash gives an empty id, and
        // getPath leaves out any query string.
        attributes.put("clientId", path.substring(path.lastIndexOf('/') + 1));
        return true;
    }

    @Override
    public void afterHandshake(ServerHttpRequest request, ServerHttpResponse response, WebSocketHandler wsHandler, Exception exception) {
    }
}
