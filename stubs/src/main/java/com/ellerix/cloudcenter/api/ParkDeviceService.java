// Stands in for the cloudcenter server's API: remote interface ParkDeviceService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.request.*;
import com.ellerix.cloudcenter.api.response.*;
import com.ellerix.cloudcenter.domain.device.*;
import java.util.List;
import java.util.Map;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface ParkDeviceService {
    ObjectResponse<List<ParkCallLogDto>> getCallLogList(QueryCallLogRequest request);
    ObjectResponse<Map<String, Object>> countCallLogList(QueryCallLogRequest request);
    ObjectResponse addCallLog(CallLogRequest request);
    ObjectResponse<List<ParkDevrecord>> getChannelAlarm(String parkCodes);
    ObjectResponse countUserDeviceList(QueryDeviceRequest request);
    ObjectResponse<List<ParkDeviceDto>> getUserDeviceList(QueryDeviceRequest request);
    ObjectResponse reportDeviceStatus(String deviceNo, Integer type, Integer state);
    ObjectResponse<List<ParkDeviceDto>> getDeviceByUser(Integer userId, Integer type);
    ObjectResponse<Map<String, Object>> countDeviceAlarmList(QueryDeviceRequest request);
    ObjectResponse<List<ParkDevrecord>> getDeviceAlarmList(QueryDeviceRequest request);
    ObjectResponse<List<ParkDeviceDto>> getDeviceList(QueryDeviceRequest request);
    ObjectResponse<ParkDeviceDto> getDeviceDetail(String parkCode, Integer recordId);
    ObjectResponse<ParkDevice> getDeviceBySerialNumber(String serialNumber);
}
