/*
 * Prices a parking stay or a month-card renewal, records a pending payment, and places a unified
 * order with the pay center. For parking fees, queryFeeSaveOrderPay fetches the fee, wraps it and
 * saves an OrderPay when something is unpaid. queryFeePrePay then builds a signed link string from
 * it, while prePay sends the order straight to the pay center through doUnifiedOrder. For month
 * cards, monthPrePay saves a MonthOrder first and then places the order with its trade number.
 * Every path maps the park's group pay type from parkService.selectGroupPayType to a trade type or
 * pay aisle, and payResult forwards pay-center notifications to notifyService.
 */
package com.ellerix.web.service.impl;

import com.ellerix.cloudcenter.api.MonthCarService;
import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.api.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.monthcar.MonthOrder;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.commonbase.CodeTools;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.ToolsUtil;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.PayAisleEnum;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.web.api.INotifyService;
import com.ellerix.web.common.constants.PayChannelConstants;
import com.ellerix.web.common.constants.PayWayContants;
import com.ellerix.web.common.utils.PriceTools;
import com.ellerix.web.domain.PayTo;
import com.ellerix.web.domain.QueryOrderFeeDto;
import com.ellerix.web.domain.QueryOrderFeeVo;
import com.ellerix.web.domain.UnifiedOrderVo;
import com.ellerix.web.domain.request.Notification4PayRequest;
import com.ellerix.web.domain.response.MpMonthPayResponse;
import com.ellerix.web.domain.vo.MpMonthPayVo;
import com.ellerix.web.service.FeePayService;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Spring service whose only fields are injected collaborators, the configured pid and constants,
 * so calls share no mutable state.
 */
@Service
public class FeePayServiceImpl implements FeePayService {

    private static final Logger log = LoggerFactory.getLogger(FeePayServiceImpl.class);

    /**
     * Trade-type strings sent as selectTradeType; they are picked from the park's group pay type
     * in generateUnifiedOrderVo and in the month-card prePay, and those two mappings must be kept
     * in step.
     */
    public static final String WXJSAPI = "WX-JSAPI";
    public static final String ALIJSAPI = "ALI-JSAPI";
    public static final String CCB_PAY = "CCB-QRCODE";
    public static final String FJ_PAY = "FJ-QRCODE";
    public static final String ABC_PAY = "ABC-QRCODE";
    public static final String PARKING_PAY="PARKING-QRCODE";
    public static final String YZ_PAY = "YZ-JSAPI";
    public static final String GS_PAY = "GANSU-JSAPI";


    /**
     * Sent as pid on every UnifiedOrderRequest built here, for month renewals and parking fees
     * alike.
     */
    @Value("${web.paycenter.pid}")
    private String payCenterPid;

    @Autowired
    private OrderPayService orderPayService;

    @Autowired
    private QueryOrderFeeService queryOrderFeeService;

    @Autowired
    private IPayCenterService payCenterService;

    @Autowired
    private ParkService parkService;

    @Autowired
    private MonthCarService monthCarService;

    @Autowired
    private INotifyService notifyService;

    /**
     * Product description for parking-fee orders built in doUnifiedOrder.
     */
    public final static String PRODUCT_INFO = "停车费用";

    /**
     * Product description for month-card renewal orders built in the month prePay.
     */
    public final static String PRODUCT_INFO_MONTHCAR = "月卡续租";
    @Override
    public QueryOrderFeeVo queryFeePrePay(QueryOrderFeeDto queryOrderFeeDto) {
        // 1、查询费用并保存交易记录
        QueryOrderFeeVo queryOrderFeeVo = queryFeeSaveOrderPay(queryOrderFeeDto);
        // An unpaid amount of zero or less means there is nothing to charge; queryFeeSaveOrderPay
        // has then skipped saving a record, so the result goes back with no trade number and no
        // link.
        if(ToolsUtil.parseDouble(queryOrderFeeVo.getUnpayPrice())<=0){
            return queryOrderFeeVo;
        }
        // 2、生成支付链接
        UnifiedOrderVo unifiedOrderVo = generateUnifiedOrderVo(queryOrderFeeDto, queryOrderFeeVo);
        // The sign is set after generateUnifiedOrderVo has filled every field, trade type
        // included, and before the link string is built from the object.
        unifiedOrderVo.setSign();
        queryOrderFeeVo.setUnifiedOrderVoLinkStr(unifiedOrderVo.createLinkStr());
        // Copied out so the caller knows which payment channel the link string is meant for.
        queryOrderFeeVo.setSelectTradeType(unifiedOrderVo.getSelectTradeType());
        return queryOrderFeeVo;
    }

