/*
 * Serves the mobile QR-code parking payment pages under /h5/pay. Each page handler builds a
 * QueryOrderFeeDto from request values and the signed-in user (AuthUtils or the SessionUtils
 * AuthInfo), asks a fee service for a QueryOrderFeeVo, and maps its status 1–4 to a view name. A
 * ResponseBodyException with code 402 or 1100 becomes an error view, and any other code is
 * rethrown. prepay guards a payment with a 20-second Redis key "PAY_LOCK_"+parkCode+orderNum
 * holding the payer's unionId, and unlock deletes that key. Free or already-paid exits are turned
 * into a signed SwitchTo JSON that carries an expiry time.
 */
package com.ellerix.web.controller.h5;

import com.ellerix.cloudcenter.api.CarOrderEnterService;
import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.request.CarEnterRequest;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.commonbase.CodeTools;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.MD5encryptTool;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.ToolsUtil;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.web.common.constants.PayChannelConstants;
import com.ellerix.web.common.constants.PayWayContants;
import com.ellerix.web.common.enumeration.NoplateRecordType;
import com.ellerix.web.common.utils.AuthUtils;
import com.ellerix.web.common.utils.SessionUtils;
import com.ellerix.web.common.utils.SignTools;
import com.ellerix.web.domain.AuthInfo;
import com.ellerix.web.domain.QueryOrderFeeDto;
import com.ellerix.web.domain.QueryOrderFeeVo;
import com.ellerix.web.domain.SwitchTo;
import com.ellerix.web.domain.UnifiedOrderVo;
import com.ellerix.web.service.ExitService;
import com.ellerix.web.service.FeePayService;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/h5/pay")
public class PayController {
    private final static Logger log = LoggerFactory.getLogger(PayController.class);
    /**
     * Number of seconds a SwitchTo built by free2Open stays valid; free2Open multiplies it by 1000
     * to get milliseconds.
     */
    @Value("${switch.timeout.length}")
    private Integer timeOut;
    @Autowired
    private ExitService exitService;
    @Autowired
    private FeePayService feePayService;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private OrderService orderService;
    @Autowired
    private CarOrderEnterService carOrderEnterService;
    @Autowired
    private OrderPayService orderPayService;
    /**
     * Prefix of the return URL that prepay hands to the unified order.
     */
    @Value("${web.qrCode.baseUrl}")
    private String baseUrl;
    /**
     * Platform-wide key that exitDynamicQR accepts as an alternative to the park's own key when
     * checking the QR signature.
     */
    @Value("${web.exitDynamicQR.signKey}")
    private String exitDynamicQRSignKey;
    @Autowired
    private IPayCenterService payCenterService;
    @Autowired
    private ParkService parkService;

    /**
     * Only fills the search page with the park code, the caller's unionId and pay way; no fee
     * lookup happens here.
     */
    @GetMapping("/inpark")
    public String inpark(String parkCode, HttpServletRequest request, Model model) {
        model.addAttribute("parkCode", parkCode);
        model.addAttribute("unionId", AuthUtils.unionId());
        model.addAttribute("payWay", AuthUtils.way());
        return "h5qrcode/search_parking";
    }

    /**
     * Renders the same search page as inpark but adds no model attributes.
     */
    @GetMapping("/v2/inpark")
    public String inpark2() {
        return "h5qrcode/search_parking";
    }

    /**
     * Shared by the search flow. The dto is put in the model before the fee call so that the error
     * views can still read it. Status 1 maps to free, 2 to unpaid, 3 to paid and 4 to time_out.
     */
    private String queryFeeAndPrePay(QueryOrderFeeDto queryOrderFeeDto, Model model) {
        model.addAttribute("queryOrderFeeDto", queryOrderFeeDto);
        try {
            QueryOrderFeeVo queryOrderFeeVo = feePayService.queryFeePrePay(queryOrderFeeDto);
            model.addAttribute("queryOrderFeeVo", queryOrderFeeVo);
            switch (queryOrderFeeVo.getStatus()) {
                case 1://免费
                    return "h5qrcode/free";
                case 2://可缴费
                    return "h5qrcode/unpaid";
                case 3://已缴费
                    return "h5qrcode/paid";
                case 4:
                    return "h5qrcode/time_out";
                default:
                    // Thrown inside the try, so the catch below turns an unknown status into the
                    // get_cost_error view.
                    throw new ResponseBodyException("402", "费用状态异常");
            }
        } catch (ResponseBodyException e) {
            String errCode = e.getErrCode();
            if ("402".equals(errCode)) {
                return "h5qrcode/get_cost_error";
            }
            if ("1100".equals(errCode)) {
                return "h5qrcode/pay_error";
            }
            // Codes other than 402 and 1100 propagate to the caller unchanged.
            throw e;
        }
    }

