// Stands in for the cloudcenter server's CarOrderEnterService: records a car's entry in the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.CarOrderEnterService;
import com.ellerix.cloudcenter.api.request.CarEnterRequest;
import com.ellerix.cloudcenter.stub.CloudStore.Order;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.HashMap;
import java.util.Map;

@Service
public class CarOrderEnterServiceStub implements CarOrderEnterService {

    @Autowired
    private CloudStore store;

    @Override
    public ObjectResponse<Map<String, Object>> enter(CarEnterRequest request) {
        ParkRec park = request.getParkId() != null ? store.park(request.getParkId()) : store.park(request.getParkCode());
        if (park == null || StringUtils.isBlank(request.getPlateNum())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400.getCode(), "车场或车牌错误");
        }
        if (store.inPark(request.getPlateNum(), park.getId()) != null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_405.getCode(), "车辆已在场内");
        }
        long enterTime = request.getEnterTime() == null ? CloudStore.now() : request.getEnterTime();
        Order o = store.enter(park, request.getPlateNum(), request.getCarType(), request.getType(), null, enterTime);
        Map<String, Object> data = new HashMap<>();
        data.put("orderNum", o.getOrderNum());
        return ResultTools.success(data);
    }
}