    /**
     * Copies the caller's identity and choices (park, IP, openId, userId, pay way, channel, type)
     * from the dto and the fee data (trade number, unpaid price, plate, order number, enter time,
     * return URL) from the vo, then chooses the trade type from the park's group pay type.
     */
    private UnifiedOrderVo generateUnifiedOrderVo(QueryOrderFeeDto queryOrderFeeDto, QueryOrderFeeVo queryOrderFeeVo) {
        UnifiedOrderVo unifiedOrderVo = new UnifiedOrderVo();
        unifiedOrderVo.setParkCode(queryOrderFeeDto.getParkCode());
        unifiedOrderVo.setTradeNo(queryOrderFeeVo.getTradeNo());
        unifiedOrderVo.setUnpayPrice(queryOrderFeeVo.getUnpayPrice());
        unifiedOrderVo.setSpbillCreateIp(queryOrderFeeDto.getSpbillCreateIp());
        unifiedOrderVo.setPlateNum(queryOrderFeeVo.getPlateNum());
        unifiedOrderVo.setOpenId(queryOrderFeeDto.getOpenId());
        unifiedOrderVo.setUserId(queryOrderFeeDto.getUserId());
        unifiedOrderVo.setPayWay(queryOrderFeeDto.getPayWay());
        unifiedOrderVo.setOrderNum(queryOrderFeeVo.getOrderNum());
        unifiedOrderVo.setChannelId(queryOrderFeeDto.getChannelId());
        // Turns the enter time from a Date back into epoch seconds, e.g. 1,700,000,000,000 ms
        // becomes 1,700,000,000; a non-null enter time is needed, and wrapperQueryOrderFeeVo sets
        // one only when the fee response carried it.
        unifiedOrderVo.setEnterTime(queryOrderFeeVo.getEnterTime().getTime() / 1000);
        unifiedOrderVo.setRetUrl(queryOrderFeeVo.getRetUrl());
        unifiedOrderVo.setType(queryOrderFeeDto.getType());

        //判断是否开通微信、支付宝、建行
        ObjectResponse<String> response = parkService.selectGroupPayType(unifiedOrderVo.getParkCode());
        // The lookup must succeed with a non-blank code; otherwise error 2006 is thrown before any
        // trade type is set, so no order can be placed for that park.
        if (ResultTools.isSuccess(response) && StringUtils.isNotBlank(response.getData())) {
            // For the combined code the trade type follows the user's pay way; a pay way that is
            // neither WeChat nor Alipay leaves selectTradeType unset.
            if (PlatformPayType.WX_ALI_PAY.getCode().equals(response.getData())) {
                if (PayWayContants.WECHAT.equals(unifiedOrderVo.getPayWay())) {
                    unifiedOrderVo.setSelectTradeType(WXJSAPI);
                    unifiedOrderVo.setOpenId(unifiedOrderVo.getOpenId());
                } else if (PayWayContants.ALIPAY.equals(unifiedOrderVo.getPayWay())) {
                    unifiedOrderVo.setSelectTradeType(ALIJSAPI);
                    unifiedOrderVo.setUserId(unifiedOrderVo.getUserId());
                }
            }
            // Each check compares the same code to one platform value; these three set one trade
            // type whatever the pay way.
            if (PlatformPayType.CCB_PAY.getCode().equals(response.getData())) {
                unifiedOrderVo.setSelectTradeType(CCB_PAY);
            }
            if(PlatformPayType.FJ_PAY.getCode().equals(response.getData())){
                unifiedOrderVo.setSelectTradeType(FJ_PAY);
            }
		    if (PlatformPayType.ABC_PAY.getCode().equals(response.getData())){
                unifiedOrderVo.setSelectTradeType(ABC_PAY);
            }
            // This code and the two after it give the same trade type for WeChat and for Alipay,
            // and set nothing for any other pay way.
            if(PlatformPayType.YZ_PAY.getCode().equals(response.getData())){
                if (PayWayContants.WECHAT.equals(unifiedOrderVo.getPayWay())) {
                    unifiedOrderVo.setSelectTradeType(YZ_PAY);
                    unifiedOrderVo.setOpenId(unifiedOrderVo.getOpenId());
                }
                else if(PayWayContants.ALIPAY.equals(unifiedOrderVo.getPayWay())){
                    unifiedOrderVo.setSelectTradeType(YZ_PAY);
                    unifiedOrderVo.setUserId(unifiedOrderVo.getUserId());
                }
            }
            if(PlatformPayType.GS_PAY.getCode().equals(response.getData())){
                if (PayWayContants.WECHAT.equals(unifiedOrderVo.getPayWay())) {
                    unifiedOrderVo.setSelectTradeType(GS_PAY);
                    unifiedOrderVo.setOpenId(unifiedOrderVo.getOpenId());
                }
                else if(PayWayContants.ALIPAY.equals(unifiedOrderVo.getPayWay())){
                    unifiedOrderVo.setSelectTradeType(GS_PAY);
                    unifiedOrderVo.setUserId(unifiedOrderVo.getUserId());
                }
            }
            if(PlatformPayType.PARKING_PAY.getCode().equals(response.getData())){
                if (PayWayContants.WECHAT.equals(unifiedOrderVo.getPayWay())) {
                    unifiedOrderVo.setSelectTradeType(PARKING_PAY);
                    unifiedOrderVo.setOpenId(unifiedOrderVo.getOpenId());
                }
                else if(PayWayContants.ALIPAY.equals(unifiedOrderVo.getPayWay())){
                    unifiedOrderVo.setSelectTradeType(PARKING_PAY);
                    unifiedOrderVo.setUserId(unifiedOrderVo.getUserId());
                }
            }
        } else {
            throw new ResponseBodyException("2006",CodeConstants.getName("2006"));
        }
        return unifiedOrderVo;
    }

