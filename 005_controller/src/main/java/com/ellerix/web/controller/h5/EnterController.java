/*
 * Serves the H5 pages for a no-plate vehicle entering by scan. The waiting page asks
 * NoplateEnterService to start an entry for the park code, channel and current user's unionId,
 * then renders the result. The page then posts the record id to trigger the open. It then jumps to
 * one of two result pages. Reopening the waiting page reloads the stored record and goes through
 * the same entry path, but only while the record is still 未入场.
 */
package com.ellerix.web.controller.h5;

import com.ellerix.commonbase.domain.response.Response;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.web.common.enumeration.NoplateRecordStatus;
import com.ellerix.web.common.exception.ReEnterException;
import com.ellerix.web.common.utils.AuthUtils;
import com.ellerix.web.domain.EnterVo;
import com.ellerix.web.domain.NoplateRecord;
import com.ellerix.web.service.NoplateEnterService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 无牌车扫码入场
 */
@Controller
@RequestMapping("/noplate/enter")
public class EnterController {
    @Autowired
    private NoplateEnterService noplateEnterService;

    /**
     * 入场等待页面
     */
    @GetMapping("/index")
    public String index(@RequestParam("parkCode") String parkCode,
                            @RequestParam("channelId") String channelId,
                            Model model) {
        // The service is called again on every page load, so a refresh repeats the entry call for
        // the same user and channel.
        EnterVo enterVo = noplateEnterService.enter(parkCode, channelId, AuthUtils.unionId());
        model.addAttribute("enterVo", enterVo);
        return "h5enterexit/enter_waiting";
    }

    /**
     * ajax进场
     */
    @PostMapping("/open")
    @ResponseBody
    public Response openEnter(String noplateRecordId) {
        return noplateEnterService.openEnter(noplateRecordId);
    }

    /**
     * 前端到这个页面跳转
     * @param ret 结果页面名(enter_success、enter_fail)
     */
    @GetMapping("/openret/{ret}")
    public String openret(@PathVariable("ret") String ret, String noplateRecordId, Model model) {
        // The view name below is built from this path segment, so only these two names are
        // accepted; anything else ends in a 404 error.
        if (!"enter_success".equals(ret) && !"enter_fail".equals(ret)) {
            throw new ResponseBodyException("404", "页面不存在");
        }
        model.addAttribute("noplateRecordId", noplateRecordId);
        return "h5enterexit/" + ret;
    }

    /**
     * 无牌车重新打开入场界面
     */
    @GetMapping("/rewaiting")
    public String rewaiting(String noplateRecordId, Model model) {
        NoplateRecord noplateRecord = noplateEnterService.getNoplateRecordById(noplateRecordId);
        if (noplateRecord == null) {
            throw new ResponseBodyException("404", "记录不存在,请重新扫码");
        }

        // Any status other than 未入场 is refused, with the plate number passed in the exception.
        if (!NoplateRecordStatus.未入场.getStatus().equals(noplateRecord.getStatus())) {
            throw new ReEnterException(noplateRecord.getPlateNum());
        }
        // The record's stored park code and enter channel stand in for the original scan
        // parameters.
        return index(noplateRecord.getParkCode(), noplateRecord.getEnterChannelId(), model);
    }
}
