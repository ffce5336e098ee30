// Stands in for the cloudcenter server's ParkDeviceService: lane devices, their states and alarms, and intercom call logs, from the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.ParkDeviceService;
import com.ellerix.cloudcenter.api.request.CallLogRequest;
import com.ellerix.cloudcenter.api.request.QueryCallLogRequest;
import com.ellerix.cloudcenter.api.request.QueryDeviceRequest;
import com.ellerix.cloudcenter.api.response.ParkCallLogDto;
import com.ellerix.cloudcenter.api.response.ParkDeviceDto;
import com.ellerix.cloudcenter.domain.device.ParkDevice;
import com.ellerix.cloudcenter.domain.device.ParkDevrecord;
import com.ellerix.cloudcenter.stub.CloudStore.CallLog;
import com.ellerix.cloudcenter.stub.CloudStore.Device;
import com.ellerix.cloudcenter.stub.CloudStore.DeviceAt;
import com.ellerix.cloudcenter.stub.CloudStore.Lane;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.*;
import java.util.stream.Collectors;

import static com.ellerix.cloudcenter.stub.CloudStore.*;

@Service
public class ParkDeviceServiceStub implements ParkDeviceService {

    /** A device state other than this one is an alarm. */
    private static final int NORMAL = 1;

    @Autowired
    private CloudStore store;

    private static Map<String, Object> count(long n) {
        Map<String, Object> m = new HashMap<>();
        m.put("count", n);
        return m;
    }

    private static ParkDeviceDto toDto(ParkRec p, Lane l, Device d) {
        ParkDeviceDto dto = new ParkDeviceDto();
        dto.setId(d.getId());
        dto.setParkCode(p.getParkCode());
        dto.setParkName(p.getParkName());
        dto.setAisleCode(l.getCode());
        dto.setAisleName(l.getName());
        dto.setDeviceCode(d.getSerialNumber());
        dto.setDeviceType(d.getDeviceType());
        dto.setStatus(d.getStatus());
        return dto;
    }

    /** All devices of the parks in the comma list of codes. */
    private List<ParkDeviceDto> devices(String parkCodes) {
        List<ParkDeviceDto> list = new ArrayList<>();
        store.parksByCodes(parkCodes).forEach(p -> p.getLanes().forEach(l -> l.getDevices().forEach(d -> list.add(toDto(p, l, d)))));
        return list;
    }

    private List<ParkDeviceDto> devices(QueryDeviceRequest r) {
        return devices(r.getParkCode()).stream().filter(d -> (r.getStatus() == null || r.getStatus().contains(d.getStatus()))
                && (r.getDeviceType() == null || r.getDeviceType().contains(d.getDeviceType()))
                && (r.getAisleCode() == null || r.getAisleCode().contains(d.getAisleCode()))).collect(Collectors.toList());
    }

    private List<ParkDevrecord> alarms(QueryDeviceRequest r) {
        Set<String> codes = split(r.getParkCode());
        Date start = parse(r.getStartTime()), end = parse(r.getEndTime());
        return store.getDeviceRecords().stream().filter(x -> !Integer.valueOf(NORMAL).equals(x.getState()) && codes.contains(x.getParkCode())
                        && in(x.getRecordTime(), start, end) && (r.getDeviceType() == null || r.getDeviceType().contains(x.getDeviceType()))
                        && (r.getAisleCode() == null || r.getAisleCode().contains(x.getAisleCode())))
                .sorted(Comparator.comparing(ParkDevrecord::getRecordTime).reversed()).collect(Collectors.toList());
    }

    private List<CallLog> calls(QueryCallLogRequest r) {
        Set<String> codes = split(r.getParkCode());
        Date start = parse(r.getStartTime()), end = parse(r.getEndTime());
        return store.getCallLogs().stream().filter(c -> codes.contains(c.getParkCode()) && in(c.getCallTime(), start, end)
                        && (r.getStatus() == null || r.getStatus().equals(c.getStatus())) && (r.getDirection() == null || r.getDirection().equals(c.getDirection())))
                .sorted(Comparator.comparing(CallLog::getCallTime).reversed()).collect(Collectors.toList());
    }

