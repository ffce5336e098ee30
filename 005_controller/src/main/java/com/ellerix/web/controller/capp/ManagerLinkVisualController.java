/*
 * Two GET endpoints under /manager/lv pass a device number straight to AliLinkVisualService, one
 * to fetch a push URL for live viewing and one to set a frame rate. Neither reads the request or
 * resolves park codes, and both return the service response unchanged.
 */
package com.ellerix.web.controller.capp;

import com.ellerix.api.AliLinkVisualService;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.controller.BaseController;

import io.swagger.annotations.Api;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/manager")
@Api(value = "Server-API",tags = "视频语音相关功能")
public class ManagerLinkVisualController extends BaseController {

    /**
     * The only collaborator; both endpoints delegate to it.
     */
    @Autowired
    private AliLinkVisualService aliLinkVisualService;

    @RequestMapping(value = "/lv/living", method = RequestMethod.GET)
    public ObjectResponse living(@RequestParam(value = "deviceNo") String deviceNo){
        return aliLinkVisualService.getPushUrl(deviceNo);
    }

    @RequestMapping(value = "/lv/fps", method = RequestMethod.GET)
    public ObjectResponse setFps(@RequestParam(value = "deviceNo") String deviceNo, @RequestParam(value = "type") Integer type){
        // The type value is forwarded as given. Its meaning and allowed values are decided by the
        // service.
        return aliLinkVisualService.setFps(deviceNo,type);
    }
}
