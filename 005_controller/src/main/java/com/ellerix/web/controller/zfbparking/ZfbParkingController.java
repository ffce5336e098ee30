/*
 * Serves Alipay's parking payment flow. The query page turns an Alipay auth code into a plate
 * number and user id, then finds that car's open order, its park and the current fee, and renders
 * either the fee page or an error page with a message. The order endpoint repeats the park and fee
 * lookups for an order number, records a payment row, then asks the payment service for an Alipay
 * unified order and returns its pay info. The success page shows the leave-by time, based on the
 * park's free minutes, and whether invoices are offered.
 */
package com.ellerix.web.controller.zfbparking;

import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.api.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.api.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.cloudcenter.domain.park.ParkConfig;
import com.ellerix.commonbase.CodeTools;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.ToolsUtil;
import com.ellerix.commonbase.constants.PayAisleEnum;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.paycenter.api.IZfbParkingService;
import com.ellerix.paycenter.api.request.AliParkingOrderRequest;
import com.ellerix.paycenter.api.response.AliParkingQueryPlateNumResponse;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.web.common.constants.PayChannelConstants;
import com.ellerix.web.common.constants.PayWayContants;
import com.ellerix.web.common.enumeration.NoplateRecordType;
import com.ellerix.web.common.utils.PriceTools;
import com.ellerix.web.domain.PayTo;
import com.ellerix.web.domain.QueryOrderFeeVo;
import com.ellerix.web.service.impl.FeePayServiceImpl;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@SuppressWarnings({"unchecked"})
@Controller
@RequestMapping("/zfb/parking")
public class ZfbParkingController {

	private static final Logger log = LoggerFactory.getLogger(ZfbParkingController.class);

	@Autowired
	private IZfbParkingService zfbParkingService;
	@Autowired
	private QueryOrderFeeService queryOrderFeeService;
	@Autowired
	private OrderService orderService;
	@Autowired
	private ParkService parkService;
	// The concrete implementation class is injected; only its wrapperQueryOrderFeeVo is used here,
	// to shape the fee data for the page.
	@Autowired
	private FeePayServiceImpl feePayService;
	@Autowired
	private OrderPayService orderPayService;


	@RequestMapping("/query")
	public String queryFee(@RequestParam("auth_code") String authCode,@RequestParam("car_id") String carId,
						 @RequestParam("parking_id") String parkingId, Model model) {
		// parkingId goes only to queryPlateNum and the logs. The park used afterwards comes from
		// the order found for the plate.
		ObjectResponse<AliParkingQueryPlateNumResponse> response =
				zfbParkingService.queryPlateNum(authCode, parkingId, carId);
		if (!ResultTools.isSuccess(response)){
			log.warn("[支付宝停车缴费-SPI页面]未查到车牌信息,支付宝车场号[{}]", parkingId);
			model.addAttribute("msg","未查到车牌信息");
			return "zfbparking/error";
		}
		AliParkingQueryPlateNumResponse plateNumResponse = response.getData();
		String plateNum = plateNumResponse.getPlateNum();
		String userId = plateNumResponse.getUserId();

		// Looks up the open order by plate number alone. A failure here means the car has no open
		// order, and the error page is shown.
		ObjectResponse<OrderInfo> infoResponse = orderService.findInPark(plateNum,null);
		if (!ResultTools.isSuccess(infoResponse)){
			log.warn("[支付宝停车缴费-SPI页面]车辆不在场内,支付宝车场号[{}],车牌号[{}]", parkingId, plateNum);
			model.addAttribute("msg","车辆不在场内");
			return "zfbparking/error";
		}
		OrderInfo orderInfo = infoResponse.getData();

		ObjectResponse<Park> parkResponse = parkService.findByParkId(orderInfo.getParkId());
		if (!ResultTools.isSuccess(parkResponse)){
			log.warn("[支付宝停车缴费-SPI页面]车场不存在,支付宝车场号[{}],系统车场id[{}]车牌号[{}]"
					, parkingId, orderInfo.getParkId(), plateNum);
			model.addAttribute("msg","车场不存在");
			return "zfbparking/error";
		}
		Park park = parkResponse.getData();

		QueryOrderFeeRequest queryOrderFeeRequest = new QueryOrderFeeRequest();
		queryOrderFeeRequest.setParkCode(park.getParkCode());
		queryOrderFeeRequest.setCarType(orderInfo.getCarType());
		queryOrderFeeRequest.setOrderNum(orderInfo.getOrderNum());
		queryOrderFeeRequest.setPlateNum(orderInfo.getPlateNum());
		ObjectResponse<QueryOrderFeeResponse> queryOrderFee = queryOrderFeeService.queryOrderFee(queryOrderFeeRequest);
		if (!ResultTools.isSuccess(queryOrderFee)){
			log.warn("[支付宝停车缴费-SPI页面]拉去费用失败,支付宝车场号[{}],系统车场id[{}]车牌号[{}]"
					, parkingId, orderInfo.getParkId(), plateNum);
			model.addAttribute("msg","拉去费用失败");
			return "zfbparking/error";
		}
		// On success the page receives the wrapped fee, the Alipay user id, the plate and the
		// park.
		QueryOrderFeeVo queryOrderFeeVo = feePayService.wrapperQueryOrderFeeVo(queryOrderFee.getData());
		model.addAttribute("queryOrderFeeVo",queryOrderFeeVo);
		model.addAttribute("userId",userId);
		model.addAttribute("plateNum",plateNum);
		model.addAttribute("park",park);
		return "zfbparking/zfbparking";
	}

