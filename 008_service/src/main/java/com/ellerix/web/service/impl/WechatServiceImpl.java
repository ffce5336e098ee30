/*
 * Gets WeChat authorization links and a user identifier from the payment center's authorization
 * service for the scan-to-pay flow. Each method makes one remote call and logs the park code with
 * the JSON form of the reply. It checks the reply before returning the reply's data. No state is
 * kept between calls.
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
public class WechatServiceImpl implements AuthService {

    private static final Logger log = LoggerFactory.getLogger(WechatServiceImpl.class);

    @Autowired
    private IAuthorizationService authorizationService;
    @Autowired
    private IPayCenterService payCenterService;

    @Override
    public String getUrl(String parkCode, String redirectUrl) {
        ObjectResponse<String> wxCodeUrlResponse = authorizationService.getAuthLink4Wx(parkCode, redirectUrl);
        log.info("<扫码支付>调用支付中心微信授权码URL,参数={},查询结果=[{}]", parkCode, JsonTools.toString(wxCodeUrlResponse));
        // A null reply is reported as WeChat payment being unsupported, with code 500. A reply
        // that is present but whose code is not the string "200" becomes code 1200, meaning mobile
        // payment is unsupported.
        if (Objects.isNull(wxCodeUrlResponse)) {
            throw new ResponseBodyException("500", "该车场目前不支持微信支付");
        }
        if (!wxCodeUrlResponse.getCode().equals("200")) {
            throw new ResponseBodyException("1200", "该车场目前不支持移动支付");
        }
        return wxCodeUrlResponse.getData();
    }

    @Override
    public String getRedpackUrl(String parkCode, String redirectUrl, Integer redpackModel) {
        // The red-packet model is passed between the park code and the redirect URL, which is not
        // the order of this method's own parameters.
        ObjectResponse<String> wxCodeUrlResponse = authorizationService.getRedpackAuthLink4Wx(parkCode,redpackModel, redirectUrl);
        log.info("<扫码支付>调用支付中心微信红包授权码URL,参数={},查询结果=[{}]", parkCode, JsonTools.toString(wxCodeUrlResponse));
        if (Objects.isNull(wxCodeUrlResponse)) {
            throw new ResponseBodyException("500", "该车场目前不支持微信支付");
        }
        if (!wxCodeUrlResponse.getCode().equals("200")) {
            throw new ResponseBodyException("1200", "该车场目前不支持移动支付");
        }
        return wxCodeUrlResponse.getData();
    }

    @Override
    public String getUnionId(String code, String parkCode) {
        ObjectResponse<String> wxOpenId = authorizationService.getWxOpenId(code, parkCode);
        log.info("<扫码支付>调用支付中心查询openId,parkCode={},响应=[{}]", parkCode, JsonTools.toString(wxOpenId));
        // Unlike the link methods, this one leaves the check of the reply to
        // ResponseUtils.notError, with no custom message, before reading the data.
        ResponseUtils.notError(wxOpenId);
        return wxOpenId.getData();
    }

}