    @GetMapping("/search")
    public String searchByPlatenum(QueryOrderFeeDto queryOrderFeeDto, HttpServletRequest request, Model model) {
        // Server-side fields overwrite anything bound from the query string, including parkCode,
        // which is taken from the session rather than from the request.
        AuthInfo authInfo = SessionUtils.getAuthInfo(request);
        log.info("用户登陆:{}请求参数{}", authInfo, queryOrderFeeDto);
        String remoteHost = request.getRemoteHost();
        queryOrderFeeDto.setSpbillCreateIp(remoteHost);
        queryOrderFeeDto.setPayChannel(PayChannelConstants.ONLINE);
        queryOrderFeeDto.setPayTerminal("扫码支付");
        queryOrderFeeDto.setType(NoplateRecordType.有牌车.getType());
        // Both openId and userId get the unionId here, whatever the login way. The exit handlers
        // instead set only the field that matches the pay way.
        queryOrderFeeDto.setOpenId(authInfo.getUnionId());
        queryOrderFeeDto.setUserId(authInfo.getUnionId());
        queryOrderFeeDto.setPayWay(authInfo.getLoginWay());
        queryOrderFeeDto.setParkCode(authInfo.getParkCode());

        return queryFeeAndPrePay(queryOrderFeeDto, model);
    }

    /**
     * Exit-gate scan flow. Status 1, status 3, and status 2 with a zero unpaid amount all lead to
     * free2Open's signed gate-open view. A positive unpaid amount shows the payment page. The exit
     * flag "1" and exitService distinguish this flow from the search flow.
     */
    @GetMapping("/exit")
    public String index(String parkCode, String channelId, HttpServletRequest request, Model model) {
        try {
            String unionId = AuthUtils.unionId();
            log.info("<出场扫码> 用户的 唯一标识:{}", unionId);
            QueryOrderFeeDto queryOrderFeeDto = new QueryOrderFeeDto();
            queryOrderFeeDto.setParkCode(parkCode);
            queryOrderFeeDto.setChannelId(channelId);
            queryOrderFeeDto.setPayWay(AuthUtils.way());
            queryOrderFeeDto.setPayChannel(PayChannelConstants.ONLINE);
            queryOrderFeeDto.setPayTerminal("扫码支付");
            // Only one of openId and userId is filled, chosen by pay way; a way that is neither
            // WECHAT nor ALIPAY leaves both empty.
            if (PayWayContants.WECHAT.equals(AuthUtils.way())) {
                queryOrderFeeDto.setOpenId(unionId);
            }
            if (PayWayContants.ALIPAY.equals(AuthUtils.way())) {
                queryOrderFeeDto.setUserId(unionId);
            }
            queryOrderFeeDto.setExit("1");
            String remoteHost = request.getRemoteHost();
            queryOrderFeeDto.setSpbillCreateIp(remoteHost);
            model.addAttribute("queryOrderFeeDto", queryOrderFeeDto);
            // 查询缴费结果
            QueryOrderFeeVo queryOrderFeeVo = exitService.queryFeePrePay(queryOrderFeeDto);
            // Filled from the fee result when the scan gave no plate, so that free2Open copies the
            // plate into the signed SwitchTo.
            if (StringUtils.isEmpty(queryOrderFeeDto.getPlateNum())) {
                queryOrderFeeDto.setPlateNum(queryOrderFeeVo.getPlateNum());
            }
            model.addAttribute("queryOrderFeeVo", queryOrderFeeVo);
            //返回支付状态  1:免费  3:已缴费
            switch (queryOrderFeeVo.getStatus()) {
                case 1://免费
                case 3://已缴费
                    return free2Open(model, unionId, queryOrderFeeDto);
                case 2://可缴费
                    String unpayPrice = queryOrderFeeVo.getUnpayPrice();
                    // An unpaid amount that parses to zero (for example "0.00") is treated like a
                    // free exit instead of showing a payment page for nothing.
                    if (ToolsUtil.parseDouble(unpayPrice) == 0) {//待缴金额为0，直接抬杆
                        return free2Open(model, unionId, queryOrderFeeDto);
                    }
                    return "h5qrcode/unpaid";
                case 4:
                    return "h5qrcode/time_out";
                default:
                    throw new ResponseBodyException("402", "费用状态异常");
            }
        } catch (ResponseBodyException e) {
            String errCode = e.getErrCode();
            if ("402".equals(errCode)) {
                return "h5qrcode/get_cost_error";
            }
            if ("1100".equals(errCode)) {
                return "h5qrcode/pay_error";
            }
            throw e;
        }
    }

