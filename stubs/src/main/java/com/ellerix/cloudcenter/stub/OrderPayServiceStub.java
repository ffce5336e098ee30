// Stands in for the cloudcenter server's OrderPayService: payments of orders and their statistics, kept in the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.request.BossOrderPayRequest;
import com.ellerix.cloudcenter.api.request.FlowRequest;
import com.ellerix.cloudcenter.api.request.InvoiceRequest;
import com.ellerix.cloudcenter.api.request.SumOrderPayRequest;
import com.ellerix.cloudcenter.api.response.InvoiceResponse;
import com.ellerix.cloudcenter.api.response.OrderPayDto;
import com.ellerix.cloudcenter.api.response.PayWayCountDto;
import com.ellerix.cloudcenter.domain.order.OrderPayWayDto;
import com.ellerix.cloudcenter.domain.order.SumOrderDatePayDto;
import com.ellerix.cloudcenter.domain.order.SumOrderPayDto;
import com.ellerix.cloudcenter.stub.CloudStore.Order;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.ellerix.cloudcenter.stub.CloudStore.*;

@Service
public class OrderPayServiceStub implements OrderPayService {

    private static final Integer PAID = 2;

    @Autowired
    private CloudStore store;

    private static OrderPay copy(OrderPay p) {
        OrderPay c = new OrderPay();
        BeanUtils.copyProperties(p, c);
        return c;
    }

    private OrderPay byTradeNo(String tradeNo) {
        return tradeNo == null ? null : store.getPays().stream().filter(p -> tradeNo.equals(p.getTradeNo())).findFirst().orElse(null);
    }

    /** Paid payments of the parks with those ids (a comma list) paid in [start, end]. */
    private List<OrderPay> paid(String parkIds, Date start, Date end) {
        Set<Long> ids = store.parksByIds(parkIds).stream().map(ParkRec::getId).collect(Collectors.toSet());
        return store.getPays().stream().filter(p -> PAID.equals(p.getPayStatus()) && ids.contains(p.getParkId())
                && in(date(p.getPayTime()), start, end)).collect(Collectors.toList());
    }