    @Override
    public ObjectResponse<List<ParkCallLogDto>> getCallLogList(QueryCallLogRequest request) {
        return ResultTools.success(page(calls(request), request.getPageNo(), request.getPageSize()).stream().map(c -> {
            ParkRec p = store.park(c.getParkCode());
            ParkCallLogDto d = new ParkCallLogDto();
            d.setParkName(p.getParkName());
            d.setAisleName(store.laneName(p.getId(), c.getAisleCode()));
            d.setDirection(String.valueOf(c.getDirection()));
            d.setStatus(c.getStatus());
            d.setOperAccount(c.getOperAccount());
            d.setCallTime(format(c.getCallTime()));
            long s = (c.getEndTime().getTime() - c.getCallTime().getTime()) / 1000;
            d.setCallTimeStr((s >= 60 ? s / 60 + "分" : "") + s % 60 + "秒");
            return d;
        }).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<Map<String, Object>> countCallLogList(QueryCallLogRequest request) {
        return ResultTools.success(count(calls(request).size()));
    }

    /** Starts a call's log, or updates the log of that messageCode (the call lasts until its last update); action 2 (answered) marks it answered (status 2). */
    @Override
    public synchronized ObjectResponse addCallLog(CallLogRequest request) {
        ParkRec p = store.park(request.getParkCode());
        if (p == null || store.lane(p, request.getAisleCode()) == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "车场或通道不存在");
        }
        CallLog log = store.getCallLogs().stream().filter(c -> request.getMessageCode() != null && request.getMessageCode().equals(c.getMessageCode()))
                .findFirst().orElse(null);
        if (log == null) {
            log = new CallLog();
            log.setId(store.nextId());
            log.setParkCode(p.getParkCode());
            log.setAisleCode(request.getAisleCode());
            log.setMessageCode(request.getMessageCode());
            log.setDirection(request.getDirection());
            log.setCallTime(new Date());
            log.setStatus(1);
            store.getCallLogs().add(log);
        }
        if (Integer.valueOf(2).equals(request.getAction())) {
            log.setStatus(2);
        }
        log.setEndTime(new Date());
        log.setDeviceCode(request.getDeviceCode());
        log.setOperAccount(request.getOperAccount());
        return ResultTools.success();
    }

    /** Alarms of those parks' lane devices (cameras, screens) that are still not back to normal. */
    @Override
    public ObjectResponse<List<ParkDevrecord>> getChannelAlarm(String parkCodes) {
        Set<String> faulty = devices(parkCodes).stream().filter(d -> !Integer.valueOf(NORMAL).equals(d.getStatus()) && d.getDeviceType() != 3)
                .map(ParkDeviceDto::getDeviceCode).collect(Collectors.toSet());
        QueryDeviceRequest r = new QueryDeviceRequest();
        r.setParkCode(parkCodes);
        return ResultTools.success(alarms(r).stream().filter(a -> faulty.contains(a.getDeviceNo())).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse countUserDeviceList(QueryDeviceRequest request) {
        return ResultTools.success(count(devices(request).size()));
    }

    @Override
    public ObjectResponse<List<ParkDeviceDto>> getUserDeviceList(QueryDeviceRequest request) {
        return ResultTools.success(page(devices(request), request.getPageNo(), request.getPageSize()));
    }

    /** Sets the device's state and logs it. */
    @Override
    public synchronized ObjectResponse reportDeviceStatus(String deviceNo, Integer type, Integer state) {
        DeviceAt at = store.device(deviceNo);
        if (at == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "设备不存在");
        }
        at.getDevice().setStatus(state);
        ParkDevrecord r = new ParkDevrecord();
        r.setId(store.nextId());
        r.setParkCode(at.getPark().getParkCode());
        r.setAisleCode(at.getLane().getCode());
        r.setDeviceNo(deviceNo);
        r.setDeviceType(type == null ? at.getDevice().getDeviceType() : type);
        r.setState(state);
        r.setRecordTime(new Date());
        store.getDeviceRecords().add(r);
        return ResultTools.success();
    }

    @Override
    public ObjectResponse<List<ParkDeviceDto>> getDeviceByUser(Integer userId, Integer type) {
        String codes = store.parksOf(store.user(userId)).stream().map(ParkRec::getParkCode).collect(Collectors.joining(","));
        return ResultTools.success(devices(codes).stream().filter(d -> type == null || type.equals(d.getDeviceType())).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<Map<String, Object>> countDeviceAlarmList(QueryDeviceRequest request) {
        return ResultTools.success(count(alarms(request).size()));
    }

    @Override
    public ObjectResponse<List<ParkDevrecord>> getDeviceAlarmList(QueryDeviceRequest request) {
        return ResultTools.success(page(alarms(request), request.getPageNo(), request.getPageSize()));
    }

    @Override
    public ObjectResponse<List<ParkDeviceDto>> getDeviceList(QueryDeviceRequest request) {
        return getUserDeviceList(request);
    }

    @Override
    public ObjectResponse<ParkDeviceDto> getDeviceDetail(String parkCode, Integer recordId) {
        return devices(parkCode).stream().filter(d -> recordId != null && d.getId().equals(recordId.longValue())).findFirst()
                .map(d -> ResultTools.success(d)).orElse(ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "设备不存在"));
    }

    @Override
    public ObjectResponse<ParkDevice> getDeviceBySerialNumber(String serialNumber) {
        DeviceAt at = store.device(serialNumber);
        if (at == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "设备不存在");
        }
        ParkDevice pd = new ParkDevice();
        pd.setId(at.getDevice().getId());
        pd.setParkId(at.getPark().getId());
        pd.setSerialNumber(serialNumber);
        pd.setDeviceType(at.getDevice().getDeviceType());
        pd.setStatus(at.getDevice().getStatus());
        return ResultTools.success(pd);
    }
}
