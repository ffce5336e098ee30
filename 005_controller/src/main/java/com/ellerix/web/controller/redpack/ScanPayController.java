/*
 * Handles a pay-code scan from an intercom post. Request parameters are stitched into JSON, and
 * the device serial in userData leads to the park and its in/out channel, while the Base64 pay
 * code is classed as WeChat or Alipay. A fee query for that exit gives the unpaid amount and
 * order. A unified order is then placed through the pay center under a new trade number, and on
 * success a payment notification is queued on a single background thread. The order response is
 * returned as is, and any exception yields a generic error.
 */
package com.ellerix.web.controller.redpack;

import cn.hutool.json.JSONUtil;

import com.ellerix.cloudcenter.api.ParkDeviceService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.device.ParkDevice;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.cloudcenter.domain.park.ParkInoutdevice;
import com.ellerix.commonbase.Base64Tools;
import com.ellerix.commonbase.CodeTools;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.MoneyTool;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.web.common.constants.PayWayContants;
import com.ellerix.commonbase.constants.PlatformPayType;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.paycenter.api.IPayCenterService;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.web.api.INotifyService;
import com.ellerix.web.api.request.Notification4PayRequest;
import com.ellerix.web.common.constants.PayChannelConstants;
import com.ellerix.web.common.enumeration.NoplateRecordType;
import com.ellerix.web.common.utils.UrlTools;
import com.ellerix.web.controller.redpack.vo.ScanPayDetailVo;
import com.ellerix.web.controller.redpack.vo.ScanPayVo;
import com.ellerix.web.domain.PayTo;
import com.ellerix.web.domain.QueryOrderFeeDto;
import com.ellerix.web.domain.QueryOrderFeeVo;
import com.ellerix.web.service.FeePayService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description: 扫码支付相关接口
 */
@RestController
@RequestMapping("/scan-code")
public class ScanPayController {

    private static final Logger log = LoggerFactory.getLogger(ScanPayController.class);

    @Resource
    private ParkDeviceService parkDeviceService;
    @Resource
    private ParkService parkService;
    @Resource
    private IPayCenterService payCenterService;
    @Resource
    private FeePayService feePayService;
    @Resource
    private INotifyService notifyService;
    /**
     * One worker thread, so notifications run one at a time in submission order, off the request
     * thread, and the response does not wait for payNotify.
     */
    ExecutorService fixedThreadPool = Executors.newFixedThreadPool(1);