    private static BigDecimal sum(List<OrderPay> pays, Function<OrderPay, String> price) {
        return pays.stream().map(p -> money(price.apply(p))).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    private static SumOrderPayDto sums(List<OrderPay> pays) {
        SumOrderPayDto dto = new SumOrderPayDto();
        dto.setTotalPrice(sum(pays, OrderPay::getTotalPrice));
        dto.setPaidPrice(sum(pays, OrderPay::getPaidPrice));
        dto.setDiscountPrice(sum(pays, OrderPay::getDiscountPrice));
        return dto;
    }

    private static List<PayWayCountDto> byPayWay(List<OrderPay> pays) {
        return pays.stream().collect(Collectors.groupingBy(p -> String.valueOf(p.getPayWay()), TreeMap::new, Collectors.toList()))
                .values().stream().map(list -> {
                    PayWayCountDto d = new PayWayCountDto();
                    d.setPayWay(list.get(0).getPayWay());
                    d.setCount(list.size());
                    d.setMoney(yuan(sum(list, OrderPay::getPaidPrice)));
                    return d;
                }).collect(Collectors.toList());
    }

    @Override
    public synchronized ObjectResponse<Long> addOrderPay(OrderPay orderPay) {
        Order o = store.order(orderPay.getOrderNum());
        if (o == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "订单不存在");
        }
        if (byTradeNo(orderPay.getTradeNo()) != null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_405.getCode(), "交易流水号重复");
        }
        OrderPay p = copy(orderPay);
        p.setId(store.nextId());
        p.setParkId(o.getParkId());
        if (p.getPayStatus() == null) {
            p.setPayStatus(1);
        }
        if (PAID.equals(p.getPayStatus())) {
            p.setPayTime(p.getPayTime() == null ? now() : p.getPayTime());
            useDiscounts(p.getOrderNum());
        }
        store.getPays().add(p);
        return ResultTools.success(p.getId());
    }

    /** Marks the payment with that tradeNo paid now (taking the caller's payWay, channel and account) and uses up its order's coupons. */
    @Override
    public synchronized ObjectResponse finishPayAndDiscount(OrderPay orderPay) {
        OrderPay p = byTradeNo(orderPay.getTradeNo());
        if (p == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "支付记录不存在");
        }
        if (PAID.equals(p.getPayStatus())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_405.getCode(), "重复支付通知");
        }
        Optional.ofNullable(orderPay.getPayWay()).ifPresent(p::setPayWay);
        Optional.ofNullable(orderPay.getPayChannel()).ifPresent(p::setPayChannel);
        Optional.ofNullable(orderPay.getUserAccount()).ifPresent(p::setUserAccount);
        p.setPayStatus(PAID);
        p.setPayTime(now());
        useDiscounts(p.getOrderNum());
        return ResultTools.success();
    }

    private void useDiscounts(String orderNum) {
        store.getDiscounts().stream().filter(d -> orderNum.equals(d.getOrderNum())).forEach(d -> d.setStatus(1));
    }

    @Override
    public ObjectResponse<OrderPay> findOne(OrderPay example) {
        return store.getPays().stream().filter(p -> (example.getTradeNo() == null || example.getTradeNo().equals(p.getTradeNo()))
                        && (example.getId() == null || example.getId().equals(p.getId()))
                        && (example.getOrderNum() == null || example.getOrderNum().equals(p.getOrderNum())))
                .findFirst().map(p -> ResultTools.success(copy(p))).orElse(ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "支付记录不存在"));
    }

    @Override
    public ObjectResponse<List<OrderPay>> selectByOrderNum(String orderNum) {
        return ResultTools.success(store.paysOf(orderNum).stream().map(OrderPayServiceStub::copy).collect(Collectors.toList()));
    }

    private OrderPayDto toDto(OrderPay p) {
        Order o = store.order(p.getOrderNum());
        ParkRec park = store.park(p.getParkId());
        OrderPayDto d = new OrderPayDto();
        d.setId(p.getId());
        d.setParkCode(park.getParkCode());
        d.setParkName(park.getParkName());
        d.setOrderNum(p.getOrderNum());
        d.setPlateNumber(o.getPlateNum());
        d.setType(o.getCarType());
        d.setUserAccount(p.getUserAccount());
        d.setTradeNo(p.getTradeNo());
        d.setPayWay(p.getPayWay());
        d.setPayChannel(p.getPayChannel());
        d.setPayTime(date(p.getPayTime()));
        d.setTotalPrice(p.getTotalPrice());
        d.setPaidPrice(p.getPaidPrice());
        d.setDiscountPrice(p.getDiscountPrice());
        return d;
    }

    private List<OrderPay> payList(String parkCode, String plateNumber, List<Integer> payWay, Date startTime, Date endTime, String userName,
                                   List<Integer> payChannel, String orderNum, Integer type) {
        Set<Long> ids = store.parksByCodes(parkCode).stream().map(ParkRec::getId).collect(Collectors.toSet());
        Predicate<OrderPay> f = p -> {
            Order o = store.order(p.getOrderNum());
            return PAID.equals(p.getPayStatus()) && ids.contains(p.getParkId()) && in(date(p.getPayTime()), startTime, endTime)
                    && (plateNumber == null || o.getPlateNum().contains(plateNumber))
                    && (payWay == null || payWay.isEmpty() || payWay.contains(p.getPayWay()))
                    && (payChannel == null || payChannel.isEmpty() || payChannel.contains(p.getPayChannel()))
                    && (StringUtils.isEmpty(userName) || userName.equals(p.getUserAccount()))
                    && (StringUtils.isEmpty(orderNum) || orderNum.equals(p.getOrderNum()))
                    && (type == null || type.equals(o.getCarType()));
        };
        return store.getPays().stream().filter(f).sorted(Comparator.comparing(OrderPay::getPayTime).reversed()).collect(Collectors.toList());
    }

    @Override
    public ObjectResponse<List<OrderPayDto>> getOrderPayList(String parkCode, String plateNumber, List<Integer> payWay, Date startTime, Date endTime, Integer pageNo, Integer pageSize,
                                                             String userName, List<Integer> payChannel, String orderNum, Integer type) {
        return ResultTools.success(page(payList(parkCode, plateNumber, payWay, startTime, endTime, userName, payChannel, orderNum, type), pageNo, pageSize)
                .stream().map(this::toDto).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<Map<String, Object>> countOrderPayList(String parkCode, String plateNumber, List<Integer> payWay, Date startTime, Date endTime, String userName,
                                                                 List<Integer> payChannel, Integer type) {
        List<OrderPay> list = payList(parkCode, plateNumber, payWay, startTime, endTime, userName, payChannel, null, type);
        Map<String, Object> m = new HashMap<>();
        m.put("count", list.size());
        m.put("paidPrice", yuan(sum(list, OrderPay::getPaidPrice)));
        return ResultTools.success(m);
    }

    /** By tradeNo when given, else the payment recordId of that park. */
    @Override
    public ObjectResponse<OrderPayDto> getOrderPayDetail(String parkCode, Integer recordId, String tradeNo) {
        OrderPay p = StringUtils.isNotEmpty(tradeNo) ? byTradeNo(tradeNo) : store.getPays().stream()
                .filter(x -> recordId != null && x.getId().equals(recordId.longValue())).findFirst().orElse(null);
        if (p == null || StringUtils.isEmpty(tradeNo) && parkCode != null && !split(parkCode).contains(store.park(p.getParkId()).getParkCode())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "支付记录不存在");
        }
        return ResultTools.success(toDto(p));
    }

    @Override
    public ObjectResponse<List<PayWayCountDto>> countReportPay(String parkIds, String startTime, String endTime) {
        return ResultTools.success(byPayWay(paid(parkIds, parse(startTime), parse(endTime))));
    }

    /** Paid income per month of [startYear, endYear] when day is 0 and years are given, else per day of the period. */
    @Override
    public ObjectResponse<List<SumOrderDatePayDto>> sumOrderPayMtype(BossOrderPayRequest request) {
        Integer day = request.getDay();
        boolean byMonth = (day == null || day == 0) && request.getStartYear() != null;
        Date[] p = byMonth ? new Date[]{day(request.getStartYear() + "-01-01", false), day((request.getEndYear() == null ? request.getStartYear() : request.getEndYear()) + "-12-31", true)}
                : period(day, request.getMonth());
        SimpleDateFormat unit = new SimpleDateFormat(byMonth ? "yyyy-MM" : "yyyy-MM-dd");
        Map<String, List<OrderPay>> groups = paid(request.getParkId(), p[0], p[1]).stream()
                .filter(x -> request.getPayStatus() == null || request.getPayStatus().equals(x.getPayStatus()))
                .collect(Collectors.groupingBy(x -> unit.format(date(x.getPayTime())), TreeMap::new, Collectors.toList()));
        return ResultTools.success(groups.entrySet().stream().map(e -> {
            SumOrderDatePayDto d = new SumOrderDatePayDto();
            d.setTime(e.getKey());
            d.setCount(e.getValue().size());
            d.setPaidPrice(yuan(sum(e.getValue(), OrderPay::getPaidPrice)));
            return d;
        }).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<List<OrderPayWayDto>> countTemPayType(String parkIds, Integer day, String month) {
        Date[] p = period(day, month);
        return ResultTools.success(paid(parkIds, p[0], p[1]).stream()
                .collect(Collectors.groupingBy(x -> String.valueOf(x.getPayChannel()), TreeMap::new, Collectors.toList()))
                .values().stream().map(list -> {
                    OrderPayWayDto d = new OrderPayWayDto();
                    d.setPayChannel(list.get(0).getPayChannel());
                    d.setCount(list.size());
                    d.setMoney(yuan(sum(list, OrderPay::getPaidPrice)));
                    return d;
                }).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<List<PayWayCountDto>> payWayCount(FlowRequest request, Integer day, String month) {
        Date[] p = period(day, month);
        return ResultTools.success(byPayWay(paid(request.getParkIdList(), p[0], p[1])));
    }

    @Override
    public ObjectResponse<SumOrderPayDto> summaryReportPay(String parkIds, String startTime, String endTime) {
        return ResultTools.success(sums(paid(parkIds, day(startTime, false), day(endTime, true))));
    }

    @Override
    public ObjectResponse<SumOrderPayDto> sumOrderPay(SumOrderPayRequest request) {
        return ResultTools.success(sums(store.getPays().stream().filter(p -> p.getParkId().equals(request.getParkId())
                && (request.getPayStatus() == null || request.getPayStatus().equals(p.getPayStatus()))
                && in(date(p.getPayTime()), date(request.getPayTimeStart()), date(request.getPayTimeEnd()))).collect(Collectors.toList())));
    }

    /** Paid payments of orders of those plates, paid in [startTime, endTime]. */
    @Override
    public ObjectResponse<List<InvoiceResponse>> getInvoiceList(InvoiceRequest request) {
        List<String> plates = request.getPlateNums() == null ? new ArrayList<>() : request.getPlateNums();
        List<InvoiceResponse> list = store.getPays().stream().filter(p -> PAID.equals(p.getPayStatus())
                        && in(date(p.getPayTime()), request.getStartTime(), request.getEndTime())
                        && plates.contains(store.order(p.getOrderNum()).getPlateNum()))
                .sorted(Comparator.comparing(OrderPay::getPayTime).reversed()).map(p -> {
                    Order o = store.order(p.getOrderNum());
                    InvoiceResponse r = new InvoiceResponse();
                    r.setOrderNo(o.getOrderNum());
                    r.setOrderNum(o.getOrderNum());
                    r.setPlateNum(o.getPlateNum());
                    r.setParkCode(o.getParkCode());
                    r.setParkName(store.park(o.getParkId()).getParkName());
                    r.setParkTime(duration((o.getExitTime() == null ? now() : o.getExitTime()) - o.getEnterTime()));
                    r.setPayStatus(p.getPayStatus());
                    r.setPaidPrice(p.getPaidPrice());
                    r.setEnterTime(o.getEnterTime());
                    r.setExitTime(o.getExitTime());
                    r.setPayTime(p.getPayTime());
                    r.setPrice(p.getPaidPrice());
                    r.setTradeNo(p.getTradeNo());
                    return r;
                }).collect(Collectors.toList());
        return ResultTools.success(page(list, request.getPageNo(), request.getPageSize()));
    }
}