    /**
     * The month order is saved before the pay center is called, so its trade number already exists
     * in storage when the order is placed.
     */
    @Override
    public MpMonthPayResponse monthPrePay(MpUser mpUser, MpMonthPayVo monthPayVo) {

        MonthOrder monthOrder = this.saveMonthOrder(mpUser,monthPayVo);
        return this.prePay(monthOrder,monthPayVo);

    }
    /**
     * Builds the pay-center request for a month renewal from the saved order's trade number and
     * the caller's renewal details, picks the trade type, places the order and turns the reply
     * into the response for the mini program.
     */
    private MpMonthPayResponse prePay(MonthOrder monthOrder,MpMonthPayVo monthPayVo) {
        UnifiedOrderRequest unifiedOrderRequest = new UnifiedOrderRequest();
        unifiedOrderRequest.setPid(payCenterPid);
        unifiedOrderRequest.setParkCode(monthPayVo.getParkCode());
        unifiedOrderRequest.setTradeNo(monthOrder.getTradeNo());
        unifiedOrderRequest.setProductInfo(PRODUCT_INFO_MONTHCAR);
        // Price comes from the request's total price, passed as a string through
        // PriceTools.yuanToCent; saveMonthOrder stored the same total on the order.
        unifiedOrderRequest.setPrice(PriceTools.yuanToCent(monthPayVo.getTotalPrice().toString()));
        unifiedOrderRequest.setSpbillCreateIp(monthPayVo.getSpbillCreateIp());
        PayTo payTo = new PayTo();
        payTo.setParkCode(monthPayVo.getParkCode());
        payTo.setMonthInfoId(monthPayVo.getMonthId());
        payTo.setProductId(monthPayVo.getProductId());
        payTo.setStartTime(monthPayVo.getStartTime());
        payTo.setEndTime(monthPayVo.getEndTime());
        payTo.setProductNum(monthPayVo.getProductNum());
        // bizType 2 here and 1 in doUnifiedOrder tell the two order kinds apart inside the
        // extraInfo JSON.
        payTo.setBizType(2);
        unifiedOrderRequest.setExtraInfo(JsonTools.toString(payTo));
        //判断是否开通微信、支付宝、建行
        ObjectResponse<String> response = parkService.selectGroupPayType(monthPayVo.getParkCode());
        if (ResultTools.isSuccess(response) && StringUtils.isNotBlank(response.getData())) {
            // Unlike generateUnifiedOrderVo, this mapping ignores the pay way: the combined code
            // always gives WXJSAPI with the openId, and YZ, GS and PARKING also send only the
            // openId.
            if (PlatformPayType.WX_ALI_PAY.getCode().equals(response.getData())) {
                unifiedOrderRequest.setSelectTradeType(WXJSAPI);
                unifiedOrderRequest.setOpenId(monthPayVo.getOpenId());
            }
            if (PlatformPayType.CCB_PAY.getCode().equals(response.getData())) {
                unifiedOrderRequest.setSelectTradeType(CCB_PAY);
            }
            if(PlatformPayType.FJ_PAY.getCode().equals(response.getData())){
                unifiedOrderRequest.setSelectTradeType(FJ_PAY);
            }
		    if (PlatformPayType.ABC_PAY.getCode().equals(response.getData())) {
                unifiedOrderRequest.setSelectTradeType(ABC_PAY);
            }
            if(PlatformPayType.YZ_PAY.getCode().equals(response.getData())){
                unifiedOrderRequest.setSelectTradeType(YZ_PAY);
                unifiedOrderRequest.setOpenId(monthPayVo.getOpenId());
            }
            if(PlatformPayType.GS_PAY.getCode().equals(response.getData())){
                unifiedOrderRequest.setSelectTradeType(GS_PAY);
                unifiedOrderRequest.setOpenId(monthPayVo.getOpenId());
            }
            if(PlatformPayType.PARKING_PAY.getCode().equals(response.getData())){
                unifiedOrderRequest.setSelectTradeType(PARKING_PAY);
                unifiedOrderRequest.setOpenId(monthPayVo.getOpenId());
            }
        } else {
            throw new ResponseBodyException("2006",CodeConstants.getName("2006"));
        }
        //调用支付中心进行下单
        ObjectResponse<UnifiedOrderResponse> orderResponse = payCenterService.doUnifiedOrder(unifiedOrderRequest);
        log.info("<月卡续租>调用支付中心统一下单,参数=[{}],响应=[{}]", unifiedOrderRequest, JsonTools.toString(orderResponse));
        //返回支付中心的下单结果信息
        if (orderResponse != null && "200".equals(orderResponse.getCode())) {
            MpMonthPayResponse monthPayResponse = new MpMonthPayResponse();
            monthPayResponse.setPayInfo(orderResponse.getData().getPayInfo());
            monthPayResponse.setParkCode(unifiedOrderRequest.getParkCode());
            monthPayResponse.setTradeNo(unifiedOrderRequest.getTradeNo());
            monthPayResponse.setSelectTradeType(unifiedOrderRequest.getSelectTradeType());
            return monthPayResponse;
        } else if (orderResponse != null && "2006".equals(orderResponse.getCode())) {
            throw new ResponseBodyException("2006", CodeConstants.getName("2006"));
        } else {
            throw new ResponseBodyException("1100", "下单失败");
        }
    }


