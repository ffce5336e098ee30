/*
 * Handles payment-success notifications and picks a branch from the bizType in the notification's
 * extra-info JSON. Type 1, temporary parking, looks up the payment record by trade number and
 * treats payStatus 2 as an already handled repeat. Otherwise it releases two Redis locks, marks
 * the payment finished, sends the prepayment to the park and calls the exit service to open the
 * gate. A successful exit for a no-plate car marks its entry record as exited. Type 2, a monthly
 * card, forwards the card period and product to the month-card service; any other input gets a 400
 * reply.
 */
package com.ellerix.web.service.rpc;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.ellerix.cloudcenter.api.MonthCarService;
import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.request.MonthPayRequest;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.util.ResponseUtils;
import com.ellerix.datacenter.api.NoplateExitService;
import com.ellerix.datacenter.api.SendService;
import com.ellerix.datacenter.api.request.NoplateExitRequest;
import com.ellerix.datacenter.api.request.SendRequest;
import com.ellerix.datacenter.enumeration.DownServiceEnum;
import com.ellerix.web.api.INotifyService;
import com.ellerix.web.api.request.Notification4PayRequest;
import com.ellerix.web.common.enumeration.NoplateRecordStatus;
import com.ellerix.web.common.enumeration.NoplateRecordType;
import com.ellerix.web.dao.NoplateRecordDao;
import com.ellerix.web.domain.NoplateRecord;
import com.ellerix.web.domain.PayTo;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;

@Service("notifyServiceImpl")
public class NotifyServiceImpl implements INotifyService {
    private static final Logger log = LoggerFactory.getLogger(NotifyServiceImpl.class);

    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private MonthCarService monthCarService;

    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private NoplateExitService noplateExitService;
    @Autowired
    private SendService sendService;
    @Autowired
    private NoplateRecordDao noplateRecordDao;

