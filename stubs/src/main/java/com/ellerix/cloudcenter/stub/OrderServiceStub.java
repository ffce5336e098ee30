// Stands in for the cloudcenter server's OrderService: car orders (stays in park) from the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.response.EnterCarDto;
import com.ellerix.cloudcenter.api.response.ExitCarDto;
import com.ellerix.cloudcenter.api.response.OrderDto;
import com.ellerix.cloudcenter.domain.monthcar.MonthOrder;
import com.ellerix.cloudcenter.stub.CloudStore.Fee;
import com.ellerix.cloudcenter.stub.CloudStore.Order;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static com.ellerix.cloudcenter.stub.CloudStore.*;

@Service
public class OrderServiceStub implements OrderService {

    @Autowired
    private CloudStore store;

    private static <T> ObjectResponse<T> noOrder() {
        return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "订单不存在");
    }

    private static Map<String, Object> count(long n) {
        Map<String, Object> m = new HashMap<>();
        m.put("count", n);
        return m;
    }

    /** Orders of the parks in codes (a comma list), entered in [start, end], plate containing plateNumber, of those car types. */
    private Predicate<Order> filter(String parkCodes, Date start, Date end, String plateNumber, List<Integer> carTypes) {
        Set<String> codes = split(parkCodes);
        return o -> codes.contains(o.getParkCode()) && in(date(o.getEnterTime()), start, end)
                && (plateNumber == null || o.getPlateNum().contains(plateNumber))
                && (carTypes == null || carTypes.isEmpty() || carTypes.contains(o.getCarType()));
    }

    private EnterCarDto toEnter(Order o) {
        EnterCarDto dto = new EnterCarDto();
        dto.setId(o.getId());
        dto.setParkCode(o.getParkCode());
        dto.setParkName(store.park(o.getParkId()).getParkName());
        dto.setOrderNum(o.getOrderNum());
        dto.setPlateNumber(o.getPlateNum());
        dto.setEnterName(store.laneName(o.getParkId(), o.getEnterLane()));
        dto.setEnterTime(date(o.getEnterTime()));
        dto.setParkTimeStr(duration(now() - o.getEnterTime()));
        dto.setImgUrl(o.getEnterImg());
        dto.setType(o.getCarType());
        dto.setReliability(o.getReliability());
        return dto;
    }

    private ExitCarDto toExit(Order o) {
        Fee f = store.fee(o);
        ExitCarDto dto = new ExitCarDto();
        dto.setId(o.getId());
        dto.setParkCode(o.getParkCode());
        dto.setParkName(store.park(o.getParkId()).getParkName());
        dto.setOrderNo(o.getOrderNum());
        dto.setPlateNumber(o.getPlateNum());
        dto.setEnterName(store.laneName(o.getParkId(), o.getEnterLane()));
        dto.setExitName(store.laneName(o.getParkId(), o.getExitLane()));
        dto.setEnterTime(date(o.getEnterTime()));
        dto.setExitTime(date(o.getExitTime()));
        dto.setParkTime(f.getParkTime());
        dto.setParkTimeStr(duration(f.getParkTime()));
        dto.setTotalPrice(yuan(f.getTotal()));
        dto.setPaidPrice(yuan(f.getPaid()));
        dto.setDiscountPrice(yuan(f.getDiscount()));
        dto.setEnterImg(o.getEnterImg());
        dto.setExitImg(o.getExitImg());
        dto.setType(o.getCarType());
        return dto;
    }

    @Override
    public ObjectResponse<OrderInfo> findInPark(String plateNum, String parkCode) {
        ParkRec park = parkCode == null ? null : store.park(parkCode);
        if (parkCode != null && park == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "车场不存在");
        }
        Order o = store.inPark(plateNum, park == null ? null : park.getId());
        return o == null ? ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "车辆不在场") : ResultTools.success(store.info(o));
    }

    @Override
    public ObjectResponse<OrderInfo> fuzzyPlate(Long parkId, String aisleCode, String plateNum) {
        Order exact = store.inPark(plateNum, parkId);
        if (exact != null || plateNum == null) {
            return exact == null ? noOrder() : ResultTools.success(store.info(exact));
        }
        // the in-park plate of the same length with the most characters in place, at most two differing
        Order best = null;
        int bestSame = plateNum.length() - 3;
        for (Order o : store.orders(o -> o.getStatus() == 1 && o.getParkId().equals(parkId) && o.getPlateNum().length() == plateNum.length())) {
            int same = 0;
            for (int i = 0; i < plateNum.length(); i++) {
                same += o.getPlateNum().charAt(i) == plateNum.charAt(i) ? 1 : 0;
            }
            if (same > bestSame) {
                bestSame = same;
                best = o;
            }
        }
        return best == null ? noOrder() : ResultTools.success(store.info(best));
    }

    @Override
    public ObjectResponse<OrderInfo> findByOrderNum(String orderNum) {
        Order o = store.order(orderNum);
        return o == null ? noOrder() : ResultTools.success(store.info(o));
    }

    @Override
    public ObjectResponse<List<EnterCarDto>> getAlarmPlateList(String parkCodes, Date startTime, Date endTime) {
        return ResultTools.success(store.orders(filter(parkCodes, startTime, endTime, null, null)
                .and(o -> o.getStatus() == 1 && o.getReliability() != null && o.getReliability() < 80))
                .stream().map(this::toEnter).collect(Collectors.toList()));
    }

    private List<Order> inPark(String parkCode, Date startTime, Date endTime, String plateNumber, List<Integer> type, Integer reliability) {
        return store.orders(filter(parkCode, startTime, endTime, plateNumber, type)
                .and(o -> o.getStatus() == 1 && (reliability == null || o.getReliability() != null && o.getReliability() <= reliability)));
    }

    @Override
    public ObjectResponse<Map<String, Object>> countEnterCarList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo, Integer pageSize, List<Integer> type, Integer reliability) {
        return ResultTools.success(count(inPark(parkCode, startTime, endTime, plateNumber, type, reliability).size()));
    }

    @Override
    public ObjectResponse<List<EnterCarDto>> getEnterCarList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo, Integer pageSize, List<Integer> type, Integer reliability) {
        return ResultTools.success(page(inPark(parkCode, startTime, endTime, plateNumber, type, reliability), pageNo, pageSize)
                .stream().map(this::toEnter).collect(Collectors.toList()));
    }

    private List<Order> exited(String parkCode, Date startTime, Date endTime, String plateNumber, List<Integer> type, Date enterStart, Date enterEnd) {
        return store.orders(filter(parkCode, enterStart, enterEnd, plateNumber, type)
                .and(o -> o.getStatus() == 2 && in(date(o.getExitTime()), startTime, endTime)));
    }

    @Override
    public ObjectResponse<Map<String, Object>> countExitCarList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo, Integer pageSize, List<Integer> type) {
        return ResultTools.success(count(exited(parkCode, startTime, endTime, plateNumber, type, null, null).size()));
    }

    @Override
    public ObjectResponse<List<ExitCarDto>> getExitCarList(String parkCode, Date startTime, Date endTime, String plateNumber, Integer pageNo, Integer pageSize, List<Integer> type, Date enterStartTime, Date enterEndTime) {
        return ResultTools.success(page(exited(parkCode, startTime, endTime, plateNumber, type, enterStartTime, enterEndTime), pageNo, pageSize)
                .stream().map(this::toExit).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<EnterCarDto> getEnterCarDetail(String parkCode, Integer recordId) {
        Order o = recordId == null ? null : store.order(recordId.longValue());
        return o == null || parkCode != null && !parkCode.equals(o.getParkCode()) ? noOrder() : ResultTools.success(toEnter(o));
    }

    @Override
    public ObjectResponse<ExitCarDto> getExitCarDetail(String parkCode, Integer recordId) {
        Order o = recordId == null ? null : store.order(recordId.longValue());
        return o == null || o.getStatus() != 2 || parkCode != null && !parkCode.equals(o.getParkCode()) ? noOrder() : ResultTools.success(toExit(o));
    }

    @Override
    public ObjectResponse delOrder(String orderNum) {
        Order o = store.order(orderNum);
        if (o == null || o.getStatus() != 1) {
            return noOrder();
        }
        o.setStatus(0);
        return ResultTools.success();
    }

    @Override
    public ObjectResponse checkCar(String orderNum, String plateNum, Integer carType) {
        Order o = store.order(orderNum);
        if (o == null) {
            return noOrder();
        }
        Order other = store.inPark(plateNum, o.getParkId());
        return other != null && other != o ? ResultTools.fail(CodeConstantsEnum.ERROR_405.getCode(), "该车牌已在场内") : ResultTools.success();
    }

    @Override
    public ObjectResponse modifyCar(String orderNum, String plateNum, Integer carType) {
        ObjectResponse check = checkCar(orderNum, plateNum, carType);
        if (!ResultTools.isSuccess(check)) {
            return check;
        }
        Order o = store.order(orderNum);
        o.setPlateNum(plateNum);
        if (carType != null) {
            o.setCarType(carType);
        }
        return ResultTools.success();
    }

    @Override
    public ObjectResponse<List<ExitCarDto>> countParkingTime(String parkIds, Integer day, String month) {
        Date[] p = period(day, month);
        String codes = store.parksByIds(parkIds).stream().map(ParkRec::getParkCode).collect(Collectors.joining(","));
        List<ExitCarDto> list = exited(codes, p[0], p[1], null, null, null, null).stream().map(this::toExit).collect(Collectors.toList());
        return list.isEmpty() ? ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "暂无数据") : ResultTools.success(list);
    }

    private OrderDto toDto(OrderPay p) {
        Order o = store.order(p.getOrderNum());
        OrderDto dto = new OrderDto();
        dto.setId(p.getId());
        dto.setType(1);
        dto.setOrderNum(p.getOrderNum());
        dto.setTradeNo(p.getTradeNo());
        dto.setPlateNum(o == null ? null : o.getPlateNum());
        dto.setParkName(store.park(p.getParkId()) == null ? null : store.park(p.getParkId()).getParkName());
        dto.setPayTime(date(p.getPayTime()));
        dto.setPaidPrice(p.getPaidPrice());
        dto.setPayStatus(p.getPayStatus());
        return dto;
    }

    private OrderDto toDto(MonthOrder m) {
        OrderDto dto = new OrderDto();
        dto.setId(m.getId());
        dto.setType(2);
        dto.setOrderNum(m.getOrderNum());
        dto.setTradeNo(m.getTradeNo());
        store.getMonthCards().stream().filter(c -> c.getId().equals(m.getMonthInfoId())).findFirst().ifPresent(c -> dto.setPlateNum(c.getPlateNums()));
        dto.setParkName(store.park(m.getParkId().longValue()) == null ? null : store.park(m.getParkId().longValue()).getParkName());
        dto.setPayTime(date(m.getPayTime()));
        dto.setPaidPrice(yuan(m.getTotalPrice()));
        dto.setPayStatus(m.getPayStatus());
        return dto;
    }

    @Override
    public ObjectResponse<List<OrderDto>> getMpOrderList(Integer mpUserId, String plateNum, String startTime, String endTime, Integer type, Integer pageNo, Integer pageSize) {
        Date start = parse(startTime), end = parse(endTime);
        Stream<OrderDto> pays = type != null && type == 2 ? Stream.empty() : store.getPays().stream()
                .filter(p -> mpUserId.equals(p.getMpUserId()) && Integer.valueOf(2).equals(p.getPayStatus())).map(this::toDto);
        Stream<OrderDto> months = type != null && type == 1 ? Stream.empty() : store.getMonthOrders().stream()
                .filter(m -> mpUserId.equals(m.getMpUserId()) && Integer.valueOf(2).equals(m.getPayStatus())).map(this::toDto);
        List<OrderDto> list = Stream.concat(pays, months)
                .filter(d -> in(d.getPayTime(), start, end) && (plateNum == null || d.getPlateNum() != null && d.getPlateNum().contains(plateNum)))
                .sorted(Comparator.comparing(OrderDto::getPayTime).reversed()).collect(Collectors.toList());
        return ResultTools.success(page(list, pageNo, pageSize));
    }

    @Override
    public ObjectResponse<OrderDto> getMpOrderDetail(Integer type, Long recordId) {
        Optional<OrderDto> dto = type != null && type == 2
                ? store.getMonthOrders().stream().filter(m -> m.getId().equals(recordId)).findFirst().map(this::toDto)
                : store.getPays().stream().filter(p -> recordId.equals(p.getId())).findFirst().map(this::toDto);
        return dto.isPresent() ? ResultTools.success(dto.get()) : noOrder();
    }
}
