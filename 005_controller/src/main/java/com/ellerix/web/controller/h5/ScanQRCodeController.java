/*
 * Serves the H5 QR-code pages. The first is a JSON lookup by plate number and park code. The
 * second is the payment-success view. With a parkCode, paySuccess reads that park's free minutes
 * and an advert. Without one, it treats the request as a signed redirect: it verifies the query
 * string and reads the park code and trade number from it. Both paths put a timeoutTime of now
 * plus the free minutes into the model, or plain now on failure. Both then set the invoice flag
 * from the park config and render pay_success.
 */
package com.ellerix.web.controller.h5;

import CCBSign.RSASig;

import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.ParkConfig;
import com.ellerix.commonbase.HttpTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.paycenter.api.IAuthorizationService;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.web.service.ScanQRCodeService;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/qrcode")
public class ScanQRCodeController {

    private static final Logger log = LoggerFactory.getLogger(ScanQRCodeController.class);

    /**
     * Query parameter names read from the signed redirect: ORDERID carries the trade number and
     * REMARK2 the park code, which also picks the public key.
     */
    private static final String ORDERID = "ORDERID";

    private static final String REMARK2 = "REMARK2";

    private static final String SIGN = "SIGN";

    @Autowired
    private ScanQRCodeService scanQRCodeService;

    @Autowired
    private ParkService parkService;

    @Autowired
    private IAuthorizationService authorizationService;

    @Autowired
    private IPayCenterService payCenterService;




    /**
     * Any failure from searchExist gives an error response with code "404". A
     * ResponseBodyException gives it silently. Any other exception prints its stack trace first.
     */
    @GetMapping("/search/exist")
    @ResponseBody
    public ObjectResponse exist(String plateNum,String parkCode){
        try {
            return scanQRCodeService.searchExist(plateNum,parkCode);
        }catch (ResponseBodyException r){
            return ResponseUtils.returnErrorResponse("404");
        }catch (Exception e){
            e.printStackTrace();
            return ResponseUtils.returnErrorResponse("404");
        }
    }



    /**
     * The two branches are chosen by whether parkCode is blank. The invoice lookup after them runs
     * on every path.
     */
    @RequestMapping("/pay/success")
    public String paySuccess(String parkCode, String tradeNo, Model model, HttpServletRequest request) {
        if(StringUtils.isNotBlank(parkCode)){
            try {
            ObjectResponse<Long> freeByParkCode = parkService.getFreeByParkCode(parkCode);
            // Any exception from here down to the tradeNo attribute is caught below, and
            // timeoutTime becomes the current time.
            ResponseUtils.notError(freeByParkCode);
            Long freeTime = freeByParkCode.getData();
            // A missing free time counts as zero minutes, so timeoutTime equals the current time.
            if ( freeTime == null) {
                freeTime = 0L;
            }



                // The advert call has its own try, so a failure only logs and leaves "advert"
                // unset, without resetting the timeout.
                try {
                    ObjectResponse adVert = payCenterService.getAdVert(HttpTools.getIpAddr(request), request.getHeader("User-Agent"), 1);
                    model.addAttribute("advert",adVert.getData());
                } catch (Exception e) {
                    log.error("<支付成功页> 获取广告失败", e);
                }


            // For example, a free time of 15 gives a timeoutTime 15 minutes after now.
            Date timeoutTime = DateUtils.addMinutes(new Date(), freeTime.intValue());
            model.addAttribute("timeoutTime", timeoutTime);
            model.addAttribute("tradeNo",tradeNo);
        } catch (Exception e) {
            model.addAttribute("timeoutTime", new Date());
        }
    } else {
         // The park code and order id are read only after the signature over the query string
         // verifies.
         if(verifySign(request)){
             log.info("<建设银行同步通知> 请求参数：{}",request.getQueryString());
             parkCode = request.getParameter(REMARK2);
             ObjectResponse<Long> freeByParkCode = parkService.getFreeByParkCode(parkCode);
             ResponseUtils.notError(freeByParkCode);
             Long freeTime = freeByParkCode.getData();
             if ( freeTime == null) {
                 freeTime = 0L;
             }
             Date timeoutTime = DateUtils.addMinutes(new Date(), freeTime.intValue());
             model.addAttribute("timeoutTime", timeoutTime);
             String orderId = request.getParameter(ORDERID);
             // The order id is split on "T" and the second piece is kept. For example, "ABCT123"
             // becomes "T123".
             model.addAttribute("tradeNo","T" + orderId.split("T")[1]);
         } else {
             // When verification fails, there is no tradeNo and the timeout is the current time.
             model.addAttribute("timeoutTime", new Date());
         }
        }

        boolean isInvoice = false;
        //判断该车场是否开具发票
        ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService.getParkConfig(parkCode);
        // isInvoice is true only when the config call succeeds and getIsInvoice equals 1.
        if (ResultTools.isSuccess(parkConfigObjectResponse)) {
            ParkConfig parkConfig = parkConfigObjectResponse.getData();
            isInvoice = parkConfig.getIsInvoice()==1;
        }
        model.addAttribute("isInvoice", isInvoice);


        return "h5qrcode/pay_success";
    }

    /**
     * The raw query is split at "&SIGN=": the text before it is the signed content and the text
     * after it is the signature. For example, "ORDERID=X&REMARK2=P&SIGN=ab" gives content
     * "ORDERID=X&REMARK2=P" and signature "ab". Returns false when there is no query, no marker,
     * or no public key for the REMARK2 park.
     */
    private Boolean verifySign(HttpServletRequest request) {
        //分解数据验签
        String queryString = request.getQueryString();
        if (queryString == null || !queryString.contains("&SIGN=")) {
            return Boolean.FALSE;
        }
        String[] split = queryString.split("&SIGN=");

        String parkCode = request.getParameter(REMARK2);

        ObjectResponse<String> ccbPubKey = authorizationService.getCcbPubKey(parkCode);
        if (ResultTools.isSuccess(ccbPubKey)) {
            RSASig rsaSig = new RSASig();
            rsaSig.setPublicKey(ccbPubKey.getData());
            // The signature goes in as the first argument and the signed content as the second.
            return rsaSig.verifySigature(split[1], split[0]);
        }
        return Boolean.FALSE;
    }
}