    /**
     * Creates and stores a pending month order tied to the park and the mini-program user, with
     * freshly generated order and trade numbers.
     */
    private MonthOrder saveMonthOrder(MpUser mpUser, MpMonthPayVo monthPayVo) {
        ObjectResponse<Park> byParkCode = parkService.findByParkCode(monthPayVo.getParkCode());
        MonthOrder monthOrder = new MonthOrder();
        // The park lookup's data is read without a success check, and Math.toIntExact throws
        // ArithmeticException for an id outside int range.
        monthOrder.setParkId(Math.toIntExact(byParkCode.getData().getId()));
        monthOrder.setOrderNum(CodeTools.GenerateOrderNum());
        monthOrder.setTradeNo(CodeTools.GenerateTradeNo());
        // Both kinds of new record made in this class, month orders and OrderPay rows, start at
        // pay status 1.
        monthOrder.setPayStatus(1);
        // Order time is stored as epoch seconds cast to int.
        monthOrder.setOrderTime((int) (System.currentTimeMillis() / 1000));
        //目前支付渠道写死,表示支付渠道为小程序
        monthOrder.setPayChannel(PayChannelConstants.MP_PAY);
        monthOrder.setTotalPrice(monthPayVo.getTotalPrice());
        monthOrder.setMpUserId(mpUser.getId());
        monthOrder.setCreateTime(new Date());
        monthCarService.saveMonthOrder(monthOrder);
        return monthOrder;
    }