	@ResponseBody
	@RequestMapping("/order")
	public ObjectResponse order(String orderNum, String parkCode, String userId){

		ObjectResponse<OrderInfo> infoResponse = orderService.findByOrderNum(orderNum);
		if (!ResultTools.isSuccess(infoResponse)){
			return ResultTools.fail(infoResponse.getCode(),"订单不存在");
		}
		OrderInfo orderInfo = infoResponse.getData();

		ObjectResponse<Park> parkResponse = parkService.findByParkId(orderInfo.getParkId());
		if (!ResultTools.isSuccess(parkResponse) || parkResponse.getData() == null){
			log.warn("[支付宝停车缴费-SPI页面]车场不存在,系统车场id[{}]车牌号[{}]",orderInfo.getParkId(),orderInfo.getPlateNum());
			return ResultTools.fail(parkResponse.getCode(),"车场不存在");
		}
		parkCode = parkResponse.getData().getParkCode();

		QueryOrderFeeRequest queryOrderFeeRequest = new QueryOrderFeeRequest();
		queryOrderFeeRequest.setParkCode(parkCode);
		queryOrderFeeRequest.setCarType(orderInfo.getCarType());
		queryOrderFeeRequest.setOrderNum(orderInfo.getOrderNum());
		queryOrderFeeRequest.setPlateNum(orderInfo.getPlateNum());
		ObjectResponse<QueryOrderFeeResponse> queryOrderFee = queryOrderFeeService.queryOrderFee(queryOrderFeeRequest);
		if (!ResultTools.isSuccess(queryOrderFee)){
			log.warn("[支付宝停车缴费-SPI页面]拉去费用失败,系统车场编号[{}]车牌号[{}]",parkCode,orderInfo.getPlateNum());
			return ResultTools.fail(queryOrderFee.getCode(),"拉去费用失败");
		}
		QueryOrderFeeResponse queryOrderFeeResponse = queryOrderFee.getData();

		// The payment row is written before Alipay is called, so a row with status 1 exists even
		// when doUnifiedOrder fails. Its trade number becomes the Alipay trade number.
		OrderPay orderPay = saveOrderPay(orderInfo, queryOrderFeeResponse);

		AliParkingOrderRequest aliParkingOrderRequest = new AliParkingOrderRequest();
		// Math.toIntExact throws ArithmeticException when the park id is outside the int range,
		// rather than truncating it.
		aliParkingOrderRequest.setParkId(Math.toIntExact(orderInfo.getParkId()));
		aliParkingOrderRequest.setParkCode(parkCode);
		aliParkingOrderRequest.setOrderNum(orderInfo.getOrderNum());
		aliParkingOrderRequest.setProductInfo("停车缴费");
		aliParkingOrderRequest.setTradeNo(orderPay.getTradeNo());
		// The charged amount is paidPrice, which saveOrderPay set from the fee's unpaid price,
		// converted with PriceTools.yuanToCent.
		aliParkingOrderRequest.setAmount(PriceTools.yuanToCent(orderPay.getPaidPrice()));
		aliParkingOrderRequest.setUserId(userId);
		// Order details reach the payment side as JSON in extraInfo: park code, entry time, the
		// plated-car type, bizType 1, plate and order number.
		PayTo payTo =new PayTo();
		payTo.setParkCode(parkCode);
		payTo.setEnterTime(orderInfo.getEnterTime());
		payTo.setType(NoplateRecordType.有牌车.getType());
		payTo.setBizType(1);
		payTo.setPlateNum(orderInfo.getPlateNum());
		payTo.setOrderNum(orderInfo.getOrderNum());
		aliParkingOrderRequest.setExtraInfo(JsonTools.toString(payTo));
		ObjectResponse<UnifiedOrderResponse> doUnifiedOrder = zfbParkingService.doUnifiedOrder(aliParkingOrderRequest);
		log.info("<支付宝停车缴费>下单请求:[{}],返回:[{}]",aliParkingOrderRequest,doUnifiedOrder);
		// On success only the pay info goes back, wrapped as a success. On failure the payment
		// service's response is returned as it came.
		if (ResultTools.isSuccess(doUnifiedOrder)){
			UnifiedOrderResponse orderResponse = doUnifiedOrder.getData();
			return ResultTools.success(orderResponse.getPayInfo());
		}
		return doUnifiedOrder;
	}

