// Stands in for the cloudcenter server's OrderCarInfoService: entry captures, plate matching and entry/exit counts from the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.OrderCarInfoService;
import com.ellerix.cloudcenter.api.response.EnterMatchDto;
import com.ellerix.cloudcenter.api.response.ParkEnterOrexitCountDto;
import com.ellerix.cloudcenter.domain.merchant.DiscountDay;
import com.ellerix.cloudcenter.stub.CloudStore.Order;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderCarInfo;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;

import static com.ellerix.cloudcenter.stub.CloudStore.*;

@Service
public class OrderCarInfoServiceStub implements OrderCarInfoService {

    @Autowired
    private CloudStore store;

    /** Entries and exits of those parks in the period, per hour for one day, else per day. */
    @Override
    public ObjectResponse<List<ParkEnterOrexitCountDto>> countDaysEnterOrExitNum(String parkIds, Integer day, String month) {
        Date[] p = period(day, month);
        SimpleDateFormat unit = new SimpleDateFormat(day != null && day >= 1 && day <= 3 ? "HH:00" : "yyyy-MM-dd");
        Set<Long> ids = store.parksByIds(parkIds).stream().map(ParkRec::getId).collect(Collectors.toSet());
        Map<String, ParkEnterOrexitCountDto> buckets = new TreeMap<>();
        for (Order o : store.getOrders()) {
            if (!ids.contains(o.getParkId())) {
                continue;
            }
            if (in(date(o.getEnterTime()), p[0], p[1])) {
                ParkEnterOrexitCountDto b = bucket(buckets, unit.format(date(o.getEnterTime())));
                b.setEnterNum(b.getEnterNum() + 1);
            }
            if (o.getExitTime() != null && in(date(o.getExitTime()), p[0], p[1])) {
                ParkEnterOrexitCountDto b = bucket(buckets, unit.format(date(o.getExitTime())));
                b.setExitNum(b.getExitNum() + 1);
            }
        }
        return ResultTools.success(new ArrayList<>(buckets.values()));
    }

    private static ParkEnterOrexitCountDto bucket(Map<String, ParkEnterOrexitCountDto> buckets, String time) {
        return buckets.computeIfAbsent(time, t -> {
            ParkEnterOrexitCountDto d = new ParkEnterOrexitCountDto();
            d.setTime(t);
            d.setEnterNum(0);
            d.setExitNum(0);
            return d;
        });
    }

    @Override
    public ObjectResponse<OrderCarInfo> getCarInfo(String orderNum, Long parkId) {
        Order o = store.order(orderNum);
        if (o == null || !o.getParkId().equals(parkId)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "订单不存在");
        }
        OrderCarInfo info = new OrderCarInfo();
        info.setEnterNo(store.laneName(o.getParkId(), o.getEnterLane()));
        info.setEnterImage(o.getEnterImg());
        return ResultTools.success(info);
    }

    /** Cars in that park entered in [start, end] whose plate contains the fragment; plateless ones ("临...") when noPlate. */
    @Override
    public ObjectResponse<List<EnterMatchDto>> getEnterMatchList(String parkCode, Date startTime, Date endTime, String plateNum, boolean noPlate, Integer pageNo, Integer pageSize) {
        ParkRec park = store.park(parkCode);
        String key = plateNum == null ? "" : plateNum.toUpperCase();
        List<Order> found = park == null ? new ArrayList<>() : store.orders(o -> o.getStatus() == 1 && o.getParkId().equals(park.getId())
                && in(date(o.getEnterTime()), startTime, endTime) && o.getPlateNum().toUpperCase().contains(key)
                && o.getPlateNum().startsWith("临") == noPlate);
        if (found.isEmpty()) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "车辆不在场");
        }
        return ResultTools.success(page(found, pageNo, pageSize).stream().map(o -> {
            EnterMatchDto d = new EnterMatchDto();
            d.setOrderNum(o.getOrderNum());
            d.setPlateNumber(o.getPlateNum());
            d.setEnterTime(format(date(o.getEnterTime())));
            d.setType(o.getType());
            d.setCarType(o.getCarType());
            d.setParkTime(duration(now() - o.getEnterTime()));
            store.getDiscountDays().stream().filter(x -> x.getPlateNum().equals(o.getPlateNum()) && o.getParkId().equals(x.getParkId().longValue()))
                    .map(DiscountDay::getEndTime).max(Date::compareTo).ifPresent(end -> d.setDisCountEndTime(format(end)));
            return d;
        }).collect(Collectors.toList()));
    }
}
