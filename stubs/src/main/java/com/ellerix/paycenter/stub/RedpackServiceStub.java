// Stand-in for the pay center's red-packet (change) service: records one red packet per park and trade (or per preId)
package com.ellerix.paycenter.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.IRedpackService;
import com.ellerix.paycenter.domain.request.RedpackSendRequest;

import lombok.extern.slf4j.Slf4j;

@Slf4j
@Service
public class RedpackServiceStub implements IRedpackService {

    /** Red packets sent, by parkCode + ":" + tradeNo, or by preId. */
    private final Map<String, RedpackSendRequest> sent = new ConcurrentHashMap<>();

    /** 200 when sent, 405 when that key's packet was sent already. */
    private ObjectResponse send(String key, RedpackSendRequest request) {
        log.info("<红包桩> 请求发放 {} {}", key, request);
        return sent.putIfAbsent(key, request) == null ? ResultTools.success() : ResultTools.fail("405", "红包已发放");
    }

    @Override
    public ObjectResponse sendRedpack(RedpackSendRequest request) {
        return send(request.getParkCode() + ":" + request.getTradeNo(), request);
    }

    @Override
    public ObjectResponse sendRedpackV2(String preId, Integer way, String unionId, String sendName) {
        RedpackSendRequest request = new RedpackSendRequest();
        request.setType(way);
        request.setUnionId(unionId);
        request.setSendName(sendName);
        return send(preId, request);
    }

    @Override
    public ObjectResponse queryRedpack(String parkCode, String tradeNo) {
        RedpackSendRequest request = sent.get(parkCode + ":" + tradeNo);
        return request == null ? ResultTools.fail("404", "未查询到红包记录") : ResultTools.success(request);
    }
}
