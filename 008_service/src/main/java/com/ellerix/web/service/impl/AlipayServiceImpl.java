/*
 * Implements AuthService for Alipay by delegating to the pay center authorization service. It
 * fetches an authorization link for a park and exchanges an authorization code for the Alipay user
 * id. A failed call surfaces as a ResponseBodyException instead of a returned value. Red-packet
 * links are refused outright.
 */
package com.ellerix.web.service.impl;

import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.paycenter.api.IAuthorizationService;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.web.service.AuthService;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AlipayServiceImpl implements AuthService {

    private static final Logger log = LoggerFactory.getLogger(AlipayServiceImpl.class);

    @Autowired
    private IAuthorizationService authorizationService;
    @Autowired
    private IPayCenterService payCenterService;

    @Override
    public String getUrl(String parkCode, String redirectUrl) {
        ObjectResponse<String> aliCodeUrlResponse = authorizationService.getAuthLink4Ali(parkCode, redirectUrl);
        log.info("<扫码支付>调用支付中心支付宝授权码URL,参数={},查询结果=[{}]", parkCode, JsonTools.toString(aliCodeUrlResponse));
        // A null response is read as the park not supporting Alipay and is reported with code 500.
        if (Objects.isNull(aliCodeUrlResponse)) {
            throw new ResponseBodyException("500", "该车场目前不支持支付宝支付");
        }
        // Any code other than "200" is reported with code 1200, which keeps it distinct from the
        // 500 used for a missing response.
        if (!aliCodeUrlResponse.getCode().equals("200")) {
            throw new ResponseBodyException("1200", "该车场目前不支持移动支付");
        }
        return aliCodeUrlResponse.getData();
    }

    @Override
    public String getRedpackUrl(String parkCode, String redirectUrl, Integer redpackModel) {
        // Always throws, so no Alipay red-packet redirect URL is ever returned.
        throw new ResponseBodyException("500", "目前不支持支付宝红包找零，请使用微信");
    }

    @Override
    public String getUnionId(String code, String parkCode) {
        ObjectResponse<String> aliUserId = authorizationService.getAliUserId(code, parkCode);
        log.info("<扫码支付>调用支付中心查询userId,parkCode={},响应=[{}]", parkCode, JsonTools.toString(aliUserId));
        ResponseUtils.notError(aliUserId);
        return aliUserId.getData();
    }
}
