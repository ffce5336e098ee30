/*
 * Declares the park reporting queries and record lookups for the boss view. The summary reports
 * and chart counts take the park ids as a single string, while the paged list queries and
 * single-record detail lookups cover payments, entries, exits and monthly cards. The report and
 * count methods wrap their results in ObjectResponse. The list and detail methods return the
 * response objects directly.
 */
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

public interface BossService {
    /**
     * Takes a type code and start and end times as strings, the same parameters as getReportPay.
     */
    ObjectResponse getMonthReport(String parkIdList, Integer type, String startTime, String endTime);

    ObjectResponse getReportPay(String parkIdList, Integer type, String startTime, String endTime);

    /**
     * Shares the parkIdList, day and pointMonth parameters with getPayCountList, getPayCount and
     * getEnexFlow.
     */
    ObjectResponse<List<BossParkingTimeResponse>> getParkingTimeCount(String parkIdList,Integer day, String pointMonth);

    /**
     * Adds a start year and an end year to the shared parkIdList, day and pointMonth parameters.
     */
    ObjectResponse<List<SumOrderDatePayDto>> getOrderPayListCount(String parkIdList,Integer day, String pointMonth, Integer startYear, Integer endYear);
    ObjectResponse<List<OrderPayWayDto>> getPayCountList(String parkIdList, Integer day, String pointMonth);

    ObjectResponse<List<PayWayCountDto>> getPayCount(String parkIdList, Integer day, String pointMonth);

    ObjectResponse<List<ParkEnterOrexitCountDto>> getEnexFlow(String parkIdList, Integer day, String pointMonth);

    /**
     * Returns one aggregated fee record for the given parks rather than a list.
     */
    BossQueryOrderResponse getFeeDetails(List<Long> parkIds, Integer type, String startTime, String endTime);

    /**
     * Paged by pageNo and pageSize. It takes Date times, unlike the string times of the report
     * methods, and payWay is a list of codes rather than one value.
     */
    List<BossQueryOrderResponse> getPayList(String parkCode, String plateNumber, List<Integer> payWay, Date startTime, Date endTime, Integer pageNo, Integer pageSize);

    /**
     * Detail view for a single payment, found by its trade number.
     */
    BossQueryOrderResponse getOrderPayDetail(String tradeNo);

    /**
     * Uses the same parameters as getExitList, with plateNumber after the times rather than before
     * them as in getPayList.
     */
    List<BossQueryEnexResponse> getEnterList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo, Integer pageSize, List<Integer> type);

    /**
     * Entry and exit details are both found by order number, not by park and record id.
     */
    BossQueryEnexResponse getEnterDetail(String orderNum);

    List<BossQueryEnexResponse> getExitList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo, Integer pageSize, List<Integer> type);

    BossQueryEnexResponse getExitDetail(String orderNum);

    /**
     * Takes its time range as strings, unlike the Date ranges of the entry and exit lists.
     */
    List<BossQueryMonthResponse> getMonthCarList(String parkCode, String plateNumber, List<Integer> cardStatus, Integer pageNo, Integer pageSize, String startTime, String endTime);

    /**
     * Needs the park code as well as the record id to find one monthly card record.
     */
    BossQueryMonthResponse getMonthCarDetail(String parkCode, Integer recordId);
}
