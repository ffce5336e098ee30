// Stands in for the cloudcenter server's API: remote interface OrderService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.response.*;
import com.ellerix.commonbase.domain.OrderInfo;
import java.util.Date;
import java.util.List;
import java.util.Map;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface OrderService {
    ObjectResponse<OrderInfo> findInPark(String plateNum, String parkCode);
    ObjectResponse<OrderInfo> fuzzyPlate(Long parkId, String aisleCode, String plateNum);
    ObjectResponse<OrderInfo> findByOrderNum(String orderNum);
    ObjectResponse<List<EnterCarDto>> getAlarmPlateList(String parkCodes, Date startTime, Date endTime);
    ObjectResponse<Map<String, Object>> countEnterCarList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo, Integer pageSize, List<Integer> type, Integer reliability);
    ObjectResponse<List<EnterCarDto>> getEnterCarList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo, Integer pageSize, List<Integer> type, Integer reliability);
    ObjectResponse<Map<String, Object>> countExitCarList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo, Integer pageSize, List<Integer> type);
    ObjectResponse<List<ExitCarDto>> getExitCarList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo, Integer pageSize, List<Integer> type, Date enterStartTime, Date enterEndTime);
    ObjectResponse<EnterCarDto> getEnterCarDetail(String parkCode, Integer recordId);
    ObjectResponse<ExitCarDto> getExitCarDetail(String parkCode, Integer recordId);
    ObjectResponse delOrder(String orderNum);
    ObjectResponse checkCar(String orderNum, String plateNum, Integer carType);
    ObjectResponse modifyCar(String orderNum, String plateNum, Integer carType);
    ObjectResponse<List<ExitCarDto>> countParkingTime(String parkIds, Integer day, String month);
    ObjectResponse<List<OrderDto>> getMpOrderList(Integer mpUserId, String plateNum, String startTime, String endTime, Integer type, Integer pageNo, Integer pageSize);
    ObjectResponse<OrderDto> getMpOrderDetail(Integer type, Long recordId);
}
