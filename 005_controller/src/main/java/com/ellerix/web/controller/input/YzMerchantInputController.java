package com.ellerix.web.controller.input;

import cn.hutool.json.JSONUtil;

import com.google.common.collect.Maps;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.validator.Validator;
import com.ellerix.partner.api.IMerchantInputService;
import com.ellerix.partner.api.request.BaseApplyBusinessRequest;
import com.ellerix.web.controller.input.vo.YzApplySubmitVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 云纵商户录入
 */
@RestController
@RequestMapping("/input/yz")
@Api(value = "云纵商户进件接口", tags = "云纵商户进件接口")
public class YzMerchantInputController {


    private static final Logger log = LoggerFactory.getLogger(YzMerchantInputController.class);

    @Autowired
    private IMerchantInputService merchantInputService;


    @PostMapping("/submit")
    @ApiOperation(value = "进件提交", notes = "")
    public ObjectResponse submit(@RequestBody YzApplySubmitVo yzApplySubmitVo){
        if (!Validator.validate(yzApplySubmitVo)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(), "参数缺失");
        }
        log.info("<云纵进件请求参数>{}", JSONUtil.toJsonStr(yzApplySubmitVo));
        BaseApplyBusinessRequest baseApplyBusinessRequest = new BaseApplyBusinessRequest();
        baseApplyBusinessRequest.setChannel(BaseApplyBusinessRequest.Channel.YZ_CHANNEL.getChannel());
        baseApplyBusinessRequest.setParkId(yzApplySubmitVo.getParkId());
        Map<String, String> params = Maps.newHashMap();
        params.put("linkName",yzApplySubmitVo.getLinkName());
        params.put("linkPhone",yzApplySubmitVo.getLinkPhone());
        params.put("parkAddress",yzApplySubmitVo.getParkAddress());
        params.put("parkAddressCode",yzApplySubmitVo.getParkAddressCode());
        params.put("parkAddressName",yzApplySubmitVo.getParkAddressName());
        params.put("mchId",yzApplySubmitVo.getMchId());
        baseApplyBusinessRequest.setData(params);
        return merchantInputService.submitMerchantInput(baseApplyBusinessRequest);
    }

    @PostMapping("/getlink")
    @ApiOperation(value = "获取云纵进件查询地址", notes = "")
    public ObjectResponse getLink(@RequestParam(value = "parkId") Integer parkId){
        BaseApplyBusinessRequest baseApplyBusinessRequest = new BaseApplyBusinessRequest();
        baseApplyBusinessRequest.setChannel(BaseApplyBusinessRequest.Channel.YZ_CHANNEL.getChannel());
        baseApplyBusinessRequest.setParkId(parkId);
        return merchantInputService.searchMerchantInput(baseApplyBusinessRequest);
    }

}
