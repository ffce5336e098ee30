/*
 * Lets a scanning user claim a red packet through the pay center and chooses the view to render.
 * On success it shows "redpack/send_result"; otherwise it shows "common_error" with a message in
 * the model. The user id and channel come from AuthUtils, and the park name from the cloud center
 * is sent as the sender name. The send method builds a full request from a trade number and
 * amount, while sendV2 passes a preId instead. The query method returns the pay center's response
 * as JSON.
 */
package com.ellerix.web.service.impl;

import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.paycenter.api.IRedpackService;
import com.ellerix.paycenter.domain.request.RedpackSendRequest;
import com.ellerix.web.common.utils.AuthUtils;
import com.ellerix.web.service.RedpackService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.ui.Model;

@Service
public class RedpackServiceImpl implements RedpackService {
    private static final Logger log = LoggerFactory.getLogger(RedpackServiceImpl.class);

    @Autowired
    private IRedpackService redpackService;

    @Autowired
    private ParkService parkService;

    @Override
    public String send(String parkCode, String tradeNo, Integer amount, Integer redpackModel, Model model) {
        String unionId = AuthUtils.unionId();
        Integer way = AuthUtils.way();
        // 支付宝渠道暂不支持找零
        if(way.equals(3)){
            model.addAttribute("msg", "暂未开通支付宝找零，请使用微信扫码领取！");
            return "common_error";
        }
        RedpackSendRequest redpackSendRequest = new RedpackSendRequest();
        redpackSendRequest.setParkCode(parkCode);
        redpackSendRequest.setTradeNo(tradeNo);
        redpackSendRequest.setAmount(amount);
        redpackSendRequest.setUnionId(unionId);
        // The channel value from AuthUtils is passed through unchanged as the request type.
        redpackSendRequest.setType(way);
        redpackSendRequest.setRedpackModel(redpackModel);
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
        ResponseUtils.notError(byParkCode);
        Park park = byParkCode.getData();
        // The park must resolve here, because its name becomes the sender name shown with the red
        // packet.
        redpackSendRequest.setSendName(park.getParkName());
        ObjectResponse sendResponse = redpackService.sendRedpack(redpackSendRequest);
        log.info("领取红包返回结果：{}", sendResponse);
        // The pay center's result code picks the outcome. Code 405 gives the already-claimed
        // message, 200 gives the result page, 408 passes on the pay center's own message, and any
        // other code gives a generic retry message.
        if(sendResponse.getCode().equals("405")){
            model.addAttribute("msg", "您已领取，请勿重复领取红包！");
            return "common_error";
        }
        if(sendResponse != null && sendResponse.getCode().equals("200")){
            return "redpack/send_result";
        }else if(sendResponse != null && sendResponse.getCode().equals("408")){
            model.addAttribute("msg", sendResponse.getMsg());
            return "common_error";
        }else{
            model.addAttribute("msg", "红包发放失败，请重试！");
            return "common_error";
        }
    }

    @Override
    public String sendV2(String parkCode, String preId, Integer redpackModel, Model model) {
        String unionId = AuthUtils.unionId();
        Integer way = AuthUtils.way();
        // 支付宝渠道暂不支持找零
        if(way.equals(3)){
            model.addAttribute("msg", "暂未开通支付宝找零，请使用微信扫码领取！");
            return "common_error";
        }
        ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
        ResponseUtils.notError(parkObjectResponse);
        Park park = parkObjectResponse.getData();
        ObjectResponse objectResponse = redpackService.sendRedpackV2(preId, way, unionId, park.getParkName());
        log.info("领取红包返回结果：{}", objectResponse);
        if(objectResponse.getCode().equals("405")){
            model.addAttribute("msg", "您已领取，请勿重复领取红包！");
            return "common_error";
        }
        if(objectResponse != null && objectResponse.getCode().equals("200")){
            return "redpack/send_result";
        }else if(objectResponse != null && objectResponse.getCode().equals("408")){
            model.addAttribute("msg", objectResponse.getMsg());
            return "common_error";
        }else{
            model.addAttribute("msg", "红包发放失败，请重试！");
            return "common_error";
        }
    }

    @Override
    public String query(String parkCode, String tradeNo) {
        ObjectResponse objectResponse = redpackService.queryRedpack(parkCode, tradeNo);
        log.info("查询红包领取结果：{}", objectResponse);
        return DataChangeTools.bean2gson(objectResponse);
    }
}
