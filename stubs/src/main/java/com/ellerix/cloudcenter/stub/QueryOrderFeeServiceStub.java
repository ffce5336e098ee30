// Stands in for the cloudcenter server's QueryOrderFeeService: the fee due now for a car in park, from the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.api.response.QueryOrderFeeResponse;
import com.ellerix.cloudcenter.stub.CloudStore.Fee;
import com.ellerix.cloudcenter.stub.CloudStore.Order;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import static com.ellerix.cloudcenter.stub.CloudStore.yuan;

@Service
public class QueryOrderFeeServiceStub implements QueryOrderFeeService {

    @Autowired
    private CloudStore store;

    /** The order by parkCode and orderNum, else by plate (in that park when given), else (exit "1") the car at the exit lane channelId. */
    @Override
    public ObjectResponse<QueryOrderFeeResponse> queryOrderFee(QueryOrderFeeRequest request) {
        ParkRec park = StringUtils.isBlank(request.getParkCode()) ? null : store.park(request.getParkCode());
        if (StringUtils.isNotBlank(request.getParkCode()) && park == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "车场不存在");
        }
        Order o = null;
        if (StringUtils.isNotBlank(request.getOrderNum())) {
            o = store.order(request.getOrderNum());
        } else if (StringUtils.isNotBlank(request.getPlateNum())) {
            o = store.inPark(request.getPlateNum(), park == null ? null : park.getId());
        } else if ("1".equals(request.getExit()) && park != null) {
            o = store.atLane(park.getParkCode(), request.getChannelId(), false);
        }
        if (o == null || o.getStatus() == 0 || park != null && !park.getId().equals(o.getParkId())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "未查询到在场车辆");
        }
        Fee f = store.fee(o);
        QueryOrderFeeResponse r = new QueryOrderFeeResponse();
        r.setOrderNum(o.getOrderNum());
        r.setPlateNum(o.getPlateNum());
        r.setParkName(store.park(o.getParkId()).getParkName());
        r.setCarType(o.getCarType());
        r.setTotalAmount(yuan(f.getTotal()));
        r.setPaidAmount(yuan(f.getPaid()));
        r.setDiscountAmount(yuan(f.getUsed()));
        r.setDiscountPrice(yuan(f.getDiscount().subtract(f.getUsed())));
        r.setUnpayPrice(yuan(f.getUnpay()));
        r.setStatus(f.getStatus());
        r.setEnterTime(o.getEnterTime());
        r.setPayTime(f.getLastPayTime());
        r.setQueryTime(f.getQueryTime());
        r.setParkTime(f.getParkTime());
        r.setFreeTime(store.park(o.getParkId()).getFreeMinutes());
        return ResultTools.success(r);
    }
}