    /**
     * 下单支付
     */
    @Override
    public UnifiedOrderResponse doUnifiedOrder(UnifiedOrderVo unifiedOrderVo) {
        // Builds the parking-fee pay-center request from a filled UnifiedOrderVo and returns the
        // pay center's data on code 200; prePay and external callers reach the pay center through
        // here.
        UnifiedOrderRequest unifiedOrderRequest = new UnifiedOrderRequest();
        unifiedOrderRequest.setPid(payCenterPid);
        unifiedOrderRequest.setParkCode(unifiedOrderVo.getParkCode());
        unifiedOrderRequest.setTradeNo(unifiedOrderVo.getTradeNo());
        unifiedOrderRequest.setProductInfo(PRODUCT_INFO);
        unifiedOrderRequest.setSceneInfo(unifiedOrderVo.getPlateNum());
        // The unpaid price string from the fee query is what is charged, converted through
        // PriceTools.yuanToCent.
        unifiedOrderRequest.setPrice(PriceTools.yuanToCent(unifiedOrderVo.getUnpayPrice()));
        unifiedOrderRequest.setSpbillCreateIp(unifiedOrderVo.getSpbillCreateIp());
        PayTo payTo = new PayTo();
        // Copies every same-named readable property of the vo onto PayTo before the fields below
        // are set explicitly.
        BeanUtils.copyProperties(unifiedOrderVo, payTo);
        // The union id falls back to userId whenever openId is null, so an Alipay user without an
        // openId is still identified.
        payTo.setUnionId(unifiedOrderVo.getOpenId() != null ? unifiedOrderVo.getOpenId() : unifiedOrderVo.getUserId());
        payTo.setBizType(1);
        unifiedOrderRequest.setExtraInfo(JsonTools.toString(payTo));
        unifiedOrderRequest.setSelectTradeType(unifiedOrderVo.getSelectTradeType());
        // Only WeChat sends openId and only Alipay sends userId; any other pay way sends neither.
        if (PayWayContants.WECHAT.equals(unifiedOrderVo.getPayWay())) {
            unifiedOrderRequest.setOpenId(unifiedOrderVo.getOpenId());
        } else if (PayWayContants.ALIPAY.equals(unifiedOrderVo.getPayWay())) {
            unifiedOrderRequest.setUserId(unifiedOrderVo.getUserId());
        }
        unifiedOrderRequest.setRetUrl(unifiedOrderVo.getRetUrl());
        unifiedOrderRequest.setVersion(unifiedOrderVo.getVersion());
        //调用支付中心进行下单
        ObjectResponse<UnifiedOrderResponse> unifiedOrderResponseObjectResponse = payCenterService.doUnifiedOrder(unifiedOrderRequest);
        log.info("<扫码支付>调用支付中心统一下单,参数=[{}],响应=[{}]", unifiedOrderRequest, JsonTools.toString(unifiedOrderResponseObjectResponse));



        // Same reply mapping as the month prePay: 200 returns data, 2006 is rethrown, and null or
        // any other code throws 1100.
        if (unifiedOrderResponseObjectResponse != null && "200".equals(unifiedOrderResponseObjectResponse.getCode())) {
            return unifiedOrderResponseObjectResponse.getData();
        } else if (unifiedOrderResponseObjectResponse != null && "2006".equals(unifiedOrderResponseObjectResponse.getCode())) {
            throw new ResponseBodyException("2006", CodeConstants.getName("2006"));
        } else {
            throw new ResponseBodyException("1100", "下单失败");
        }
    }

    /**
     * Fetches the fee, converts it for display, and only when the unpaid amount is above zero
     * saves a pending OrderPay and puts its new trade number on the result.
     */
    @Override
    public QueryOrderFeeVo queryFeeSaveOrderPay(QueryOrderFeeDto queryOrderFeeDto) {
        QueryOrderFeeResponse queryOrderFeeResponse = queryOrderFee(queryOrderFeeDto);
        QueryOrderFeeVo queryOrderFeeVo = wrapperQueryOrderFeeVo(queryOrderFeeResponse);
        if (ToolsUtil.parseDouble(queryOrderFeeVo.getUnpayPrice()) <= 0) {
            return queryOrderFeeVo;
        }

        OrderPay orderPay = saveOrderPay(queryOrderFeeDto, queryOrderFeeResponse);
        queryOrderFeeVo.setTradeNo(orderPay.getTradeNo());
        return queryOrderFeeVo;
    }

