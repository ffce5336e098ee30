// Stands in for the cloudcenter server's API: remote interface OrderCarInfoService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.response.EnterMatchDto;
import com.ellerix.cloudcenter.api.response.ParkEnterOrexitCountDto;
import com.ellerix.commonbase.domain.OrderCarInfo;
import java.util.Date;
import java.util.List;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface OrderCarInfoService {
    ObjectResponse<List<ParkEnterOrexitCountDto>> countDaysEnterOrExitNum(String parkIds, Integer day, String month);
    ObjectResponse<OrderCarInfo> getCarInfo(String orderNum, Long parkId);
    ObjectResponse<List<EnterMatchDto>> getEnterMatchList(String parkCode, Date startTime, Date endTime, String plateNum, boolean noPlate, Integer pageNo, Integer pageSize);
}
