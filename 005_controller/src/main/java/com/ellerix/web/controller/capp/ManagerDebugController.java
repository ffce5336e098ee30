/*
 * Exposes five debug endpoints under /manager. Each takes a JSON request body and passes it to the
 * DebugService method of the same name, returning that response unchanged. No handler here
 * resolves a current user or inspects the body before delegating.
 */
package com.ellerix.web.controller.capp;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.DebugService;
import com.ellerix.datacenter.api.request.BarriergateOperRequest;
import com.ellerix.datacenter.api.request.EnterDebugRequest;
import com.ellerix.datacenter.api.request.ExitDebugRequest;
import com.ellerix.datacenter.api.request.PayDebugRequest;
import com.ellerix.datacenter.api.request.ShowSayDebugRequest;
import com.ellerix.web.controller.BaseController;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager")
@Api(value = "Server-API", tags = { "调试相关接口" })
public class ManagerDebugController extends BaseController {

    // The controller's only dependency; every handler delegates to it.
    @Autowired
    private DebugService debugService;

    @ApiOperation(value = "入场测试")
    @RequestMapping(value = "/enterDebug", method = RequestMethod.POST)
    public ObjectResponse enterDebug(@RequestBody EnterDebugRequest enterDebugRequest){
        return debugService.enterDebug(enterDebugRequest);
    }

    @ApiOperation(value = "离场测试")
    @RequestMapping(value = "/exitDebug", method = RequestMethod.POST)
    public ObjectResponse exitDebug(@RequestBody ExitDebugRequest exitDebugRequest){
        return debugService.exitDebug(exitDebugRequest);
    }

    @ApiOperation(value = "支付测试")
    @RequestMapping(value = "/payDebug", method = RequestMethod.POST)
    public ObjectResponse payDebug(@RequestBody PayDebugRequest payDebugRequest){
        return debugService.payDebug(payDebugRequest);
    }

    @ApiOperation(value = "语音屏显测试")
    @RequestMapping(value = "/showSayDebug", method = RequestMethod.POST)
    public ObjectResponse showSayDebug(@RequestBody ShowSayDebugRequest showSayDebugRequest){
        return debugService.showSayDebug(showSayDebugRequest);
    }

    // Like the other handlers, it passes the body through untouched and adds no mapping or error
    // handling around the call.
    @ApiOperation(value = "开关闸测试")
    @RequestMapping(value = "/barriergateOper", method = RequestMethod.POST)
    public ObjectResponse barriergateOper(@RequestBody  BarriergateOperRequest barriergateOperRequest){
        return debugService.barriergateOper(barriergateOperRequest);
    }
}