    /**
     * Fields are copied by matching property names from the dto to the request; a null reply or
     * any code other than 200 throws 402.
     */
    private QueryOrderFeeResponse queryOrderFee(QueryOrderFeeDto queryOrderFeeDto) {
        QueryOrderFeeRequest queryOrderFeeRequest = new QueryOrderFeeRequest();
        BeanUtils.copyProperties(queryOrderFeeDto, queryOrderFeeRequest);
        ObjectResponse<QueryOrderFeeResponse> queryOrderFeeResponseResponse = queryOrderFeeService.queryOrderFee(queryOrderFeeRequest);
        log.info("<扫码支付>调用查询车辆费用服务,参数=[{}],响应=[{}]", JsonTools.toString(queryOrderFeeRequest), JsonTools.toString(queryOrderFeeResponseResponse));
        if (queryOrderFeeResponseResponse != null && "200".equals(queryOrderFeeResponseResponse.getCode())) {
            return queryOrderFeeResponseResponse.getData();
        } else {
            throw new ResponseBodyException("402", "拉去费用失败");
        }
    }

    /**
     * Copies the fee response by property names, then turns its epoch-second times into Dates and
     * its durations into text through DateTools.secondTotime.
     */
    public QueryOrderFeeVo wrapperQueryOrderFeeVo(QueryOrderFeeResponse queryOrderFeeResponse) {
        QueryOrderFeeVo queryOrderFeeVo = new QueryOrderFeeVo();
        BeanUtils.copyProperties(queryOrderFeeResponse, queryOrderFeeVo);
        Long payTime = queryOrderFeeResponse.getPayTime();
        if (payTime != null) {
            // Seconds become milliseconds, e.g. 1,700,000,000 becomes Date(1,700,000,000,000); the
            // timeout length is now minus the pay time, so with now at 1,700,000,600 secondTotime
            // gets 600.
            queryOrderFeeVo.setPayTime(new Date(payTime * 1000));
            queryOrderFeeVo.setTimeOutLength(DateTools.secondTotime((int) (System.currentTimeMillis() / 1000 - payTime)));
        }
        Long queryTime = queryOrderFeeResponse.getQueryTime();
        if (queryTime != null) {
            queryOrderFeeVo.setQueryTime(new Date(queryTime * 1000));
        }
        Long enterTime = queryOrderFeeResponse.getEnterTime();
        if (enterTime != null) {
            queryOrderFeeVo.setEnterTime(new Date(enterTime * 1000));
        }
        // Park time is read without a null check, so the fee response must always carry it.
        queryOrderFeeVo.setParkTime(DateTools.secondTotime(queryOrderFeeResponse.getParkTime().intValue()));
        return queryOrderFeeVo;
    }

