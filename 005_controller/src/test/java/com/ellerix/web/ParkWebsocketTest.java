/*
 * Starts the real server on a random port and opens JDK WebSocket clients on
 * /parkWebsocket/{clientId}, then publishes park events on the Redis topic that RedisMsgListener
 * listens to. Each client id ends in a nanoTime suffix so sockets from other tests or runs do not
 * collide. connect() waits for an echoed first message before returning, so publishing only starts
 * once the server has registered every socket.
 */
package com.ellerix.web;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellerix.web.common.redis.RedisMsgListener;
import com.ellerix.web.service.websocket.WSHandler;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.WebSocketSession;

/**
 * A manager app on /parkWebsocket/{clientId} gets the park events published on the Redis channel; the server's
 * close callback of an old connection (called here as the container would) leaves the client's new one.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class ParkWebsocketTest {

    @LocalServerPort
    private int port;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private WSHandler wsHandler;

    @Test
    void parkAndManagerClientsGetOnlyTheirParksEvents() throws Exception {
        // One suffix shared by all three clients in this test, keeping their ids apart from other
        // runs.
        String app = "_app" + System.nanoTime();
        BlockingQueue<String> park = new LinkedBlockingQueue<>();
        BlockingQueue<String> manager = new LinkedBlockingQueue<>();
        BlockingQueue<String> otherPark = new LinkedBlockingQueue<>();
        WebSocket ws = connect("P002" + app, park);
        connect("2" + app, manager);
        connect("P001" + app, otherPark);

        // A recordType 2 event for P002 is expected to reach the P002 and manager clients as an
        // exit command.
        redisTemplate.convertAndSend(RedisMsgListener.TOPIC, "{\"parkCode\":\"P002\",\"recordType\":2,\"plateNum\":\"浙C11111\"}");

        for (BlockingQueue<String> received : List.of(park, manager)) {
            String msg = received.poll(10, SECONDS);
            assertTrue(msg.contains("\"cmd\":\"exit\"") && msg.contains("\"plateNum\":\"浙C11111\""), msg);
        }
        // The P001 client is given one second; getting nothing proves the event was not broadcast
        // to every socket.
        assertNull(otherPark.poll(1, SECONDS));
        ws.sendClose(WebSocket.NORMAL_CLOSURE, "").join();
    }

    @Test
    void aLateCloseOfTheOldConnectionLeavesTheReconnectedOne() throws Exception {
        // A unique id, connected once for real, then closed through a mock carrying the same id.
        String clientId = "P002_app" + System.nanoTime();
        BlockingQueue<String> again = new LinkedBlockingQueue<>();
        connect(clientId, again);
        WebSocketSession old = Mockito.mock(WebSocketSession.class);
        Mockito.when(old.getAttributes()).thenReturn(Map.of("clientId", clientId));
        // The close callback for the old session runs after the new socket registered, as a late
        // close from the container would.
        wsHandler.afterConnectionClosed(old, CloseStatus.GOING_AWAY);

        redisTemplate.convertAndSend(RedisMsgListener.TOPIC, "{\"parkCode\":\"P002\",\"recordType\":1,\"plateNum\":\"浙C22222\"}");
        // poll returns null after ten seconds if nothing arrives, and the assertion then fails
        // with that null as its message.
        String msg = again.poll(10, SECONDS);
        assertTrue(msg != null && msg.contains("\"plateNum\":\"浙C22222\""), msg);
    }

    /** Connects and waits for the echo of a first message, so the server has registered the socket. */
    private WebSocket connect(String clientId, BlockingQueue<String> received) throws Exception {
        WebSocket ws = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://127.0.0.1:" + port + "/parkWebsocket/" + clientId), new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        received.add(data.toString());
                        // The JDK WebSocket delivers only as many messages as requested, so each
                        // one asks for the next, or the event after the echo would never arrive.
                        webSocket.request(1);
                        // Returning null tells the JDK client the text has been handled.
                        return null;
                    }
                }).join();
        // The server echoes this first text, so receiving it back proves the socket is registered.
        ws.sendText("hello", true).join();
        assertEquals("hello", received.poll(10, SECONDS));
        return ws;
    }
}
