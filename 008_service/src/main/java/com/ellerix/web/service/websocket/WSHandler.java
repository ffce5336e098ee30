/*
 * Pushes messages received from Redis to the WebSocket sessions of the parks they name, using a
 * static registry that maps each park code to the sessions connected for it. On connect, the
 * client id is resolved to one or more park codes, any earlier session with the same client id is
 * closed, and the new session is added under each park. On close, only that exact session is
 * removed. receiveMessage normalises the Redis text into a WebsocketPushData. doSendToPark then
 * wraps it with a command name and writes it as JSON to every open session of that park, pruning
 * dead sessions as it goes.
 */
package com.ellerix.web.service.websocket;

import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.response.ParkDto;
import com.ellerix.web.domain.websocket.WebsocketPushData;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.common.redis.RedisMsgListener;
import com.ellerix.web.domain.websocket.WebsocketParkUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.http.util.TextUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.socket.CloseStatus;
import org.springframework.web.socket.TextMessage;
import org.springframework.web.socket.WebSocketHandler;
import org.springframework.web.socket.WebSocketMessage;
import org.springframework.web.socket.WebSocketSession;

@Service
public class WSHandler implements WebSocketHandler, RedisMsgListener {

    private static final Logger log = LoggerFactory.getLogger(WSHandler.class);

    /**
     * Consulted only for client ids that do not start with "P", to list the parks such an id
     * covers.
     */
    @Autowired
    private ParkService parkService;

    // 存放当前连接的调用方信息
    private static Map<String, WebsocketParkUser> clientMap = new ConcurrentHashMap<>();

    // websocket 命令信息
    private String[] wsCmd = {"unKnow", "enter", "exit", "device"};
    /**
     * Key of the command field in each pushed JSON object; the payload itself goes under "data".
     */
    private String cmdTag = "cmd";
    /**
     * Client ids are split on this and only the first segment is used, so "P1001_a" yields
     * "P1001".
     */
    private String clientIdSplitTag = "_";

    @Override
    public void receiveMessage(String msg) {
        try {
            // Nested JSON that arrived as an escaped string is turned back into an object. For
            // example, "data":"{\"a\":1}" becomes "data":"{"a":1}" after unescaping, then
            // "data":{"a":1} once the quotes around the braces are dropped. Any parse or send
            // failure below is caught and logged rather than thrown to the Redis listener
            // container.
            msg = StringEscapeUtils.unescapeJava(msg);
            msg = msg.replace("\"{", "{");
            msg = msg.replace("}\"", "}");
            WebsocketPushData websocketPushData = DataChangeTools.gson2bean(msg, WebsocketPushData.class);
            // Messages for parks that have no registry entry are dropped without a log line.
            if (null != websocketPushData && !TextUtils.isEmpty(websocketPushData.getParkCode())
                    && null != clientMap.get(websocketPushData.getParkCode())) {
                doSendToPark(websocketPushData);
            }
        } catch (Exception e) {
            log.info("[从redis订阅的消息异常] [{}]", msg, e);
        }
    }