    @RequestMapping("/help")
    private String help(@RequestParam("type") Integer type, Model model) {
        // Only type 1 picks the amount-question message; every other value shows the
        // paid-but-barrier-not-raised message. The required type parameter is unboxed here.
        if (type == 1) {
            model.addAttribute("msg", "支付金额有疑问(场内已经支付，特殊车辆无需支付)");
        } else {
            model.addAttribute("msg", "支付后未抬杆");
        }
        return "h5qrcode/help_error";
    }

    @ResponseBody
    @RequestMapping("/unlock")
    private ObjectResponse unlock(@RequestParam("parkCode") String parkCode,
                                  @RequestParam("orderNum") String orderNum) {
        // Deleting the key ends the 20-second hold taken in prepay early, so another user can
        // start paying the same order at once.
        redisTemplate.delete("PAY_LOCK_" + parkCode + orderNum);
        log.info("<支付解锁> 成功，参数：{},{}", parkCode, orderNum);
        return ResponseUtils.returnSuccessResponse();
    }

    /**
     * 预下单
     */
    @GetMapping("/prepay")
    @ResponseBody
    private ObjectResponse prepay(UnifiedOrderVo unifiedOrderVo, HttpServletRequest request) {
        // Prepay flow: check the VO's own signature, take or confirm the per-order payment lock,
        // then call the unified order and return its payInfo. The client IP is taken from the
        // request, not from the client.
        unifiedOrderVo.setSpbillCreateIp(request.getRemoteHost());
        log.info("unifiedOrderVo: {}", unifiedOrderVo);
        //验签，检测到篡改参数。停止支付
        if (unifiedOrderVo == null || !unifiedOrderVo.verifySign()) {
            log.info("<预下单> 签名失败，疑似改变了参数：{}", unifiedOrderVo);
            return ResponseUtils.returnErrorResponse("401");
        }
        String orderNum = unifiedOrderVo.getOrderNum();
        String parkCode = unifiedOrderVo.getParkCode();
        String tradeNo = unifiedOrderVo.getTradeNo();
        String unionId = SessionUtils.getAuthInfo(request).getUnionId();
        log.info("<预下单> 车场编号+订单号 支付中，参数：{}, {},{}", parkCode, orderNum, unionId);
        // setIfAbsent lets only the first payer claim the lock, and reading it back shows who
        // holds it. Example: user A prepays at t=0 and user B at t=5 gets 405. A retrying at t=10
        // passes, because the stored value equals A's unionId. If the key expired in between, lock
        // is null and the call proceeds.
        redisTemplate.opsForValue().setIfAbsent("PAY_LOCK_" + parkCode + orderNum, unionId, 20, TimeUnit.SECONDS);
        String lock = redisTemplate.opsForValue().get("PAY_LOCK_" + parkCode + orderNum);
        if (lock != null && !unionId.equals(lock)) {
            log.info("<预下单> 流水号：{}，疑似多人支付，当前支付状态为锁定，不允许支付", tradeNo);
            return ResponseUtils.returnErrorResponse("405");
        }

        // Unconditional set, which renews the 20-second expiry for the current holder on every
        // successful prepay.
        redisTemplate.opsForValue().set("PAY_LOCK_" + parkCode + orderNum, unionId, 20, TimeUnit.SECONDS);
        // The success page URL carries parkCode and tradeNo so that the page can identify the
        // payment.
        unifiedOrderVo.setRetUrl(baseUrl + "/qrcode/pay/success?parkCode=" + parkCode + "&tradeNo=" + tradeNo);
        UnifiedOrderResponse unifiedOrderResponse = feePayService.doUnifiedOrder(unifiedOrderVo);
        String payInfo = unifiedOrderResponse.getPayInfo();
        // Maps the payer to the tradeNo for the same 20 seconds as the lock.
        redisTemplate.opsForValue().set("PAY_USER_" + unionId, tradeNo, 20, TimeUnit.SECONDS);
        return ResponseUtils.returnSuccessResponse(payInfo);
    }