	@RequestMapping("/success")
	public String paySuccess(String parkCode, String tradeNo, Model model) {
		Date timeoutTime;
		// Any exception in this block, whether from the lookup or from ResponseUtils.notError,
		// falls to the catch, which shows the current time as the leave-by time.
		try {
			ObjectResponse<Long> freeByParkCode = parkService.getFreeByParkCode(parkCode);
			ResponseUtils.notError(freeByParkCode);
			Long freeTime = freeByParkCode.getData();
			// A null free time counts as zero, so the leave-by time is now. With 15 free minutes,
			// a payment at 10:00 shows 10:15.
			if (freeTime == null) {
				freeTime = 0L;
			}
			timeoutTime = DateUtils.addMinutes(new Date(), freeTime.intValue());
			model.addAttribute("timeoutTime", timeoutTime);
			model.addAttribute("tradeNo", tradeNo);
		} catch (Exception e) {
			log.warn("[支付宝停车缴费-支付成功页]查询免费时长失败,车场编号[{}]", parkCode, e);
			model.addAttribute("timeoutTime", new Date());
			model.addAttribute("tradeNo", tradeNo);
		}
		// Invoices are offered only when the park config is fetched and its isInvoice equals 1. A
		// failed lookup leaves the flag false.
		boolean isInvoice = false;
		ObjectResponse<ParkConfig> parkConfigObjectResponse = parkService.getParkConfig(parkCode);
		if (ResultTools.isSuccess(parkConfigObjectResponse)) {
			ParkConfig parkConfig = parkConfigObjectResponse.getData();
			isInvoice = parkConfig.getIsInvoice() == 1;
		}
		model.addAttribute("isInvoice", isInvoice);
		return "h5qrcode/pay_success";
	}

	// Builds and stores the payment row for the order: status 1, Alipay pay way, aisle and
	// channel, a fresh trade number, the fee's times and discount, and the park id.
	private OrderPay saveOrderPay(OrderInfo orderInfo, QueryOrderFeeResponse queryOrderFeeResponse) {
		OrderPay orderPay = new OrderPay();
		orderPay.setPayStatus(1);
		orderPay.setOrderNum(orderInfo.getOrderNum());
		orderPay.setPayWay(PayWayContants.ALIPAY);
		orderPay.setPayAisle(PayAisleEnum.ALI.getType());
		orderPay.setTradeNo(CodeTools.GenerateTradeNo());
		orderPay.setLastPayTime(queryOrderFeeResponse.getPayTime());
		// Total is the total amount minus the amount already paid minus the discount, parsed as
		// doubles and turned into text. For example, 20, 5 and 3 give the string 12.0.
		orderPay.setTotalPrice(ToolsUtil.parseDouble(queryOrderFeeResponse.getTotalAmount()) - ToolsUtil.parseDouble(queryOrderFeeResponse.getPaidAmount())
				- ToolsUtil.parseDouble(queryOrderFeeResponse.getDiscountAmount()) + "");
		orderPay.setPaidPrice(queryOrderFeeResponse.getUnpayPrice());
		// payTime takes the fee query time, while lastPayTime above keeps the fee's earlier pay
		// time.
		orderPay.setPayTime(queryOrderFeeResponse.getQueryTime());
		orderPay.setPayTerminal("支付宝停车缴费");
		orderPay.setPayChannel(PayChannelConstants.ZFB_PAY);
		orderPay.setDiscountPrice(queryOrderFeeResponse.getDiscountPrice());
		orderPay.setParkId(orderInfo.getParkId());
		orderPayService.addOrderPay(orderPay);
		return orderPay;
	}

}