    private void doSendToPark(WebsocketPushData websocketPushData) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // The record type picks the command name modulo the four names: recordType 2 gives "exit",
        // 5 gives 5 % 4 = 1 ("enter"), and 0 or 4 give "unKnow".
        hashMap.put(cmdTag, wsCmd[websocketPushData.getRecordType() % wsCmd.length]);
        hashMap.put("data", websocketPushData);
        String parkCode = websocketPushData.getParkCode();
        WebsocketParkUser websocketParkUser = clientMap.get(parkCode);
        log.info("websocketParkUser > {}", websocketParkUser);
        if (null != websocketParkUser) {
            // Sessions that are null or no longer open are pruned through this iterator while
            // walking the map, so the registry shrinks as dead connections are found.
            Iterator<Map.Entry<String, WebSocketSession>> iterator = websocketParkUser.getParkUserMap().entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, WebSocketSession> entry = iterator.next();
                if (null != entry.getValue() && entry.getValue().isOpen()) {
                    try {
                        // The same map is serialised once per open session. A send failure is
                        // logged and the loop moves on to the next session.
                        String data = DataChangeTools.bean2gson(hashMap);
                        log.info("[发送消息到车场]  [{}]", entry.getValue());
                        entry.getValue().sendMessage(new TextMessage(data));
                    } catch (IOException e) {
                        log.info("[发送消息到车场异常]  [{}]", websocketPushData, e);
                    }
                } else {
                    // The park entry itself stays in clientMap even after its last session is
                    // removed, so later messages for that park pass the check in receiveMessage
                    // and loop over an empty map.
                    iterator.remove();
                }
            }
        }
    }

    private List<ParkDto> createDataList(String clientId) {
        String[] parkUser = clientId.split(clientIdSplitTag);
        List<ParkDto> parkDtoList = new ArrayList<>();
        // An id starting with "P" is itself a park code and needs no lookup. Any other id's first
        // segment must parse as an integer, or Integer.valueOf throws; it is then passed to
        // parkService.getParkList, so "42_x" asks for the parks of 42.
        if (clientId.startsWith("P")) {
            ParkDto parkDto = new ParkDto();
            parkDto.setParkCode(parkUser[0]);
            parkDtoList.add(parkDto);
        } else {
            ObjectResponse<List<ParkDto>> parkList = parkService.getParkList(Integer.valueOf(parkUser[0]));
            // A null or non-success response leaves the list empty, so the connection is
            // registered under no park and receives no pushes.
            if (null != parkList && CodeConstantsEnum.SUCCESS.getCode().equals(parkList.getCode())) {
                parkDtoList.addAll(parkList.getData());
            }
        }
        log.info("[创建关联的车场信息数据] [{}]", parkDtoList.size());
        return parkDtoList;
    }

    @Override
    public void afterConnectionEstablished(WebSocketSession session) throws Exception {
        String clientId = (String) session.getAttributes().get("clientId");

        // 根据clientId创建对象数据
        List<ParkDto> parkDtoList = createDataList(clientId);

        for (ParkDto p : parkDtoList) {
            // close must run before the session is added: it looks the session up by clientId, so
            // running it afterwards would find and close the new session instead of the stale one.
            close(p.getParkCode(), clientId);
            // When the park has no entry, putIfAbsent stores a fresh WebsocketParkUser built from
            // this session. When an entry already exists, it is returned and the session is added
            // to its map under clientId, which close has just cleared.
            if (null != clientMap.putIfAbsent(p.getParkCode(), new WebsocketParkUser(session, clientId))) {
                clientMap.get(p.getParkCode()).getParkUserMap().put(clientId, session);
            }
        }
        log.info("[有新的websocket连接 :] [{}]  [clientId :] [{}]", session.toString(), clientId);
    }

    @Override
    public void handleMessage(WebSocketSession session, WebSocketMessage<?> message) throws Exception {
        // Every incoming frame is echoed back unchanged to its sender; clients get no other reply.
        session.sendMessage(message);
    }

    @Override
    public void handleTransportError(WebSocketSession session, Throwable throwable) throws Exception {
        log.info("[websocket 连接异常回调] [{}]", session.toString());
    }

    @Override
    public void afterConnectionClosed(WebSocketSession session, CloseStatus closeStatus) throws Exception {
        String clientId = (String) session.getAttributes().get("clientId");

        // 移除本连接对象（同一clientId重连后的新连接保留）
        List<ParkDto> parkDtoList = createDataList(clientId);
        // The park codes are worked out again from clientId rather than stored, so for a non-"P"
        // id parkService is called again on close.
        for (ParkDto p : parkDtoList) {
            WebsocketParkUser websocketParkUser = clientMap.get(p.getParkCode());
            if (null != websocketParkUser) {
                websocketParkUser.getParkUserMap().remove(clientId, session);
            }
        }

        log.info("[websocket 连接关闭回调] [{}]  [clientId :] [{}]", session.toString(), clientId);
    }

    @Override
    public boolean supportsPartialMessages() {
        // Returning false makes Spring deliver each message whole to handleMessage.
        return false;
    }

    /**
     * 关闭ws连接
     *
     * @param parkCode 车场编号
     * @param clientId 客户端ID
     */
    private void close(String parkCode, String clientId) {
        log.info("关闭ws 消息连接  [{}] [{}]", clientId, clientMap);
        WebsocketParkUser websocketParkUser = clientMap.get(parkCode);
        if (null != websocketParkUser) {
            WebSocketSession webSocketSession = websocketParkUser.getParkUserMap().get(clientId);
            if (null != webSocketSession) {
                // The entry is removed before closing, so whenever the close callback for this old
                // session runs, its two-argument remove matches nothing, even if a new session is
                // already stored under the same clientId.
                websocketParkUser.getParkUserMap().remove(clientId);
                log.info("[websocketParkUser.remove :] [{}]", clientId);
                try {
                    if (webSocketSession.isOpen()) {
                        webSocketSession.close(CloseStatus.SESSION_NOT_RELIABLE.withReason("connection is not available"));
                    }
                } catch (IOException e) {
                    log.info("[关闭ws 连接 :] [{}] [{}]", parkCode, clientId, e);
                }
            }
        }
    }

}