    /**
     * Offline exit QR flow. Check the camera's signed parameters, create an entry record if the
     * car has none in the park, query the fee, and check it against the camera's price. It may
     * record a zero-cost payment, then maps the status to a view. price is in cents, as used
     * below.
     */
    @GetMapping("/exitDynamicQR")
    public String exitDynamicQR(String parkCode, String plateNum, Long enterTime, Long price, String sign,
                                HttpServletRequest request, Model model) {
        try {
            ObjectResponse<Park> parkObjectResponse = parkService.findByParkCode(parkCode);
            Park park = parkObjectResponse.getData();
            // Two signatures are computed, one with the park's key and one with the platform key;
            // the request is rejected only if both fail.
            boolean signResult = verifySign(parkCode, enterTime, price, plateNum, sign, park.getKey());
            boolean signResultV2 = verifySign(parkCode, enterTime, price, plateNum, sign,
                    exitDynamicQRSignKey);
            if (!(signResult || signResultV2)) {
                log.info("<脱机出口动态二维码> 疑似非法改变了参数值，车牌号：{}", plateNum);
                model.addAttribute("msg", "签名失败，请联系管理员！");
                return "common_error";

            }

            String unionId = AuthUtils.unionId();
            log.info("<脱机出口动态二维码> 用户的 唯一标识:{}", unionId);
            QueryOrderFeeDto queryOrderFeeDto = new QueryOrderFeeDto();
            String remoteHost = request.getRemoteHost();
            queryOrderFeeDto.setSpbillCreateIp(remoteHost);
            queryOrderFeeDto.setPayChannel(PayChannelConstants.ONLINE);
            queryOrderFeeDto.setType(NoplateRecordType.有牌车.getType());
            queryOrderFeeDto.setParkCode(parkCode);
            queryOrderFeeDto.setPlateNum(plateNum);
            queryOrderFeeDto.setPayWay(AuthUtils.way());
            queryOrderFeeDto.setPayTerminal("脱机扫码支付");
            if (PayWayContants.WECHAT.equals(AuthUtils.way())) {
                queryOrderFeeDto.setOpenId(unionId);
            }
            if (PayWayContants.ALIPAY.equals(AuthUtils.way())) {
                queryOrderFeeDto.setUserId(unionId);
            }
            model.addAttribute("queryOrderFeeDto", queryOrderFeeDto);

            // 查询该车辆是否需要补录入场
            ObjectResponse<OrderInfo> inParkObjectResponse = orderService.findInPark(plateNum, parkCode);
            // Set when no in-park order is found. Later, only such cars have their fee replaced by
            // the camera's reported price.
            boolean noEnter = false;
            if (!ResultTools.isSuccess(inParkObjectResponse)) {
                noEnter = true;
                // Creates an entry using the QR's enterTime. The enter result is only logged; a
                // failed enter still falls through to the fee query.
                CarEnterRequest carEnterRequest = new CarEnterRequest();
                carEnterRequest.setPlateNum(plateNum);
                carEnterRequest.setType(1);
                carEnterRequest.setEnterTime(enterTime);
                carEnterRequest.setCarType(1);
                carEnterRequest.setOpenFlag(1);
                carEnterRequest.setTriggerType(2);
                carEnterRequest.setProperty(2);
                carEnterRequest.setParkId(park.getId());
                carEnterRequest.setParkCode(parkCode);

                ObjectResponse<Map<String, Object>> objectResponse = carOrderEnterService.enter(carEnterRequest);
                if (ResultTools.isSuccess(objectResponse)) {
                    Map<String, Object> data = objectResponse.getData();
                    String orderNum = (String) data.get("orderNum");
                    log.info("脱机无入场记录，返回固定收费，平台模拟入场，orderNum：{}", orderNum);
                }
            }

            // Queried after the possible entry, so the fee is computed on the order that was just
            // created.
            QueryOrderFeeVo queryOrderFeeVo = feePayService.queryFeePrePay(queryOrderFeeDto);
            double unpayPrice = Double.parseDouble(queryOrderFeeVo.getUnpayPrice()); //应缴费
            double discountPrice = Double.parseDouble(queryOrderFeeVo.getDiscountPrice()); //已优惠费用
            // Converts cents to currency units; for example price 1250 gives 12.5. price must be
            // non-null because it is unboxed here.
            double reportPrice = price / 100.0; // 相机上报金额
            // 云平台计费报文和相机上报的费用要做核对
            if (unpayPrice != reportPrice) {
                log.info("<脱机出口动态二维码> 相机上报金额和云平台计费的结果不一样，车牌号：{}，相机上报金额：{}，平台计费的金额：{}", plateNum, price,
                        queryOrderFeeVo.getUnpayPrice());
                //无入场记录时按相机上报金额修改费用和状态
                if (noEnter) {
                    // Example: platform unpaid 10.0 and total 10.0, camera 12.5. The difference is
                    // 2.5, so unpaid becomes "12.5" and total becomes "12.50" after HALF_UP
                    // rounding at scale 2. getFeeStatus is then re-run, and with paid and discount
                    // amounts at 0 it returns 2.
                    double chaPrice = reportPrice - unpayPrice;
                    queryOrderFeeVo.setUnpayPrice(String.valueOf(reportPrice));
                    queryOrderFeeVo.setTotalAmount(BigDecimal.valueOf(Double.parseDouble(queryOrderFeeVo.getTotalAmount()) + chaPrice).setScale(2, RoundingMode.HALF_UP).toString());

                    Integer feeStatus = getFeeStatus(Float.parseFloat(queryOrderFeeVo.getPaidAmount()),
                            Float.parseFloat(queryOrderFeeVo.getUnpayPrice()),
                            Float.parseFloat(queryOrderFeeVo.getDiscountPrice()),
                            Float.parseFloat(queryOrderFeeVo.getDiscountAmount()),
                            Float.parseFloat(queryOrderFeeVo.getTotalAmount()));
                    queryOrderFeeVo.setStatus(feeStatus);
                }
            }

            // 优惠后实际支付金额为0
            if (unpayPrice == 0 && discountPrice > 0) {
                log.info("<脱机出口动态二维码> 优惠后，无需缴费，车牌号：{}", plateNum);
                // Uses the local unpayPrice and discountPrice read before any camera override.
                // Example: unpaid 0 and discount 5.0 record a payment with total "5.0", paid "0.0"
                // and discount "5.0". The record is added first and then finished, and the fee
                // status in the model is not changed by this step.
                OrderPay orderPay = new OrderPay();
                orderPay.setPayStatus(1);
                orderPay.setOrderNum(queryOrderFeeVo.getOrderNum());
                orderPay.setPayWay(1);
                // A new trade number is generated on every request that reaches this branch.
                String tradeNo = CodeTools.GenerateTradeNo();
                orderPay.setTradeNo(tradeNo);
                orderPay.setPayTime(DateTools.unixTimestamp());
                orderPay.setTotalPrice(String.valueOf(unpayPrice + discountPrice));
                orderPay.setPaidPrice(String.valueOf(unpayPrice));
                orderPay.setDiscountPrice(String.valueOf(discountPrice));
                orderPay.setPayTerminal("脱机支付");
                orderPay.setPayChannel(PayChannelConstants.PARKING_EXIT);
                orderPay.setIsSync(0); //是否需要同步
                orderPayService.addOrderPay(orderPay);
                orderPayService.finishPayAndDiscount(orderPay);
                log.info("<脱机出口动态二维码> 支付完成，参数：{}", orderPay);
            }
            // The model gets the fee result after any camera-price adjustment, and the switch
            // below selects the view from its status.
            model.addAttribute("queryOrderFeeVo", queryOrderFeeVo);

            //返回支付状态  1:免费  3:已缴费
            switch (queryOrderFeeVo.getStatus()) {
                case 1://免费
                    return "h5qrcode/free";
                case 2://可缴费
                    return "h5qrcode/unpaid";
                case 3://已缴费
                    return "h5qrcode/paid";
                case 4:
                    return "h5qrcode/time_out";
                default:
                    throw new ResponseBodyException("402", "费用状态异常");
            }
        } catch (ResponseBodyException e) {
            String errCode = e.getErrCode();
            if ("402".equals(errCode)) {
                return "h5qrcode/get_cost_error";
            }
            if ("1100".equals(errCode)) {
                return "h5qrcode/pay_error";
            }
            throw e;
        }
    }