    /**
     * Builds and stores the pending payment record for one fee query; unlike the other two
     * pay-type lookups, a failed or blank lookup here throws nothing and simply leaves payAisle
     * unset.
     */
    private OrderPay saveOrderPay(QueryOrderFeeDto queryOrderFeeDto, QueryOrderFeeResponse queryOrderFeeResponse) {
        OrderPay orderPay = new OrderPay();
        orderPay.setPayStatus(1);
        orderPay.setOrderNum(queryOrderFeeResponse.getOrderNum());
        orderPay.setChannelId(queryOrderFeeDto.getChannelId());
        orderPay.setPayWay(queryOrderFeeDto.getPayWay());

        //判断是否开通微信、支付宝、建行
        ObjectResponse<String> response = parkService.selectGroupPayType(queryOrderFeeDto.getParkCode());
        if (ResultTools.isSuccess(response) && StringUtils.isNotBlank(response.getData())) {
            if (PlatformPayType.WX_ALI_PAY.getCode().equals(response.getData())) {
                if (PayWayContants.WECHAT.equals(queryOrderFeeDto.getPayWay())) {
                    orderPay.setPayAisle(PayAisleEnum.WX.getType());
                } else if (PayWayContants.ALIPAY.equals(queryOrderFeeDto.getPayWay())) {
                    orderPay.setPayAisle(PayAisleEnum.ALI.getType());
                }
            }
            if (PlatformPayType.CCB_PAY.getCode().equals(response.getData())) {
                orderPay.setPayAisle(PayAisleEnum.CCB.getType());
            }
            if (PlatformPayType.FJ_PAY.getCode().equals(response.getData())) {
                orderPay.setPayAisle(PayAisleEnum.FJ.getType());
            }
		    if (PlatformPayType.ABC_PAY.getCode().equals(response.getData())) {
                orderPay.setPayAisle(PayAisleEnum.ABC.getType());
            }
            if(PlatformPayType.YZ_PAY.getCode().equals(response.getData())){
                orderPay.setPayAisle(PayAisleEnum.YZ.getType());
            }
            if(PlatformPayType.PARKING_PAY.getCode().equals(response.getData())){
                orderPay.setPayAisle(PayAisleEnum.PARKING.getType());
            }
            if(PlatformPayType.GS_PAY.getCode().equals(response.getData())){
                orderPay.setPayAisle(PayAisleEnum.GS.getType());
            }
        }
        // A fresh trade number is made on every save, so each fee query with an unpaid amount adds
        // a new record.
        orderPay.setTradeNo(CodeTools.GenerateTradeNo());
        orderPay.setLastPayTime(queryOrderFeeResponse.getPayTime());
        // 计算已优惠过的费用
        orderPay.setTotalPrice(String.valueOf(ToolsUtil.parseDouble(queryOrderFeeResponse.getTotalAmount()) - ToolsUtil.parseDouble(queryOrderFeeResponse.getPaidAmount()) - ToolsUtil.parseDouble(queryOrderFeeResponse.getDiscountAmount())));
        // Paid price takes the unpaid amount that is about to be charged, and pay time takes the
        // query time.
        orderPay.setPaidPrice(queryOrderFeeResponse.getUnpayPrice());
        orderPay.setPayTime(queryOrderFeeResponse.getQueryTime());
        orderPay.setPayTerminal(queryOrderFeeDto.getPayTerminal());
        orderPay.setPayChannel(queryOrderFeeDto.getPayChannel());
        orderPay.setMpUserId(queryOrderFeeDto.getMpUserId());
        orderPay.setDiscountPrice(queryOrderFeeResponse.getDiscountPrice());
        String parkCode = queryOrderFeeDto.getParkCode();
        // The park id is filled only when a park code was given and the lookup succeeds; otherwise
        // the record is saved without one.
        if (parkCode != null) {
            ObjectResponse<Park> byParkCode = parkService.findByParkCode(parkCode);
            if(ResultTools.isSuccess(byParkCode)) {
                Park data = byParkCode.getData();
                orderPay.setParkId(data.getId());
            }
        }
        ObjectResponse orderPayResponse = orderPayService.addOrderPay(orderPay);
        log.info("<扫码支付>保存交易记录,参数=[{}],响应=[{}]", orderPay, JsonTools.toString(orderPayResponse));

        // Any reply other than 200, null included, is logged and throws 1100, so no trade number
        // reaches the caller.
        if (orderPayResponse != null && "200".equals(orderPayResponse.getCode())) {
            return orderPay;
        } else {
            log.error("<扫码支付>保存交易记录失败,参数=[{}],响应=[{}]", orderPay, JsonTools.toString(orderPayResponse));
            throw new ResponseBodyException("1100", "保存支付记录失败");
        }
    }

    /**
     * Places the order straight away rather than returning a link; queryOrderFeeVo should already
     * hold the trade number and fee data from queryFeeSaveOrderPay.
     */
    @Override
    public UnifiedOrderResponse prePay(QueryOrderFeeDto queryOrderFeeDto, QueryOrderFeeVo queryOrderFeeVo){
        UnifiedOrderVo unifiedOrderVo = generateUnifiedOrderVo(queryOrderFeeDto, queryOrderFeeVo);
        return doUnifiedOrder(unifiedOrderVo);
    }

    /**
     * Copies the pay center's bizContent into the web API's notification type of the same simple
     * name by property names, and passes notifyService's reply to ResponseUtils.notError.
     */
    @Override
    public void payResult(PayCenterBaseRequest<Notification4PayRequest> payCenterBaseRequest) {
        com.ellerix.web.api.request.Notification4PayRequest notification = new com.ellerix.web.api.request.Notification4PayRequest();
        BeanUtils.copyProperties(payCenterBaseRequest.getBizContent(), notification);
        ResponseUtils.notError(notifyService.payNotify(notification));
    }

}
