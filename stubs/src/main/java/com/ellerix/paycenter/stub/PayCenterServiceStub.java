// Stand-in for the pay center's payment service: orders stay pending until the app's /notify/pay/ret is called
package com.ellerix.paycenter.stub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

import com.alibaba.fastjson.JSON;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Service
public class PayCenterServiceStub implements IPayCenterService {

    /** Pending orders by trade number. */
    @Getter
    private final Map<String, UnifiedOrderRequest> orders = new ConcurrentHashMap<>();

    @Override
    public ObjectResponse<UnifiedOrderResponse> doUnifiedOrder(UnifiedOrderRequest request) {
        // Only blankness is checked: any non-blank trade type is accepted, and any non-blank price
        // text.
        if (StringUtils.isBlank(request.getSelectTradeType())) {
            return ResultTools.fail("2006", "车场未开通支付渠道");
        }
        if (StringUtils.isAnyBlank(request.getTradeNo(), request.getPrice())) {
            return ResultTools.fail("400", "交易流水号或金额为空");
        }
        // A repeated trade number overwrites the kept request; no payment channel is called, and
        // nothing in this class removes entries.
        orders.put(request.getTradeNo(), request);
        Map<String, Object> payInfo = new LinkedHashMap<>();
        payInfo.put("tradeNo", request.getTradeNo());
        payInfo.put("price", request.getPrice());
        payInfo.put("tradeType", request.getSelectTradeType());
        payInfo.put("productInfo", request.getProductInfo());
        payInfo.put("payer", StringUtils.firstNonBlank(request.getOpenId(), request.getUserId(), request.getPayCode()));
        payInfo.put("retUrl", request.getRetUrl());
        UnifiedOrderResponse response = new UnifiedOrderResponse();
        response.setTradeNo(request.getTradeNo());
        response.setSelectTradeType(request.getSelectTradeType());
        response.setPayInfo(JSON.toJSONString(payInfo));
        log.info("<支付中心桩> 下单 {} -> 待支付", request);
        return ResultTools.success(response);
    }

    /** No advertising partner here: answers success without an advert. */
    @Override
    public ObjectResponse getAdVert(String ip, String userAgent, Integer type) {
        return ResultTools.success();
    }
}
