/*
 * Handles scan-to-exit from the H5 front end. A posted SwitchTo is checked in order: first its
 * signature through SignTools, then its expiry time against the current clock. Only then is it
 * passed to ExitService to open the gate. Failed checks and errors become error Responses, not
 * exceptions. A second endpoint renders one of two result pages, carrying the park code and
 * channel into the model.
 */
package com.ellerix.web.controller.h5;

import com.ellerix.commonbase.domain.response.Response;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.web.common.utils.SignTools;
import com.ellerix.web.domain.SwitchTo;
import com.ellerix.web.service.ExitService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 扫码出场
 */
@Controller
@RequestMapping("/exit")
public class ExitController {
    /**
     * 开闸链接失效时间
     */
    @Value("${switch.timeout.length}")
    private Integer timeOut;

    @Autowired
    private ExitService exitService;

    /**
     * 前端调用出场
     */
    @PostMapping("/open")
    @ResponseBody
    public Response open(@RequestBody SwitchTo switchTo) {
        try {
            if (SignTools.verifySign(switchTo)) {
                // expiresTime is read as epoch milliseconds and must be strictly later than now,
                // so a value equal to the current millisecond is rejected as 401.
                if (Long.valueOf(switchTo.getExpiresTime()) > System.currentTimeMillis()) {
                    return exitService.open(switchTo);
                } else {
                    return ResponseUtils.returnErrorResponse("401");
                }
            }else{
                return ResponseUtils.returnErrorResponse("401");
            }

        } catch (NumberFormatException e) {
            // A missing or non-numeric expiresTime lands here and returns 500.
            return ResponseUtils.returnErrorResponse("500");
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseUtils.returnErrorResponse("500");
        }

    }

    /**
     * 前端到这个页面跳转
     * @param ret 结果页面名(open_success、open_fail)
     */
    @GetMapping("/openret/{ret}")
    public String openret(@PathVariable("ret") String ret, String parkCode, String channelId, Model model) {
        // Limits the concatenated view name to the two result pages; other values give a 404
        // error.
        if (!"open_success".equals(ret) && !"open_fail".equals(ret)) {
            throw new ResponseBodyException("404", "页面不存在");
        }
        model.addAttribute("parkCode", parkCode);
        model.addAttribute("channelId", channelId);
        return "h5enterexit/" + ret;
    }

}
