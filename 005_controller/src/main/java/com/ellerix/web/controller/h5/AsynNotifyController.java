/*
 * Receives the pay center's asynchronous payment-result notifications posted as a JSON body to
 * /notify/pay/ret and hands them to FeePayService.payResult. The outcome becomes a Response:
 * success with no data, the service's own error code and message when it throws
 * ResponseBodyException, or a bare "500" for any other exception.
 */
package com.ellerix.web.controller.h5;

import com.ellerix.commonbase.domain.response.Response;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.web.domain.request.Notification4PayRequest;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.web.service.FeePayService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 支付中心异步通知
 */
@Controller
@RequestMapping("/notify")
public class AsynNotifyController {

    private static final Logger log = LoggerFactory.getLogger(AsynNotifyController.class);

    @Autowired
    private FeePayService feePayService;

    /**
     * 接收支付结果
     */
    @PostMapping("/pay/ret")
    @ResponseBody
    public Response payResult(@RequestBody PayCenterBaseRequest<Notification4PayRequest> payCenterBaseRequest) {
        try {
            // A null body is answered with code 400 without reaching the service.
            if (payCenterBaseRequest == null) {
                return ResponseUtils.returnErrorResponse("400", "参数不能为空");
            }

            try {
                feePayService.payResult(payCenterBaseRequest);
            } catch (ResponseBodyException e) {
                log.error("<扫码支付>支付结果异步通知", e.getMessage(), e);
                // Service failures pass their own error code and message back to the pay center.
                return ResponseUtils.returnErrorResponse(e.getErrCode(), e.getMessage());
            }
            return ResponseUtils.returnSuccessResponse(null);
        } catch (ResponseBodyException e) {
            return ResponseUtils.returnErrorResponse(e.getErrCode(), e.getMessage());
        } catch (Exception e) {
            // Other failures are printed to standard error and reported as code 500 with no
            // message.
            e.printStackTrace();
            return ResponseUtils.returnErrorResponse("500");
        }
    }
}
