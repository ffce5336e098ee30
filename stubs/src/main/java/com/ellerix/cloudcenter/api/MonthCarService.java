// Stands in for the cloudcenter server's API: remote interface MonthCarService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.request.MonthPayRequest;
import com.ellerix.cloudcenter.api.request.MonthReportRequest;
import com.ellerix.cloudcenter.api.response.*;
import com.ellerix.cloudcenter.domain.monthcar.MonthInfo;
import com.ellerix.cloudcenter.domain.monthcar.MonthOrder;
import java.util.List;
import java.util.Map;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface MonthCarService {
    ObjectResponse<List<MonthInfoDto>> getMonthCarList(String parkCode, String plateNumber, List<Integer> cardStatus, Integer pageNo, Integer pageSize, String startTime, String endTime, String cardOwner, String telephone, String productName, Integer validDays, Integer cardProperty);
    ObjectResponse<List<MonthInfoDto>> getMonthCarList(String searchKey, Integer pageNo, Integer pageSize, String parkCode, List<Integer> cardStatus, String startTime, String endTime, String cardOwner, String productName, Integer validDays);
    ObjectResponse<Map<String, Object>> countMonthCarList(String parkCode, String plateNumber, List<Integer> cardStatus, String startTime, String endTime, String cardOwner, String telephone, String productName, Integer validDays, Integer cardProperty);
    ObjectResponse<MonthInfoDto> getMonthCarDetail(String parkCode, Integer recordId);
    ObjectResponse<MonthInfo> getValidMonthCar(Long parkId, String plateNum);
    ObjectResponse<MonthInfo> getMonthCar(Long parkId, String plateNum);
    boolean isAbCar(Long parkId, String plateNum, Long monthId, Integer plotCount);
    ObjectResponse<MonthReportDto> countMonthCarReport(MonthReportRequest request);
    ObjectResponse saveMonthOrder(MonthOrder monthOrder);
    ObjectResponse finishMonthPay(MonthPayRequest request);
    ObjectResponse<List<MonthProductDto>> getMonthProductList(String parkCode, Long monthInfoId);
    ObjectResponse<List<MonthOrderDto>> getMonthOrderList(Integer mpUserId, String startTime, String endTime, Integer pageNo, Integer pageSize);
    ObjectResponse<MonthOrderDto> getMonthOrderDetail(Long id);
    ObjectResponse<MonthOrder> findMonthOrderByTradeNo(String tradeNo);
    MonthInfo selectMonthInfotById(Integer monthId);
    ObjectResponse<List<MonthInfo>> getMonthCarByPlateNum(Long monthId, Long parkId);
}
