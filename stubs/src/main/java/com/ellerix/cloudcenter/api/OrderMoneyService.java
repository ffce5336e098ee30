// Stands in for the cloudcenter server's API: remote interface OrderMoneyService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.response.WorkRecordDto;
import com.ellerix.cloudcenter.api.response.WorkReportDto;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface OrderMoneyService {
    ObjectResponse addWorkReports(Integer userId);
    ObjectResponse<WorkRecordDto> getParkReportMoney(Integer userId, String parkCode);
    ObjectResponse settleAccounts(Integer userId, String parkCode, String endTime, Integer from);
    ObjectResponse<WorkReportDto> getWorkReport(Integer userId, Long parkId);
    ObjectResponse addOrderMoney(Integer reportId, Long orderPayId);
}
