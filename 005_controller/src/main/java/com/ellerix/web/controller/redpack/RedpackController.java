/*
 * Serves the red-packet sending pages. Each endpoint checks a request signature or looks up order
 * data, then hands a park code, a trade number, an integer amount and redpackModel to
 * RedpackService, whose returned string is the view name. The two signed send endpoints share
 * verifySign. The robot endpoint uses verifyRobotSign, which looks up the secret differently, and
 * takes the amount from the stored pay order instead of the request. On any failed check the msg
 * attribute is set and the common_error view is returned.
 */
package com.ellerix.web.controller.redpack;

import com.ellerix.api.UtilService;
import com.ellerix.api.domain.ThirdInfo;
import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.ToolsUtil;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.commonbase.util.StringUtils;
import com.ellerix.paycenter.api.IAuthorizationService;
import com.ellerix.web.common.utils.PriceTools;
import com.ellerix.web.service.RedpackService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/redpack")
public class RedpackController {
    
    private static final Logger log = LoggerFactory.getLogger(RedpackController.class);
    
    @Autowired
    private RedpackService redpackService;
    
    @Autowired
    private IAuthorizationService authorizationService;
    
    @Autowired
    private UtilService utilService;
    
    @Autowired
    private OrderPayService orderPayService;
    
    @Autowired
    private ParkService parkService;
    
    /**
     * Same flow as send, except that redpackModel arrives as text and is parsed with
     * Integer.parseInt after verification, so a non-numeric value throws NumberFormatException
     * instead of reaching the service.
     */
    @GetMapping("/test-send")
    public String testSend(String pid, String tradeNo, String parkCode, String amount, String timestamp, String sign, String redpackModel, Model model) {
        if(!verifySign(pid, tradeNo, parkCode, amount, timestamp, sign)) {
            model.addAttribute("msg", "签名失败，请联系管理员！");
            return "common_error";
        }
        return redpackService.send(parkCode, tradeNo, Integer.parseInt(amount), Integer.parseInt(redpackModel), model);
    }
    
    @GetMapping("/send")
    public String send(String pid, String tradeNo, String parkCode, String amount, String timestamp, String sign, Integer redpackModel, Model model) {
        //验证签名
        boolean signRet = verifySign(pid, tradeNo, parkCode,amount, timestamp, sign);
        
        if(!signRet) {
            model.addAttribute("msg", "签名失败，请联系管理员！");
            return "common_error";
        }
        
        // Amount is signed as the raw request text and only parsed to an int once the signature
        // has matched, e.g. "500" becomes 500.
        return redpackService.send(parkCode, tradeNo, Integer.parseInt(amount), redpackModel, model);
    }
    /**
     * Robot variant: the request's amount and orderNum only feed the signature check, and the
     * red-packet amount comes from the stored pay records of orderNum.
     */
    @GetMapping("/robot-send")
    public String iotSend(String pid, String orderNum, String parkCode, String amount, String timestamp, String sign, Integer redpackModel, Model model) {
        //验证签名
        boolean signRet = verifyRobotSign(pid,parkCode, orderNum, amount, timestamp, sign);
        
        if(!signRet) {
            model.addAttribute("msg", "签名失败，请联系管理员！");
            return "common_error";
        }
        
        ObjectResponse<List<OrderPay>> listObjectResponse = orderPayService.selectByOrderNum(orderNum);
        if(!ResultTools.isSuccess(listObjectResponse)) {
            model.addAttribute("msg", "订单编号不存在");
            return "common_error";
        }
        
        List<OrderPay> orderPays = listObjectResponse.getData();
        // Several pay records can share one order number. The first whose redpackRet is non-empty
        // supplies the trade number, the park and the amount, and a list without such a record
        // ends in the error view.
        OrderPay redOrderPay = orderPays.stream().filter(orderPay -> !StringUtils.isEmpty(orderPay.getRedpackRet())).findFirst().orElse(null);
        if(Objects.isNull(redOrderPay)) {
            model.addAttribute("msg", "不存在找零红包");
            return "common_error";
        }
        String tradeNo = redOrderPay.getTradeNo();
        Long parkId = redOrderPay.getParkId();
        ObjectResponse<Park> parkResponse = parkService.findByParkId(parkId);
        
        // redpackRet is turned into a cent string by PriceTools.yuanToCent and then parsed to the
        // int amount, while the park code comes from the park looked up by the record's parkId.
        return redpackService.send(parkResponse.getData().getParkCode(), tradeNo, Integer.parseInt(PriceTools.yuanToCent(redOrderPay.getRedpackRet())), redpackModel, model);
    }
    
    /**
     * Overload of iotSend that takes no signature parameters: the park code, preId and
     * redpackModel go straight to sendV2.
     */
    @GetMapping("/s")
    public String iotSend(String parkCode, String preId, Integer redpackModel, Model model) {
        return redpackService.sendV2(parkCode, preId, redpackModel, model);
    }
    
    /**
     * All six values must be present, and the pid must resolve to a ThirdInfo whose secret key is
     * used. SignTools.verifyMD5Sign then decides over a map that, unlike the one in verifySign,
     * also carries the sign itself.
     */
    private boolean verifyRobotSign(String pid, String parkCode, String orderNum, String amount, String timestamp, String sign) {
        //源参数验空
        if(ToolsUtil.isNull(pid) || ToolsUtil.isNull(orderNum) || ToolsUtil.isNull(parkCode)
                || ToolsUtil.isNull(amount) || ToolsUtil.isNull(timestamp) || ToolsUtil.isNull(sign)) {
            log.info("参数缺失");
            return false;
        }
    
        //根据pid查询秘钥
        ObjectResponse<ThirdInfo> response = utilService.selectThirdInfo(pid);
        if(!ResultTools.isSuccess(response)) {
            return false;
        }
        
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("pid", pid);
        para.put("orderNum", orderNum);
        para.put("parkCode", parkCode);
        para.put("amount", amount);
        para.put("sign", sign);
        para.put("timestamp",timestamp);
        //验证签名 MD5
        boolean verifyResult = SignTools.verifyMD5Sign(para, response.getData().getSecretKey());
        if(!verifyResult) {
            return false;
        }
        return true;
    }
    
    /**
     * 验证签名
     * @param pid
     * @param tradeNo
     * @param parkCode
     * @param amount
     * @param timestamp
     * @param sign
     * @return
     */
    private boolean verifySign(String pid, String tradeNo, String parkCode, String amount, String timestamp, String sign) {
        //源参数验空
        if(ToolsUtil.isNull(pid) || ToolsUtil.isNull(tradeNo) || ToolsUtil.isNull(parkCode)
                || ToolsUtil.isNull(amount) || ToolsUtil.isNull(timestamp) || ToolsUtil.isNull(sign)) {
            log.info("参数缺失");
            return false;
        }

        // The map holds the five signed fields without sign. The secret for the pid comes from the
        // authorization service rather than the ThirdInfo lookup used by the robot path.
        Map<String, Object> para = new HashMap<String, Object>();
        para.put("pid", pid);
        para.put("parkCode", parkCode);
        para.put("tradeNo", tradeNo);
        para.put("amount", amount);
        para.put("timestamp", timestamp);
        
        ObjectResponse<String> securityByPid = authorizationService.getSecurityByPid(pid);
        ResponseUtils.notError(securityByPid);
        String mySign = SignTools.getMySign(para, securityByPid.getData());
        // Plain case-sensitive string comparison, so a sign that differs from the computed one
        // only in letter case is rejected.
        if(mySign.equals(sign)) {
            return true;
        }
        return false;
    }

}
