// Stand-in for the data center's park-device service (lane cameras, gates, fees, voice)
package com.ellerix.datacenter.stub;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import com.ellerix.api.OssService;
import com.ellerix.cloudcenter.stub.CloudStore;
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
import com.ellerix.datacenter.api.response.EnterCarInfoResponse;
import com.ellerix.datacenter.api.response.ExitCarInfoResponse;
import com.ellerix.datacenter.api.response.PullfeeResponse;

@Service
public class ManageServiceStub implements ManageService {

    @Autowired
    private DataCenterLog dataCenterLog;
    @Autowired
    private CloudStore store;
    @Autowired
    private OssService ossService;

    /** Fees set by modifyCacheFee, by order number: {fee, time set (epoch s)}. */
    private final Map<String, Object[]> cachedFees = new ConcurrentHashMap<>();

    /** What the lane camera sees (type 1 entry lane, 2 exit lane): the cloudcenter store's car at that lane. */
    @Override
    public ObjectResponse getCarInfoFromRedis(String parkCode, String aisleCode, Integer type) {
        CloudStore.Order o = store.atLane(parkCode, aisleCode, Integer.valueOf(1).equals(type));
        if (o == null || (type != 1 && type != 2)) {
            return ResultTools.fail("404", "通道相机未识别到车辆");
        }
        if (type == 1) {
            EnterCarInfoResponse r = new EnterCarInfoResponse();
            r.setEnterNum(o.getPlateNum());
            r.setType(o.getType());
            r.setCarType(o.getCarType());
            r.setImgUrl(ossService.getImageUrl(o.getEnterImg()));
            r.setOrderNum(o.getOrderNum());
            return ResultTools.success(r);
        }
        ExitCarInfoResponse r = new ExitCarInfoResponse();
        r.setExitNum(o.getPlateNum());
        r.setEnterNum(o.getPlateNum());
        r.setType(o.getType());
        r.setCarType(o.getCarType());
        r.setEnterTime(new Date(o.getEnterTime() * 1000));
        r.setExitTime(new Date());
        r.setImgUrl(ossService.getImageUrl("exit/" + o.getOrderNum() + ".jpg"));
        r.setOrderNum(o.getOrderNum());
        return ResultTools.success(r);
    }

    @Override
    public ObjectResponse getCarInfoFromCamera(String parkCode, String aisleCode, Integer type) {
        dataCenterLog.record("getCarInfoFromCamera", parkCode + "/" + aisleCode + "/" + type);
        return getCarInfoFromRedis(parkCode, aisleCode, type);
    }

    /** The order's fee now from the cloudcenter store; after modifyCacheFee the set fee less what was paid since. */
    @Override
    public ObjectResponse<PullfeeResponse> pullFee(PullfeeRequest request) {
        CloudStore.ParkRec park = store.park(request.getParkCode());
        CloudStore.Order o = StringUtils.isNotEmpty(request.getOrderNum()) ? store.order(request.getOrderNum())
                : park == null ? null : store.inPark(request.getPlateNum(), park.getId());
        if (o == null) {
            return ResultTools.fail("404", "未查询到订单费用");
        }
        CloudStore.Fee fee = store.fee(o);
        BigDecimal needPay = fee.getUnpay();
        Object[] cached = cachedFees.get(o.getOrderNum());
        if (cached != null) {
            BigDecimal paidSince = store.paysOf(o.getOrderNum()).stream()
                    .filter(p -> Integer.valueOf(2).equals(p.getPayStatus()) && p.getPayTime() != null && p.getPayTime() >= (Long) cached[1])
                    .map(p -> CloudStore.money(p.getPaidPrice())).reduce(BigDecimal.ZERO, BigDecimal::add);
            needPay = CloudStore.money((String) cached[0]).subtract(paidSince).max(BigDecimal.ZERO);
        }
        PullfeeResponse response = new PullfeeResponse();
        response.setTotalPrice(CloudStore.yuan(fee.getTotal()));
        response.setPaidPrice(CloudStore.yuan(fee.getPaid()));
        response.setDiscountPrice(CloudStore.yuan(fee.getTotal().subtract(fee.getPaid()).subtract(needPay).max(BigDecimal.ZERO)));
        response.setNeedPayPrice(CloudStore.yuan(needPay));
        response.setLastPayTime(fee.getLastPayTime());
        response.setQueryTime(fee.getQueryTime());
        return ResultTools.success(response);
    }

    @Override
    public ObjectResponse modifyCacheFee(ModifyFeeRequest request) {
        if (request.getOrderNum() == null || request.getUpFee() == null) {
            return ResultTools.fail("400", "订单号或金额为空");
        }
        cachedFees.put(request.getOrderNum(), new Object[] {request.getUpFee(), CloudStore.now()});
        return dataCenterLog.record("modifyCacheFee", request);
    }

    /** Opens the entry gate and opens the car's order in the cloudcenter store. */
    @Override
    public ObjectResponse allowEnter(EnterRequest request) {
        CloudStore.ParkRec park = store.park(request.getParkCode());
        if (store.lane(park, request.getAisleCode()) == null || store.inPark(request.getPlateNum(), park.getId()) != null) {
            return ResultTools.fail("500", "车辆已在场或通道不存在");
        }
        store.enter(park, request.getPlateNum(), request.getCarType(), request.getType(), request.getAisleCode(), CloudStore.now());
        return dataCenterLog.record("allowEnter", request);
    }

    /** Opens the exit gate and closes the car's order in the cloudcenter store. */
    @Override
    public ObjectResponse allowExit(ExitRequest request) {
        CloudStore.ParkRec park = store.park(request.getParkCode());
        CloudStore.Order o = StringUtils.isNotEmpty(request.getOrderNum()) ? store.order(request.getOrderNum())
                : park == null ? null : store.inPark(request.getPlateNum(), park.getId());
        if (o == null || o.getStatus() != 1) {
            return ResultTools.fail("404", "车辆不在场");
        }
        store.exit(o.getOrderNum(), request.getAisleCode(), CloudStore.now());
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
