/*
 * Accepts an Ali-channel merchant onboarding submission. It validates the posted form and logs it.
 * It then wraps the account and company name in a BaseApplyBusinessRequest tagged with the Ali
 * channel and the park id. That request goes to the merchant input service, and the service's
 * response is returned unchanged.
 */
package com.ellerix.web.controller.input;

import cn.hutool.json.JSONUtil;

import com.google.common.collect.Maps;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.partner.api.IMerchantInputService;
import com.ellerix.partner.api.request.BaseApplyBusinessRequest;
import com.ellerix.web.controller.input.vo.AliApplySubmitVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/input/ali")
@Api(value = "支付宝商户进件接口",tags = {"支付宝商户进件接口"})
public class AliMerchantInputController {
    private static final Logger log = LoggerFactory.getLogger(AliMerchantInputController.class);

    @Autowired
    private IMerchantInputService merchantInputService;

    @PostMapping("/submit")
    @ApiOperation(value = "进件提交",notes = "")
    public ObjectResponse submit(@RequestBody AliApplySubmitVo aliApplySubmitVo){

        // An invalid form returns a 400-coded failure with "参数缺失" before anything is logged or
        // sent.
        if(!Validator.validate(aliApplySubmitVo)){
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(),"参数缺失");
        }
        log.info("<支付宝进件请求参数>{}", JSONUtil.toJsonStr(aliApplySubmitVo));

        BaseApplyBusinessRequest baseApplyBusinessRequest = new BaseApplyBusinessRequest();

        baseApplyBusinessRequest.setChannel(BaseApplyBusinessRequest.Channel.ALI_CHANNEL.getChannel());
        baseApplyBusinessRequest.setParkId(aliApplySubmitVo.getParkId());
        // Only the account and company name from the form are placed in the data map.
        Map<String,String> params = Maps.newHashMap();
        params.put("account",aliApplySubmitVo.getAccount());
        params.put("companyName",aliApplySubmitVo.getCompanyName());

        baseApplyBusinessRequest.setData(params);
        // No exception handling here, so failures from the service call propagate to the caller.
        return merchantInputService.submitMerchantInput(baseApplyBusinessRequest);

    }
}