    @RequestMapping("/pay")
    public ObjectResponse scanPay(HttpServletRequest request) {
        try {
            Map<String, String[]> parameterMap = request.getParameterMap();
            Set<String> keys = parameterMap.keySet();
            // Each parameter name is followed directly by its first value with no separator, in
            // key-set order. The result only parses if the pieces form one JSON document, e.g. a
            // form field whose name is the whole JSON text and whose value is empty yields that
            // JSON unchanged.
            StringBuffer params = new StringBuffer();
            keys.forEach(key -> {
                params.append(key);
                String[] value = parameterMap.get(key);
                params.append(value[0]);
            });
            log.info("<对讲立柱请求参数>{}", params);
            ScanPayVo scanPayVo = JSONUtil.toBean(params.toString(), ScanPayVo.class);
            Map paramMaps = scanPayVo.getParams();
            // userData carries the device serial number used in the lookup below, while the nested
            // data object is re-serialized and bound to ScanPayDetailVo to reach the encoded pay
            // code.
            String userData = (String) paramMaps.get("userData");
            //解析userData查询设备信息
            ScanPayDetailVo detailVo = JSONUtil.toBean(JSONUtil.toJsonStr(paramMaps.get("data")), ScanPayDetailVo.class);
            ObjectResponse<ParkDevice> deviceInfo = parkDeviceService.getDeviceBySerialNumber(userData);
            if (!ResultTools.isSuccess(deviceInfo)) {
                log.info("<对讲立柱获取设备失败响应参数>{}", deviceInfo);
                return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "设备不存在");
            }
            ParkDevice device = deviceInfo.getData();
            // 获取车场信息
            ObjectResponse<Park> parkInfo = parkService.findByParkId(Long.valueOf(device.getParkId()));
            if (!ResultTools.isSuccess(parkInfo)) {
                log.info("<对讲立柱获取车场失败响应参数>{}", parkInfo);
                return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "车场不存在");
            }
            Park park = parkInfo.getData();
            // 获取通道信息
            ObjectResponse<ParkInoutdevice> channelInfo = parkService.getChannelInfo(park.getId(), device.getSerialNumber());
            if (!ResultTools.isSuccess(channelInfo)) {
                log.info("<对讲立柱获取通道失败响应参数>{}", channelInfo);
                return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "通道不存在");
            }
            ParkInoutdevice parkInoutdevice = channelInfo.getData();
            // 解析微信或支付宝支付码
            String payCode = Base64Tools.decode(detailVo.getData()).trim();
            int payWay = getPayWay(payCode);
            // 拉取缴费信息
            QueryOrderFeeDto queryOrderFeeDto = getQueryOrderFeeDto(park, parkInoutdevice, payWay);
            QueryOrderFeeVo queryOrderFeeVo = feePayService.queryFeePrePay(queryOrderFeeDto);
            log.info("<对讲立柱拉去费用响应参数>{}", queryOrderFeeVo);
            // 发送统一下单请求
            UnifiedOrderRequest unifiedOrderRequest = getUnifiedOrderRequest(park, parkInoutdevice, payCode, payWay, queryOrderFeeVo);
            ObjectResponse<UnifiedOrderResponse> unifiedOrder = payCenterService.doUnifiedOrder(unifiedOrderRequest);
            log.info("<对讲立柱下单请求参数:{} 响应参数>{}", unifiedOrderRequest, unifiedOrder);
            //主动推送支付成功给中心，更新订单状态
            fixedThreadPool.execute(() -> {
                if (ResultTools.isSuccess(unifiedOrder)) {
                    Notification4PayRequest notification4PayRequest = new Notification4PayRequest();
                    notification4PayRequest.setTradeNo(queryOrderFeeVo.getTradeNo());
                    notification4PayRequest.setExtraInfo(unifiedOrderRequest.getExtraInfo());
                    notifyService.payNotify(notification4PayRequest);
                }
            });
            return unifiedOrder;
        } catch (Exception e) {
            e.printStackTrace();
            return ResultTools.fail(CodeConstantsEnum.ERROR);
        }
    }

    /**
     * The park group's pay type chooses selectTradeType, and the PayTo JSON in extraInfo ties the
     * payment back to the park, exit channel, entry time, plate and order number.
     */
    private UnifiedOrderRequest getUnifiedOrderRequest(Park park, ParkInoutdevice parkInoutdevice, String payCode, int payWay, QueryOrderFeeVo queryOrderFeeVo) {
        UnifiedOrderRequest unifiedOrderRequest = new UnifiedOrderRequest();
        ObjectResponse<String> response = parkService.selectGroupPayType(park.getParkCode());
        // A failed or blank pay-type lookup, or a code matching none of the checks below, leaves
        // selectTradeType unset. Only the WX/ALI type depends on payWay, and the YZ and PARKING
        // types give the same scan type for either wallet.
        if (ResultTools.isSuccess(response) && StringUtils.isNotBlank(response.getData())) {
            if (PlatformPayType.WX_ALI_PAY.getCode().equals(response.getData())) {
                if (PayWayContants.WECHAT.equals(payWay)) {
                    unifiedOrderRequest.setSelectTradeType("WX-MICRO");
                } else if (PayWayContants.ALIPAY.equals(payWay)) {
                    unifiedOrderRequest.setSelectTradeType("ALI-MICRO");
                }
            }
            if (PlatformPayType.CCB_PAY.getCode().equals(response.getData())) {
                unifiedOrderRequest.setSelectTradeType("CCB-SCAN");
            }
            if (PlatformPayType.ABC_PAY.getCode().equals(response.getData())) {
                unifiedOrderRequest.setSelectTradeType("ABC-SCAN");
            }
            if (PlatformPayType.GS_PAY.getCode().equals(response.getData())) {
                unifiedOrderRequest.setSelectTradeType("GANSU-SCAN");
            }
            if (PlatformPayType.YZ_PAY.getCode().equals(response.getData())) {
                if (PayWayContants.WECHAT.equals(payWay)) {
                    unifiedOrderRequest.setSelectTradeType("YZ-SCAN");
                } else if (PayWayContants.ALIPAY.equals(payWay)) {
                    unifiedOrderRequest.setSelectTradeType("YZ-SCAN");
                }
            }
            if (PlatformPayType.PARKING_PAY.getCode().equals(response.getData())) {
                if (PayWayContants.WECHAT.equals(payWay)) {
                    unifiedOrderRequest.setSelectTradeType("PARKING-SCAN");
                } else if (PayWayContants.ALIPAY.equals(payWay)) {
                    unifiedOrderRequest.setSelectTradeType("PARKING-SCAN");
                }
            }
        }
        String tradeNo = CodeTools.GenerateTradeNo();
        unifiedOrderRequest.setTradeNo(tradeNo);
        unifiedOrderRequest.setParkCode(park.getParkCode());
        unifiedOrderRequest.setPrice(MoneyTool.fromYuanToFen(queryOrderFeeVo.getUnpayPrice()));
        unifiedOrderRequest.setPayCode(payCode);
        unifiedOrderRequest.setParkId(park.getId());
        unifiedOrderRequest.setProductInfo("停车缴费");
        // When UrlTools.getV4IP returns an empty value a fixed literal is used; otherwise the
        // lookup is called a second time for the value.
        unifiedOrderRequest.setSpbillCreateIp(StringUtils.isEmpty(UrlTools.getV4IP()) ? "203.0.113.10" : UrlTools.getV4IP());
        PayTo payTo = new PayTo();
        payTo.setParkCode(park.getParkCode());
        payTo.setChannelId(parkInoutdevice.getInandoutCode());
        // Entry time is sent in whole seconds because the integer division by 1000 drops the
        // remainder, e.g. 1234567 ms gives 1234.
        payTo.setEnterTime(queryOrderFeeVo.getEnterTime().getTime() / 1000);
        payTo.setType(NoplateRecordType.有牌车.getType());

        payTo.setBizType(1);
        payTo.setPlateNum(queryOrderFeeVo.getPlateNum());
        payTo.setOrderNum(queryOrderFeeVo.getOrderNum());
        unifiedOrderRequest.setExtraInfo(JsonTools.toString(payTo));
        return unifiedOrderRequest;
    }

    /**
     * Builds the fee-query input for a plated vehicle leaving through this channel by the robot
     * pay channel. The channel code and record type match those put into PayTo later, so both
     * calls refer to the same exit.
     */
    private QueryOrderFeeDto getQueryOrderFeeDto(Park park, ParkInoutdevice parkInoutdevice, int payWay) {
        QueryOrderFeeDto queryOrderFeeDto = new QueryOrderFeeDto();
        queryOrderFeeDto.setParkCode(park.getParkCode());
        queryOrderFeeDto.setPayWay(payWay);
        queryOrderFeeDto.setSpbillCreateIp(UrlTools.getV4IP());
        queryOrderFeeDto.setType(NoplateRecordType.有牌车.getType());

        queryOrderFeeDto.setPayChannel(PayChannelConstants.ROBOT_PAY);
        queryOrderFeeDto.setPayTerminal("停车机器人");
        queryOrderFeeDto.setExit("1");
        queryOrderFeeDto.setChannelId(parkInoutdevice.getInandoutCode());
        return queryOrderFeeDto;
    }

    /**
     * 判断微信还是支付宝
     *
     * @param payCode
     * @return
     */
    private static int getPayWay(String payCode) {
        // A code counts as WeChat when it is 18 characters long, starts with 1, has a second
        // character from the bracketed class and ends in 16 digits, e.g. 134567890123456789.
        // Anything else, including an empty string, is treated as Alipay.
        String wxP = "^1[0|1|2|3|4|5]\\d{16}$";
        if (Pattern.matches(wxP, payCode)) {
            return PayWayContants.WECHAT;
        } else {
            return PayWayContants.ALIPAY;
        }
    }

}
