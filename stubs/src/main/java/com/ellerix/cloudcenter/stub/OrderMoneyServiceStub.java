// Stands in for the cloudcenter server's OrderMoneyService: toll collectors' shift cash books, kept in the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.OrderMoneyService;
import com.ellerix.cloudcenter.api.response.WorkRecordDto;
import com.ellerix.cloudcenter.api.response.WorkReportDto;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.cloudcenter.stub.CloudStore.User;
import com.ellerix.cloudcenter.stub.CloudStore.WorkReport;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static com.ellerix.cloudcenter.stub.CloudStore.*;

@Service
public class OrderMoneyServiceStub implements OrderMoneyService {

    @Autowired
    private CloudStore store;

    private WorkReport open(Integer userId, Long parkId) {
        return store.getWorkReports().stream().filter(r -> r.getUserId().equals(userId) && r.getParkId().equals(parkId) && r.getEndTime() == null)
                .findFirst().orElse(null);
    }

    private WorkReport start(Integer userId, Long parkId, Date startTime) {
        WorkReport r = new WorkReport();
        r.setId((int) store.nextId());
        r.setUserId(userId);
        r.setParkId(parkId);
        r.setStartTime(startTime);
        store.getWorkReports().add(r);
        return r;
    }

    /** Opens a shift in each of the user's parks that has none open. */
    @Override
    public synchronized ObjectResponse addWorkReports(Integer userId) {
        User u = store.user(userId);
        if (u == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404);
        }
        store.parksOf(u).stream().filter(p -> open(userId, p.getId()) == null).forEach(p -> start(userId, p.getId(), new Date()));
        return ResultTools.success();
    }

    @Override
    public ObjectResponse<WorkRecordDto> getParkReportMoney(Integer userId, String parkCode) {
        ParkRec park = store.park(parkCode);
        WorkReport r = park == null ? null : open(userId, park.getId());
        if (r == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "当前没有未结账的班次");
        }
        List<OrderPay> pays = store.getPays().stream().filter(p -> r.getPayIds().contains(p.getId())).collect(Collectors.toList());
        WorkRecordDto dto = new WorkRecordDto();
        dto.setId(r.getId());
        dto.setParkCode(parkCode);
        dto.setStartTime(r.getStartTime());
        dto.setCount(pays.size());
        dto.setMoney(yuan(pays.stream().map(p -> money(p.getPaidPrice())).reduce(BigDecimal.ZERO, BigDecimal::add)));
        return ResultTools.success(dto);
    }

    /** Closes the user's open shifts (of that park, else of all) at endTime and opens the next ones from there. */
    @Override
    public synchronized ObjectResponse settleAccounts(Integer userId, String parkCode, String endTime, Integer from) {
        Date end = endTime == null ? new Date() : parse(endTime);
        ParkRec park = parkCode == null ? null : store.park(parkCode);
        List<WorkReport> open = store.getWorkReports().stream().filter(r -> r.getUserId().equals(userId) && r.getEndTime() == null
                && (park == null || r.getParkId().equals(park.getId()))).collect(Collectors.toList());
        if (open.isEmpty()) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "当前没有未结账的班次");
        }
        open.forEach(r -> {
            r.setEndTime(end);
            start(userId, r.getParkId(), end);
        });
        return ResultTools.success();
    }

    @Override
    public ObjectResponse<WorkReportDto> getWorkReport(Integer userId, Long parkId) {
        WorkReport r = open(userId, parkId);
        if (r == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "当前没有未结账的班次");
        }
        WorkReportDto dto = new WorkReportDto();
        dto.setId(r.getId());
        dto.setParkId(r.getParkId());
        dto.setUserId(r.getUserId());
        dto.setStartTime(r.getStartTime());
        return ResultTools.success(dto);
    }

    @Override
    public ObjectResponse addOrderMoney(Integer reportId, Long orderPayId) {
        WorkReport r = store.getWorkReports().stream().filter(x -> x.getId().equals(reportId) && x.getEndTime() == null).findFirst().orElse(null);
        if (r == null || store.getPays().stream().noneMatch(p -> p.getId().equals(orderPayId))) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404);
        }
        r.getPayIds().add(orderPayId);
        return ResultTools.success();
    }
}
