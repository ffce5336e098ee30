package com.ellerix.web.service;

import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.paycenter.domain.normalpay.response.UnifiedOrderResponse;
import com.ellerix.paycenter.domain.request.PayCenterBaseRequest;
import com.ellerix.web.domain.QueryOrderFeeDto;
import com.ellerix.web.domain.QueryOrderFeeVo;
import com.ellerix.web.domain.UnifiedOrderVo;
import com.ellerix.web.domain.request.Notification4PayRequest;
import com.ellerix.web.domain.response.MpMonthPayResponse;
import com.ellerix.web.domain.vo.MpMonthPayVo;

/**
* Title: 计费相关
*
*/
public interface FeePayService {
    /**
     * 查询订单费用-预支付
     * @param queryOrderFeeDto
     * @return
     */
    public QueryOrderFeeVo queryFeePrePay(QueryOrderFeeDto queryOrderFeeDto);

    /**
     * 月卡预支付
     * @param mpUser,monthPayVo
     * @return
     */
    public MpMonthPayResponse monthPrePay(MpUser mpUser, MpMonthPayVo monthPayVo);

    /**
     * 查询订单费用-保存订单预支付
     * @param queryOrderFeeDto
     * @return
     */
    public QueryOrderFeeVo queryFeeSaveOrderPay(QueryOrderFeeDto queryOrderFeeDto);

    /**
     * 统一下单,微信支付 支付宝支付
     * @param unifiedOrderVo
     * @return
     */
    UnifiedOrderResponse doUnifiedOrder(UnifiedOrderVo unifiedOrderVo);

    /**
     * 支付
     */
    public UnifiedOrderResponse prePay(QueryOrderFeeDto queryOrderFeeDto, QueryOrderFeeVo feeVo);

    /**
     * 支付中心支付结果通知
     */
    void payResult(PayCenterBaseRequest<Notification4PayRequest> payCenterBaseRequest);

}
