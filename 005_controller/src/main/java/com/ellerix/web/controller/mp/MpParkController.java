/*
 * Handles the WeChat official-account parking payment flow under /mp/park, from finding where a
 * user's car is parked to placing the payment order. For a car inside a car park, each endpoint
 * finds the in-park order through OrderService, loads the Park by the order's park id, builds a
 * QueryOrderFeeDto, and hands it to FeePayService to price the stay and, for /pay, to place the
 * payment order. The on-street path (/pay/ps) works differently: it reads each order from
 * RmpsService, checks they belong to one park, sums their prices and calls the payment center
 * directly through doUnifiedOrder. /success returns the time until which the car may leave for
 * free after paying, and can verify a CCB-signed callback first. The controller holds no request
 * state; its fields are injected services, fixed constants and the PID and URL settings.
 */
package com.ellerix.web.controller.mp;

import CCBSign.RSASig;

import com.google.common.collect.Lists;
import com.google.gson.internal.LinkedTreeMap;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.UserService;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.commonbase.CodeTools;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.ToolsUtil;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.paycenter.api.IAuthorizationService;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.web.common.constants.PayChannelConstants;
import com.ellerix.web.common.constants.PayWayContants;
import com.ellerix.web.common.enumeration.NoplateRecordType;
import com.ellerix.web.common.utils.PriceTools;
import com.ellerix.web.controller.BaseController;
import com.ellerix.web.domain.QueryOrderFeeDto;
import com.ellerix.web.domain.QueryOrderFeeVo;
import com.ellerix.web.domain.UnifiedOrderVo;
import com.ellerix.web.domain.response.MpParkPayResponse;
import com.ellerix.web.domain.response.MpQueryOrderFeeResponse;
import com.ellerix.web.domain.vo.InParkVo;
import com.ellerix.web.service.FeePayService;
import com.ellerix.web.service.RmpsService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p><code>MpParkController</code></p>
 * 微信停车缴费接口
 */

