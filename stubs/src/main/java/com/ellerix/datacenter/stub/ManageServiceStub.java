// Stand-in for the data center's park-device service (lane cameras, gates, fees, voice)
package com.ellerix.datacenter.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.datacenter.api.ManageService;
import com.ellerix.datacenter.api.request.CloseBrakeRequest;
import com.ellerix.datacenter.api.request.EnterRequest;
import com.ellerix.datacenter.api.request.ExitRequest;
import com.ellerix.datacenter.api.request.ModifyFeeRequest;
import com.ellerix.datacenter.api.request.OpenBrakeRequest;
import com.ellerix.datacenter.api.request.PullfeeRequest;
import com.ellerix.datacenter.api.request.VoiceReportRequest;
import com.ellerix.datacenter.api.response.PullfeeResponse;

@Service
public class ManageServiceStub implements ManageService {

    @Autowired
    private DataCenterLog dataCenterLog;

    /** Fees set by modifyCacheFee, by order number. */
    private final Map<String, String> cachedFees = new ConcurrentHashMap<>();

    // SIMPLE VERSION: no lane camera here, so these reads answer "nothing seen". To be joined to the
    // cloudcenter store (com.ellerix.cloudcenter.stub.CloudStore): the car in park at that lane.
    @Override
    public ObjectResponse getCarInfoFromRedis(String parkCode, String aisleCode, Integer type) {
        return ResultTools.fail("404", "通道相机未识别到车辆");
    }

    @Override
    public ObjectResponse getCarInfoFromCamera(String parkCode, String aisleCode, Integer type) {
        dataCenterLog.record("getCarInfoFromCamera", parkCode + "/" + aisleCode + "/" + type);
        return getCarInfoFromRedis(parkCode, aisleCode, type);
    }

    // SIMPLE VERSION: answers only a fee set by modifyCacheFee. To be joined to the cloudcenter
    // store's fee of the order (com.ellerix.cloudcenter.stub.CloudStore).
    @Override
    public ObjectResponse<PullfeeResponse> pullFee(PullfeeRequest request) {
        String fee = request.getOrderNum() == null ? null : cachedFees.get(request.getOrderNum());
        if (fee == null) {
            return ResultTools.fail("404", "未查询到订单费用");
        }
        PullfeeResponse response = new PullfeeResponse();
        response.setTotalPrice(fee);
        response.setPaidPrice("0.00");
        response.setDiscountPrice("0.00");
        response.setNeedPayPrice(fee);
        response.setQueryTime(System.currentTimeMillis() / 1000);
        return ResultTools.success(response);
    }

    @Override
    public ObjectResponse modifyCacheFee(ModifyFeeRequest request) {
        if (request.getOrderNum() == null || request.getUpFee() == null) {
            return ResultTools.fail("400", "订单号或金额为空");
        }
        cachedFees.put(request.getOrderNum(), request.getUpFee());
        return dataCenterLog.record("modifyCacheFee", request);
    }

    @Override
    public ObjectResponse allowEnter(EnterRequest request) {
        return dataCenterLog.record("allowEnter", request);
    }

    @Override
    public ObjectResponse allowExit(ExitRequest request) {
        return dataCenterLog.record("allowExit", request);
    }

    @Override
    public ObjectResponse requestOpenBrake(OpenBrakeRequest request) {
        return dataCenterLog.record("requestOpenBrake", request);
    }

    @Override
    public ObjectResponse requestCloseBrake(CloseBrakeRequest request) {
        return dataCenterLog.record("requestCloseBrake", request);
    }

    @Override
    public ObjectResponse callVoiceReport(VoiceReportRequest request) {
        return dataCenterLog.record("callVoiceReport", request);
    }
}
