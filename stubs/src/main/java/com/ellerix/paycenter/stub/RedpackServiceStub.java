// Stand-in for the pay center's red-packet (change) service: no red packet is ever sent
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

    private static final String NOT_SENT = "暂未开通红包找零，请到收费处领取找零";

    /** Requests received, by parkCode + tradeNo. */
    private final Map<String, RedpackSendRequest> requests = new ConcurrentHashMap<>();

    @Override
    public ObjectResponse sendRedpack(RedpackSendRequest request) {
        log.info("<红包桩> 请求发放 {}", request);
        requests.put(request.getParkCode() + ":" + request.getTradeNo(), request);
        return ResultTools.fail("408", NOT_SENT);
    }

    @Override
    public ObjectResponse sendRedpackV2(String preId, Integer way, String unionId, String sendName) {
        log.info("<红包桩> 请求发放 preId={} unionId={}", preId, unionId);
        return ResultTools.fail("408", NOT_SENT);
    }

    @Override
    public ObjectResponse queryRedpack(String parkCode, String tradeNo) {
        if (!requests.containsKey(parkCode + ":" + tradeNo)) {
            return ResultTools.fail("404", "未查询到红包记录");
        }
        return ResultTools.fail("408", "红包未发放");
    }
}