    /**
     * 订单支付成功通知桩，对临停和月卡进行修改支付状态
     * 开闸
     */
    @Override
    public ObjectResponse payNotify(final Notification4PayRequest bizContent) {
        log.info("<异步通知>{}", bizContent);
        // PayTo holds the business context the payment was started with: type, park, user,
        // channel, plate and card period.
        PayTo payTo = JsonTools.toBean(bizContent.getExtraInfo(), PayTo.class);
        if (bizContent != null && StringUtils.isNotBlank(bizContent.getTradeNo()) && payTo.getBizType() == 1) {
            // The probe sets only the trade number, so that is the sole lookup key.
            OrderPay orderPay = new OrderPay();
            orderPay.setTradeNo(bizContent.getTradeNo());
            // 查询订单支付流水单
            ObjectResponse<OrderPay> orderPayResponse = orderPayService.findOne(orderPay);
            if (ResultTools.isSuccess(orderPayResponse)) {
                OrderPay data = orderPayResponse.getData();
                // 重复进入，返回成功
                if (data.getPayStatus() == 2) {
                    log.info("<扫码支付> 重复通知，不处理，直接返回，tradeNo：{}", bizContent.getTradeNo());
                    return ResultTools.success();
                }
                // 支付结束释放锁
                redisTemplate.delete("PAY_LOCK_" + payTo.getParkCode() + data.getOrderNum());
                redisTemplate.delete("PAY_USER_" + payTo.getUnionId());
                // 修改支付状态
                modifyOrderPay(data);

                // 开闸并修改出场记录
                openAndUpdate(bizContent, data);
                return ResultTools.success();
            } else {
                log.info("<扫码支付> 查找交易流水异常，tradeNo：{}，返回：{}", bizContent.getTradeNo(), orderPayResponse);
                // A failed lookup hands the order service's own reply back unchanged.
                return orderPayResponse;
            }
        } else if (bizContent != null && StringUtils.isNotBlank(bizContent.getTradeNo()) && payTo.getBizType() == 2) {
            // The renewal takes the card id, product, period and count from PayTo, and the trade
            // number from the notification.
            Integer monthInfoId = payTo.getMonthInfoId();
            Integer productId = payTo.getProductId();
            MonthPayRequest monthPayRequest=new MonthPayRequest();
            monthPayRequest.setMonthInfoId(monthInfoId);
            monthPayRequest.setProductId(productId);
            monthPayRequest.setStartTime(payTo.getStartTime());
            monthPayRequest.setEndTime(payTo.getEndTime());
            monthPayRequest.setProductNum(payTo.getProductNum());
            monthPayRequest.setTradeNo(bizContent.getTradeNo());
            // A failed renewal reply is passed back to the caller unchanged; a repeated notice (405)
            // is answered with success, as the parking branch does.
            ObjectResponse response = monthCarService.finishMonthPay(monthPayRequest);
            log.info("<月卡续费异步通知返回> 返回：{}", JsonTools.toString(response));
            return ResultTools.isSuccess(response) || CodeConstantsEnum.ERROR_405.getCode().equals(response.getCode()) ? ResultTools.success() : response;
        } else {
            // Reached on a null notification, a blank trade number, or any bizType other than 1 or
            // 2, although the message names only the trade number.
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(), "交易流水号不能为空");
        }
    }

    /**
     * Asks the order service to finish the payment and its discount, logs the reply, then has
     * ResponseUtils.notError check it.
     */
    private void modifyOrderPay(OrderPay data) {
        ObjectResponse objectResponse = orderPayService.finishPayAndDiscount(data);
        log.info("<扫码支付>修改订单支付状态为已支付,参数=[{}],响应=[{}]", data, JsonTools.toString(objectResponse));
        ResponseUtils.notError(objectResponse);
    }

    /**
     * 从通知的附加信息中解析出车辆开闸信息，修改记录表中入出场数据
     * 开闸
     */
    private void openAndUpdate(Notification4PayRequest notification4PayRequest, OrderPay data) {
        // Parses the extra info again on its own. Nothing is sent when the channel id is blank.
        PayTo payTo = JsonTools.toBean(notification4PayRequest.getExtraInfo(), PayTo.class);
        if (notification4PayRequest != null && payTo != null && StringUtils.isNotBlank(payTo.getChannelId())) {
            // 调用开闸
            NoplateExitRequest noplateExitRequest = new NoplateExitRequest();
            noplateExitRequest.setParkCode(payTo.getParkCode());
            noplateExitRequest.setChannelId(payTo.getChannelId());
            noplateExitRequest.setPlateNum(payTo.getPlateNum());
            // The exit time is in epoch seconds; integer division drops the remainder, so 5,900 ms
            // becomes 5.
            noplateExitRequest.setExitTime(System.currentTimeMillis()/1000);
            noplateExitRequest.setOrderNum(payTo.getOrderNum());
            // 下发预缴费
            SendRequest sendRequest = new SendRequest();
            // The prepayment push uses the payment record's park id, with the record id as the
            // service id. Its reply is only logged, and the gate call below runs whatever that
            // reply was.
            sendRequest.setParkId(data.getParkId());
            sendRequest.setServiceId(data.getId());
            sendRequest.setServiceType(DownServiceEnum.预缴费.getServiceType());
            ObjectResponse send = sendService.send(sendRequest);
            log.info("<出口扫码支付> 下发预缴费，参数:{},返回:{}", sendRequest, send);
            ObjectResponse objectResponse = noplateExitService.noplateExit(noplateExitRequest);
            log.info("<出口扫码支付>开闸成功,参数=[{}],响应=[{}]", JsonTools.toString(noplateExitRequest), JsonTools.toString(objectResponse));
            // 开闸成功，修改入场记录表为已出场
            if (objectResponse != null && objectResponse.getCode().equals("200") && NoplateRecordType.无牌车.getType().equals(payTo.getType())) {
                // 修改
                NoplateRecord noplateRecord = new NoplateRecord();
                noplateRecord.setUnionId(payTo.getUnionId());
                noplateRecord.setPlateNum(payTo.getPlateNum());
                noplateRecord.setParkCode(payTo.getParkCode());
                noplateRecord.setStatus(NoplateRecordStatus.已入场.getStatus());
                noplateRecord.setType(NoplateRecordType.无牌车.getType());
                NoplateRecord noplateRecordUpdate = new NoplateRecord();
                noplateRecordUpdate.setStatus(NoplateRecordStatus.已出场.getStatus());
                noplateRecordUpdate.setExitTime(new Date());
                noplateRecordUpdate.setExitChannelId(payTo.getChannelId());
                // Every row that matches the filter is updated, not just one.
                noplateRecordDao.update(noplateRecordUpdate, new QueryWrapper<>(noplateRecord));
            }
        }
    }
}