    /**
     * 免费或已缴费时生成带签名的抬杆信息
     */
    private String free2Open(Model model, String unionId, QueryOrderFeeDto queryOrderFeeDto) {
        // Copies the properties that share names with the dto into a SwitchTo. It sets the expiry
        // to now plus timeOut seconds in milliseconds as a string; for example timeOut 60 gives
        // now+60000. The signature is computed last, so any field set after that would not be
        // covered by it.
        SwitchTo switchTo = new SwitchTo();
        BeanUtils.copyProperties(queryOrderFeeDto, switchTo);
        switchTo.setExpiresTime(System.currentTimeMillis() + timeOut * 1000 + "");
        switchTo.setUnionId(unionId);
        switchTo.setSign(SignTools.sign(switchTo));
        model.addAttribute("switchTo", JsonTools.toString(switchTo));
        return "h5enterexit/free";
    }

    /**
     * Builds "parkCode=…&plateNum=…&enterTime=…&price=…&key=…" and compares its MD5encryptTool
     * digest with sign. The plate is URL-decoded first, so the digest covers the decoded plate. An
     * unsupported encoding leaves the plate segment out.
     */
    private boolean verifySign(String parkCode, Long enterTime, Long price, String plateNum, String sign, String key) {
        StringBuffer signContent = new StringBuffer();
        signContent.append("parkCode=").append(parkCode).append("&");
        try {
            signContent.append("plateNum=").append(URLDecoder.decode(plateNum, "utf-8")).append("&");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        signContent.append("enterTime=").append(enterTime).append("&");
        signContent.append("price=").append(price).append("&");
        signContent.append("key=").append(key);
        try {
            String mySign = MD5encryptTool.getMD5(signContent.toString());
            // Case-insensitive, so upper- and lower-case hex digests both match. A null sign never
            // matches, and any exception from the digest also yields false.
            if (!mySign.equalsIgnoreCase(sign)) {
                // 签名验证失败
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 重新判断订单支付状态
     *
     * @param paidAmount 已缴费
     * @param unPayPrice 应缴费
     * @param discountPrice 已优惠
     * @param discountAmount 优惠减免
     * @param totalAmount 总计费用
     */
    protected Integer getFeeStatus(Float paidAmount, Float unPayPrice, Float discountPrice, Float discountAmount,
                                   Float totalAmount) {
        log.info("重新判断费用状态参数：{}，{}，{}，{}，{}", paidAmount, unPayPrice, discountPrice, discountAmount, totalAmount);

        // The order of checks decides the result. Total 0 gives 1, and a discount amount equal to
        // the total gives 3. Example: paid 0, discount 0, unpaid 10 gives 2; paid 5, unpaid 5
        // gives 4; paid 10, unpaid 0 gives 3.
        if (totalAmount == 0.0F) {
            // 合计0 免费
            return 1;
        }
        if (discountAmount.equals(totalAmount)) {
            // 优惠减免=合计  已缴费
            return 3;
        }
        // The discountPrice alternative also gives 2 with nothing unpaid. Example: unpaid 0,
        // discountPrice 10, total 10, paid 0 and discountAmount 0 returns 2.
        if ((unPayPrice > 0 || discountPrice >= totalAmount) && (paidAmount == 0.00 && discountAmount == 0.00)) {
            // 未优惠减免
            // 未查到支付记录
            return 2;
        } else if (unPayPrice == 0.00 && paidAmount > 0) {
            // 已缴费且无待缴金额
            return 3;
        } else if (unPayPrice > 0 && (paidAmount > 0 || discountAmount > 0)) {
            // 已缴费或已优惠减免，仍有待缴金额
            return 4;
        } else if (unPayPrice > 0) {
            return 2;
        }
        // Fallback for combinations the branches above miss. Example: unpaid 0, paid 0,
        // discountAmount 3 and total 10 returns 1.
        return 1;
    }
}
