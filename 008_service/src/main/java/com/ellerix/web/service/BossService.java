package com.ellerix.web.service;

import com.ellerix.cloudcenter.api.response.ParkEnterOrexitCountDto;
import com.ellerix.cloudcenter.api.response.PayWayCountDto;
import com.ellerix.cloudcenter.domain.order.OrderPayWayDto;
import com.ellerix.cloudcenter.domain.order.SumOrderDatePayDto;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.domain.response.BossParkingTimeResponse;
import com.ellerix.web.domain.response.BossQueryEnexResponse;
import com.ellerix.web.domain.response.BossQueryMonthResponse;
import com.ellerix.web.domain.response.BossQueryOrderResponse;

import java.util.Date;
import java.util.List;

/**
 * Report and list queries for the management dashboard, each scoped by park code and a date or
 * time window.
 */
public interface BossService {
    ObjectResponse getMonthReport(String parkCode, Integer month, String startDate, String endDate);

    ObjectResponse getReportPay(String parkCode, Integer payWay, String startTime, String endTime);

    ObjectResponse<List<BossParkingTimeResponse>> getParkingTimeCount(String parkCode,Integer type, String date);

    ObjectResponse<List<SumOrderDatePayDto>> getOrderPayListCount(String parkCode,Integer payWay, String startTime, Integer type, Integer num);
    ObjectResponse<List<OrderPayWayDto>> getPayCountList(String parkCode, Integer type, String date);

    ObjectResponse<List<PayWayCountDto>> getPayCount(String parkCode, Integer type, String date);

    ObjectResponse<List<ParkEnterOrexitCountDto>> getEnexFlow(String parkCode, Integer type, String date);

    /**
     * Returns one aggregated fee record for the given pay ids rather than a list.
     */
    BossQueryOrderResponse getFeeDetails(List<Long> payIds, Integer type, String date, String beginTime);

    List<BossQueryOrderResponse> getPayList(String parkCode, String beginTime, List<Integer> payWays, Date dateBefore, Date date, Integer amount, Integer type);

    BossQueryOrderResponse getOrderPayDetail(String orderId);

    /**
     * Paging is driven by nextPageId, totalRecords and pageStatus together, so callers must pass
     * back the values from the previous page.
     */
    List<BossQueryEnexResponse> getEnterList(String parkCode, Date dateBefore, Date date, String nextPageId, Integer totalRecords, Integer pageStatus, List<Integer> type);

    BossQueryEnexResponse getEnterDetail(String pageId);

    /**
     * Pages the same way as getEnterList, using exit records instead of entry records.
     */
    List<BossQueryEnexResponse> getExitList(String parkCode, Date dateBefore, Date date, String nextPageId, Integer totalRecords, Integer pageStatus, List<Integer> type);

    BossQueryEnexResponse getExitDetail(String pageId);

    /**
     * The status list and isExpire filter month cards; type is passed through as well as to
     * getMonthCarDetail.
     */
    List<BossQueryMonthResponse> getMonthCarList(String parkCode, String plateNum, List<Integer> status, Integer isExpire, Integer type, String startTime, String endTime);

    BossQueryMonthResponse getMonthCarDetail(String recordId, Integer type);
}
