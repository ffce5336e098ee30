// Stands in for the cloudcenter server's API: remote interface OrderPayService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.request.*;
import com.ellerix.cloudcenter.api.response.*;
import com.ellerix.cloudcenter.domain.order.*;
import com.ellerix.commonbase.domain.OrderPay;
import java.util.Date;
import java.util.List;
import java.util.Map;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface OrderPayService {
    ObjectResponse<Long> addOrderPay(OrderPay orderPay);
    ObjectResponse finishPayAndDiscount(OrderPay orderPay);
    ObjectResponse<OrderPay> findOne(OrderPay example);
    ObjectResponse<List<OrderPay>> selectByOrderNum(String orderNum);
    ObjectResponse<List<OrderPayDto>> getOrderPayList(String parkCode, String plateNumber, List<Integer> payWay, Date startTime, Date endTime, Integer pageNo, Integer pageSize, String userName, List<Integer> payChannel, String orderNum, Integer type);
    ObjectResponse<Map<String, Object>> countOrderPayList(String parkCode, String plateNumber, List<Integer> payWay, Date startTime, Date endTime, String userName, List<Integer> payChannel, Integer type);
    ObjectResponse<OrderPayDto> getOrderPayDetail(String parkCode, Integer recordId, String tradeNo);
    ObjectResponse<List<PayWayCountDto>> countReportPay(String parkIds, String startTime, String endTime);
    ObjectResponse<List<SumOrderDatePayDto>> sumOrderPayMtype(BossOrderPayRequest request);
    ObjectResponse<List<OrderPayWayDto>> countTemPayType(String parkIds, Integer day, String month);
    ObjectResponse<List<PayWayCountDto>> payWayCount(FlowRequest request, Integer day, String month);
    ObjectResponse<SumOrderPayDto> summaryReportPay(String parkIds, String startTime, String endTime);
    ObjectResponse<SumOrderPayDto> sumOrderPay(SumOrderPayRequest request);
    ObjectResponse<List<InvoiceResponse>> getInvoiceList(InvoiceRequest request);
}