@RestController
@RequestMapping("/mp/park")
@Api(value = "Server-API", tags = "停车缴费")
public class MpParkController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(MpParkController.class);

    private static final String ORDERID = "ORDERID";
    /**
     * Query parameter in the bank's callback that carries the park code; verifySign and success
     * both read it.
     */
    private static final String REMARK2 = "REMARK2";
    private static final String SIGN = "SIGN";
    /**
     * Trade-type strings sent to the payment center as selectTradeType; psPay picks one by
     * matching the park group's configured pay type.
     */
    public final static String WXJSAPI = "WX-JSAPI";
    public final static String ALIJSAPI = "ALI-JSAPI";
    public final static String CCB_PAY = "CCB-QRCODE";
    public final static String ABC_PAY = "ABC-QRCODE";
    public final static String PARKING_PAY = "PARKING-QRCODE";
    public final static String YZ_PAY = "YZ-JSAPI";
    public final static String GS_PAY = "GANSU-JSAPI";
    @Autowired
    private ParkService parkService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private FeePayService feePayService;
    @Autowired
    private IAuthorizationService authorizationService;
    @Autowired
    private UserService userService;
    @Autowired
    private RmpsService rmpsService;
    @Autowired
    private IPayCenterService payCenterService;

    /**
     * 获取当前用户绑定的在场车牌及所在停车场
     */
    @ApiOperation("获取绑定车牌的在场车牌")
    @RequestMapping(value = "/inpark", method = RequestMethod.GET)
    public ObjectResponse getPlateNum(HttpServletRequest request) {
        // Resolves the logged-in WeChat user from the request; its id selects the bound plates.
        MpUser mpCurrentUser = getMpCurrentUser(request);
        // 微信用户绑定车牌
        ObjectResponse<List<String>> response = userService.getMpUserBindPlateNum(mpCurrentUser.getId());
        // A failed binding lookup is returned to the client unchanged.
        if (!ResultTools.isSuccess(response)) {
            return response;
        }
        List<InParkVo> inParkPlateNum = Lists.newArrayList();
        // 查询在场停车场
        List<String> plateNums = response.getData();
        // Each bound plate is looked up on its own, and plates with no successful in-park order
        // are left out, so the result can be an empty list.
        plateNums.forEach(s -> {
            InParkVo inParkVo = new InParkVo();
            ObjectResponse<OrderInfo> infoResponse = orderService.findInPark(s, null);
            if (ResultTools.isSuccess(infoResponse)) {
                ObjectResponse<Park> byParkId = parkService.findByParkId(infoResponse.getData().getParkId());
                if (!ResultTools.isSuccess(byParkId) || byParkId.getData() == null) {
                    // Returning from the lambda skips only this plate, like continue, when its
                    // park cannot be loaded.
                    return;
                }
                inParkVo.setPlateNum(s);
                inParkVo.setParkCode(byParkId.getData().getParkCode());
                inParkVo.setParkName(byParkId.getData().getParkName());
                inParkPlateNum.add(inParkVo);
            }
        });
        return ResultTools.success(inParkPlateNum);
    }

    @GetMapping("/park")
    @ApiOperation("根据场内的车牌信息获取车场编号")
    public ObjectResponse getParkCode(@RequestParam("plateNum") String plateNum) {
        // 获取订单
        ObjectResponse<OrderInfo> infoResponse = orderService.findInPark(plateNum, null);
        if (!ResultTools.isSuccess(infoResponse)) {
            return infoResponse;
        }
        // 获取车场
        ObjectResponse<Park> byParkId = parkService.findByParkId(infoResponse.getData().getParkId());
        if (!ResultTools.isSuccess(byParkId)) {
            return byParkId;
        }
        return ResultTools.success(byParkId.getData().getParkCode());
    }

    /**
     * 查询停车费用
     */
    @ApiOperation("查询停车费用")
    @RequestMapping(value = "/queyFeeA53AC", method = RequestMethod.GET)
    public ObjectResponse fee(@RequestParam("plateNum") String plateNum, HttpServletRequest request) {

        MpUser mpCurrentUser = getMpCurrentUser(request);

        // 获取订单
        ObjectResponse<OrderInfo> infoResponse = orderService.findInPark(plateNum, null);
        if (!ResultTools.isSuccess(infoResponse)) {
            return infoResponse;
        }
        OrderInfo orderInfo = infoResponse.getData();
        // 获取车场
        ObjectResponse<Park> parkResponse = parkService.findByParkId(orderInfo.getParkId());
        if (!ResultTools.isSuccess(parkResponse)) {
            return parkResponse;
        }
        Park park = parkResponse.getData();
        // Channel, terminal and vehicle type are fixed for this entry point: WeChat pay,
        // official-account channel, plated vehicle.
        QueryOrderFeeDto queryOrderFeeDto = new QueryOrderFeeDto();
        queryOrderFeeDto.setParkCode(park.getParkCode());
        queryOrderFeeDto.setPlateNum(plateNum);
        queryOrderFeeDto.setPayWay(PayWayContants.WECHAT);
        // The client address from getRemoteHost is forwarded as the payment's spbill create IP.
        String remoteHost = request.getRemoteHost();
        queryOrderFeeDto.setSpbillCreateIp(remoteHost);
        queryOrderFeeDto.setType(NoplateRecordType.有牌车.getType());
        queryOrderFeeDto.setPayChannel(PayChannelConstants.MP_PAY);
        queryOrderFeeDto.setPayTerminal("公众号支付");
        queryOrderFeeDto.setMpUserId(Objects.isNull(mpCurrentUser) ? null : mpCurrentUser.getId());

        // 查询费用
        QueryOrderFeeVo queryOrderFeeVo = feePayService.queryFeePrePay(queryOrderFeeDto);
        MpQueryOrderFeeResponse response = getMpQueryOrderFeeResponse(plateNum, park, queryOrderFeeVo);
        return ResultTools.success(response);
    }

    /**
     * 请求微信拉起支付
     */
    @ApiOperation("请求下单")
    @RequestMapping(value = "/pay", method = RequestMethod.GET)
    public ObjectResponse pay(@RequestParam("plateNum") String plateNum
            , @RequestParam(value = "code", required = false) String code
            , @RequestParam(value = "openid", required = false) String openid
            , @RequestParam(value = "retUrl", required = false) String retUrl
            , HttpServletRequest request) {

        // 当前用户信息
        MpUser mpCurrentUser = getMpCurrentUser(request);
        // 获取订单
        ObjectResponse<OrderInfo> infoResponse = orderService.findInPark(plateNum, null);
        if (!ResultTools.isSuccess(infoResponse)) {
            return infoResponse;
        }
        OrderInfo orderInfo = infoResponse.getData();
        // 获取车场
        ObjectResponse<Park> parkResponse = parkService.findByParkId(orderInfo.getParkId());
        if (!ResultTools.isSuccess(parkResponse)) {
            return parkResponse;
        }
        Park park = parkResponse.getData();
        // 填充参数
        QueryOrderFeeDto queryOrderFeeDto = new QueryOrderFeeDto();
        queryOrderFeeDto.setParkCode(park.getParkCode());
        queryOrderFeeDto.setPlateNum(plateNum);
        queryOrderFeeDto.setPayWay(PayWayContants.WECHAT);
        // An explicit openid wins; otherwise the OAuth code is exchanged for an openid scoped to
        // this park's code, and a failed exchange is returned as-is.
        if (StringUtils.isNotEmpty(openid)) {
            queryOrderFeeDto.setOpenId(openid);
        } else {
            // 根据用户入场的停车场
            ObjectResponse<String> wxOpenId = authorizationService.getWxOpenId(code, park.getParkCode());
            if (!ResultTools.isSuccess(wxOpenId)) {
                return wxOpenId;
            }
            queryOrderFeeDto.setOpenId(wxOpenId.getData());
        }

        String remoteHost = request.getRemoteHost();
        queryOrderFeeDto.setSpbillCreateIp(remoteHost);
        queryOrderFeeDto.setType(NoplateRecordType.有牌车.getType());
        queryOrderFeeDto.setPayChannel(PayChannelConstants.MP_PAY);
        queryOrderFeeDto.setPayTerminal("公众号支付");
        queryOrderFeeDto.setMpUserId(Objects.isNull(mpCurrentUser) ? null : mpCurrentUser.getId());
        // 查询费用
        QueryOrderFeeVo queryOrderFeeVo = feePayService.queryFeePrePay(queryOrderFeeDto);
        // 调用支付中心统一下单
        UnifiedOrderResponse unifiedOrderResponse = feePayService.prePay(queryOrderFeeDto, queryOrderFeeVo);

        MpParkPayResponse mpParkPayResponse = new MpParkPayResponse();
        mpParkPayResponse.setPayInfo(unifiedOrderResponse.getPayInfo());
        // The trade number comes from the fee query, so the client can match later calls to this
        // payment.
        mpParkPayResponse.setTradeNo(queryOrderFeeVo.getTradeNo());
        return ResultTools.success(mpParkPayResponse);
    }

    /**
     * Pays one or more on-street orders, given as comma-separated order numbers, in a single
     * WeChat trade.
     */
    @ApiOperation("路内请求下单")
    @RequestMapping(value = "/pay/ps", method = RequestMethod.GET)
    public ObjectResponse psPay(@RequestParam("orderNums") String orderNums
            , String code
            , @RequestParam("openid") String openid
            , HttpServletRequest request) {

        // Running total kept as a double but rounded half-up to 2 decimals after each addition;
        // for prices "3.50" and "2.25" it goes 0 → 3.5 → 5.75.
        double totalPrice = 0; // 总停车费用
        String parkCode = null;
        String plateNums = "";
        // When this check fails the loop is skipped, leaving parkCode null and the total at 0.
        if (ToolsUtil.isNotNull(orderNums)) {
            String[] orderNumArr = orderNums.split(",");
            for (String orderNum : orderNumArr) {
                ObjectResponse objectResponse = rmpsService.orderDetail(orderNum);
                if (!ResultTools.isSuccess(objectResponse)) {
                    log.info("订单号查询失败，orderNum：{}", orderNum);
                    // Any order that cannot be read aborts the whole payment with code 402.
                    return ResponseUtils.returnErrorResponse("402");
                }
                // Order data arrives as a Gson LinkedTreeMap, so fields are read by key and cast
                // to String.
                LinkedTreeMap map = (LinkedTreeMap) objectResponse.getData();
                String price = (String) map.get("totalPrice");
                // 一次支付的订单须属于同一停车场
                if (parkCode != null && !parkCode.equals(map.get("parkCode"))) {
                    return ResponseUtils.returnErrorResponse("402", "订单不属于同一停车场，请分别支付");
                }
                totalPrice = new BigDecimal(totalPrice).add(new BigDecimal(price)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                parkCode = (String) map.get("parkCode");
                // Plates are joined with no separator, e.g. "A1" and "B2" give "A1B2", and this
                // becomes the order's scene info.
                plateNums = plateNums + map.get("plateNum");
            }
        }

        // 填充参数
        UnifiedOrderVo unifiedOrderVo = new UnifiedOrderVo();
        unifiedOrderVo.setParkCode(parkCode);
        unifiedOrderVo.setPlateNum(plateNums);
        unifiedOrderVo.setPayWay(PayWayContants.WECHAT);
        // Same openid rule as pay, except the code exchange uses the park code taken from the
        // orders.
        if (StringUtils.isNotEmpty(openid)) {
            unifiedOrderVo.setOpenId(openid);
        } else {
            // 根据用户入场的停车场
            ObjectResponse<String> wxOpenId = authorizationService.getWxOpenId(code, parkCode);
            if (!ResultTools.isSuccess(wxOpenId)) {
                return wxOpenId;
            }
            unifiedOrderVo.setOpenId(wxOpenId.getData());
        }

        String remoteHost = request.getRemoteHost();
        unifiedOrderVo.setSpbillCreateIp(remoteHost);

        // 自主选择
        ObjectResponse<String> response = parkService.selectGroupPayType(parkCode);
        if (ResultTools.isSuccess(response) && StringUtils.isNotBlank(response.getData())) {
            if (PlatformPayType.WX_ALI_PAY.getCode().equals(response.getData())) {
                unifiedOrderVo.setSelectTradeType(WXJSAPI);
            }
            if (PlatformPayType.CCB_PAY.getCode().equals(response.getData())) {
                unifiedOrderVo.setSelectTradeType(CCB_PAY);
            }
            if (PlatformPayType.ABC_PAY.getCode().equals(response.getData())) {
                unifiedOrderVo.setSelectTradeType(ABC_PAY);
            }
            if (PlatformPayType.YZ_PAY.getCode().equals(response.getData())) {
                unifiedOrderVo.setSelectTradeType(YZ_PAY);
            }
            if (PlatformPayType.PARKING_PAY.getCode().equals(response.getData())) {
                unifiedOrderVo.setSelectTradeType(PARKING_PAY);
            }
        }

        // The raw comma-separated list is passed on, and doUnifiedOrder splits it into an array.
        unifiedOrderVo.setOrderNum(orderNums);
        unifiedOrderVo.setUnpayPrice(String.valueOf(totalPrice));
        // Unlike pay, the trade number is generated here, because no fee query runs for on-street
        // orders.
        String tradeNo = CodeTools.GenerateTradeNo();
        unifiedOrderVo.setTradeNo(tradeNo);
        // Failures arrive as a ResponseBodyException thrown by doUnifiedOrder, not as an error
        // response.
        UnifiedOrderResponse unifiedOrderResponse = doUnifiedOrder(unifiedOrderVo);

        MpParkPayResponse mpParkPayResponse = new MpParkPayResponse();
        mpParkPayResponse.setPayInfo(unifiedOrderResponse.getPayInfo());
        mpParkPayResponse.setTradeNo(tradeNo);
        return ResultTools.success(mpParkPayResponse);
    }

    /**
     * Returns the time until which the car may leave for free after payment: now plus the park's
     * free minutes.
     */
    @ApiOperation("返回结果")
    @RequestMapping(value = "/success", method = RequestMethod.GET)
    public ObjectResponse success(@RequestParam("parkCode") String parkCode
            , @RequestParam("tradeNo") String tradeNo
            , HttpServletRequest request) {
        //   若为空用原逻辑
        if (StringUtils.isNotBlank(parkCode)) {
            // 通过查询车场配置查询停车场免费离场时间
            ObjectResponse<Long> freeByParkCode;
            Long freeTime;
            // Any failure while reading the free time falls back to the current time, which means
            // no free window.
            try {
                freeByParkCode = parkService.getFreeByParkCode(parkCode);
                ResponseUtils.notError(freeByParkCode);
                freeTime = freeByParkCode.getData();
                if (freeTime == null) {
                    freeTime = 0L;
                }
                // Example: a free time of 15 gives now plus 15 minutes; a null free time counts as
                // 0 and gives now.
                Date timeoutTime = DateUtils.addMinutes(new Date(), freeTime.intValue());
                return ResultTools.success(timeoutTime);
            } catch (Exception e) {
                return ResultTools.success(new Date());
            }
        }
        //判断是否是建设银行过来的
        if (verifySign(request)) {
            log.info("<建设银行同步通知> 请求参数：{}", request.getQueryString());
            //验签取REMARK2
            String parkCodeCcb = request.getParameter(REMARK2);
            // 通过查询车场配置查询停车场免费离场时间
            ObjectResponse<Long> freeByParkCode;
            Long freeTime;
            freeByParkCode = parkService.getFreeByParkCode(parkCodeCcb);
            ResponseUtils.notError(freeByParkCode);
            freeTime = freeByParkCode.getData();
            if (freeTime == null) {
                freeTime = 0L;
            }
            Date timeoutTime = DateUtils.addMinutes(new Date(), freeTime.intValue());
            return ResultTools.success(timeoutTime);
        }
        // Neither a park code nor a valid signature: the current time is returned.
        return ResultTools.success(new Date());
    }


    /**
     * Checks a bank return query string signed with RSA using the public key stored for the park
     * in REMARK2.
     */
    private Boolean verifySign(HttpServletRequest request) {
        String queryString = request.getQueryString();
        if (queryString == null) {
            return Boolean.FALSE;
        }
        // Splits at the signature marker; for "A=1&REMARK2=P&SIGN=xyz", split[0] is
        // "A=1&REMARK2=P" and split[1] is "xyz".
        String[] split = queryString.split("&SIGN=");
        // 无签名参数时不是建设银行的通知
        if (split.length < 2) {
            return Boolean.FALSE;
        }
        String parkCode = request.getParameter(REMARK2);
        //从码商获取公钥串
        ObjectResponse<String> ccbPubKey = authorizationService.getCcbPubKey(parkCode);
        if (ResultTools.isSuccess(ccbPubKey)) {
            //验签
            RSASig rsaSig = new RSASig();
            rsaSig.setPublicKey(ccbPubKey.getData());
            // Passes the text after the marker and the signed text before it to the verifier.
            return rsaSig.verifySigature(split[1], split[0]);
        }
        // Returns FALSE when no key can be fetched.
        return Boolean.FALSE;
    }

    /**
     * 构建返回信息
     */
    private MpQueryOrderFeeResponse getMpQueryOrderFeeResponse(String plateNum, Park park,
                                                               QueryOrderFeeVo queryOrderFeeVo) {
        // Park code and name come from the Park entity; every fee, time and status field is copied
        // from the fee query result.
        MpQueryOrderFeeResponse response = new MpQueryOrderFeeResponse();
        response.setStatus(queryOrderFeeVo.getStatus());
        response.setParkCode(park.getParkCode());
        response.setSelectTradeType(queryOrderFeeVo.getSelectTradeType());
        response.setParkName(park.getParkName());
        response.setPlateNum(plateNum);
        response.setEnterTime(queryOrderFeeVo.getEnterTime());
        response.setParkTime(queryOrderFeeVo.getParkTime());
        response.setTotalAmount(queryOrderFeeVo.getTotalAmount());
        response.setPaidAmount(queryOrderFeeVo.getPaidAmount());
        response.setDiscountAmount(queryOrderFeeVo.getDiscountAmount());
        response.setDiscountPrice(queryOrderFeeVo.getDiscountPrice());
        response.setFreeDate(queryOrderFeeVo.getFreeDate());
        response.setFreeTime(queryOrderFeeVo.getFreeTime());
        response.setUnpayPrice(queryOrderFeeVo.getUnpayPrice());
        response.setPayTime(queryOrderFeeVo.getPayTime());
        response.setTimeOutLength(queryOrderFeeVo.getTimeOutLength());
        return response;
    }

    /**
     * Fixed caller id that doUnifiedOrder sends as the payment center pid.
     */
    private String PID = "rmps";

    @Value("${web.rmps.url}")
    private String URL;

    /**
     * Builds a UnifiedOrderRequest from the on-street order data and sends it to the payment
     * center. Returns the response data on code 200; otherwise it throws.
     */
    public UnifiedOrderResponse doUnifiedOrder(UnifiedOrderVo unifiedOrderVo) {
        UnifiedOrderRequest unifiedOrderRequest = new UnifiedOrderRequest();
        unifiedOrderRequest.setPid(PID);
        unifiedOrderRequest.setParkCode(unifiedOrderVo.getParkCode());
        unifiedOrderRequest.setTradeNo(unifiedOrderVo.getTradeNo());
        unifiedOrderRequest.setProductInfo("停车费用");
        unifiedOrderRequest.setSceneInfo(unifiedOrderVo.getPlateNum());
        // The price is held as a yuan string such as "5.75" and converted with
        // PriceTools.yuanToCent before sending.
        unifiedOrderRequest.setPrice(PriceTools.yuanToCent(unifiedOrderVo.getUnpayPrice()));
        unifiedOrderRequest.setSpbillCreateIp(unifiedOrderVo.getSpbillCreateIp());
        String orderNums = unifiedOrderVo.getOrderNum();
        Map<String, Object> map = new HashMap<>();
        // The order numbers are split, so "A,B" is sent as a two-element array under orderNums in
        // the extra-info JSON.
        map.put("orderNums", orderNums.split(","));
        unifiedOrderRequest.setExtraInfo(DataChangeTools.bean2gson(map));
        // 指定使用3方具体支付方式
        unifiedOrderRequest.setSelectTradeType(unifiedOrderVo.getSelectTradeType());

        // Only the identity for the chosen pay way is set: openid for WeChat, user id for Alipay,
        // neither for any other way.
        if (PayWayContants.WECHAT.equals(unifiedOrderVo.getPayWay())) {
            unifiedOrderRequest.setOpenId(unifiedOrderVo.getOpenId());
        } else if (PayWayContants.ALIPAY.equals(unifiedOrderVo.getPayWay())) {
            unifiedOrderRequest.setUserId(unifiedOrderVo.getUserId());
        }

        ObjectResponse<UnifiedOrderResponse> unifiedOrderResponseObjectResponse = payCenterService.doUnifiedOrder(unifiedOrderRequest);
        log.info("<路内公众号支付>调用支付中心统一下单,参数=[{}],响应=[{}]", unifiedOrderRequest, JsonTools.toString(unifiedOrderResponseObjectResponse));
        // A null response and any code other than 200 or 2006 both end as error 1100.
        if (unifiedOrderResponseObjectResponse != null && "200".equals(unifiedOrderResponseObjectResponse.getCode())) {
            return unifiedOrderResponseObjectResponse.getData();
        } else if (unifiedOrderResponseObjectResponse != null && "2006".equals(unifiedOrderResponseObjectResponse.getCode())) {
            // Code 2006 keeps its own code and the message CodeConstants maps to it.
            throw new ResponseBodyException("2006", CodeConstants.getName("2006"));
        } else {
            // 调用统一下单失败
            throw new ResponseBodyException("1100", "下单失败");
        }
    }
}
