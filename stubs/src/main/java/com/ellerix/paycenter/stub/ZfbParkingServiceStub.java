// Stand-in for the pay center's Alipay parking-pay service: orders stay pending until the app's /notify/pay/ret is called
package com.ellerix.paycenter.stub;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.alibaba.fastjson.JSON;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.IAuthorizationService;
import com.ellerix.paycenter.api.IZfbParkingService;
import com.ellerix.paycenter.api.request.AliParkingOrderRequest;
import com.ellerix.paycenter.api.response.AliParkingQueryPlateNumResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;

import lombok.Getter;

@Service
public class ZfbParkingServiceStub implements IZfbParkingService {

    @Autowired
    private IAuthorizationService authorizationService;

    /** Pending orders by trade number. */
    @Getter
    private final Map<String, AliParkingOrderRequest> orders = new ConcurrentHashMap<>();

    /** Alipay's car id here is the plate itself; the user id comes from the auth code as at sign-in. */
    @Override
    public ObjectResponse<AliParkingQueryPlateNumResponse> queryPlateNum(String authCode, String parkingId, String carId) {
        // parkingId is ignored; with a non-blank authCode, any non-blank carId is returned as the
        // plate.
        ObjectResponse<String> userId = authorizationService.getAliUserId(authCode, null);
        if (!ResultTools.isSuccess(userId) || StringUtils.isBlank(carId)) {
            return ResultTools.fail("404", "未查询到车牌信息");
        }
        AliParkingQueryPlateNumResponse response = new AliParkingQueryPlateNumResponse();
        response.setPlateNum(carId);
        response.setUserId(userId.getData());
        return ResultTools.success(response);
    }

    @Override
    public ObjectResponse<UnifiedOrderResponse> doUnifiedOrder(AliParkingOrderRequest request) {
        if (StringUtils.isAnyBlank(request.getTradeNo(), request.getAmount(), request.getUserId())) {
            return ResultTools.fail("400", "交易流水号、金额或用户为空");
        }
        // A repeated trade number overwrites the kept request; the answer carries no
        // selectTradeType, and nothing in this class removes entries.
        orders.put(request.getTradeNo(), request);
        Map<String, Object> payInfo = new LinkedHashMap<>();
        payInfo.put("tradeNo", request.getTradeNo());
        payInfo.put("price", request.getAmount());
        payInfo.put("productInfo", request.getProductInfo());
        payInfo.put("payer", request.getUserId());
        UnifiedOrderResponse response = new UnifiedOrderResponse();
        response.setTradeNo(request.getTradeNo());
        response.setPayInfo(JSON.toJSONString(payInfo));
        return ResultTools.success(response);
    }
}
