// Stands in for the cloudcenter server's MonthCarService: month cards, products and renewals, kept in the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.MonthCarService;
import com.ellerix.cloudcenter.api.request.MonthPayRequest;
import com.ellerix.cloudcenter.api.request.MonthReportRequest;
import com.ellerix.cloudcenter.api.response.MonthInfoDto;
import com.ellerix.cloudcenter.api.response.MonthOrderDto;
import com.ellerix.cloudcenter.api.response.MonthProductDto;
import com.ellerix.cloudcenter.api.response.MonthReportDto;
import com.ellerix.cloudcenter.domain.monthcar.MonthInfo;
import com.ellerix.cloudcenter.domain.monthcar.MonthOrder;
import com.ellerix.cloudcenter.stub.CloudStore.ParkRec;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.math.BigDecimal;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.ellerix.cloudcenter.stub.CloudStore.*;

@Service
public class MonthCarServiceStub implements MonthCarService {

    private static final Integer PAID = 2;

    @Autowired
    private CloudStore store;

    /** 1 valid now, 2 expired, 3 not yet started. */
    private static int status(MonthInfo m) {
        Date now = new Date();
        return m.getEndTime().before(now) ? 2 : m.getStartTime().after(now) ? 3 : 1;
    }

    private MonthProductDto product(MonthInfo m) {
        ParkRec park = store.park(m.getParkId());
        return park.getProducts().stream().filter(p -> p.getId().equals(m.getProductId())).findFirst().orElse(null);
    }

    private MonthInfo card(Long id) {
        return id == null ? null : store.getMonthCards().stream().filter(m -> m.getId().equals(id)).findFirst().orElse(null);
    }

    private MonthInfoDto toDto(MonthInfo m) {
        ParkRec park = store.park(m.getParkId());
        MonthProductDto product = product(m);
        MonthInfoDto d = new MonthInfoDto();
        d.setId(m.getId().intValue());
        d.setProductId(m.getProductId());
        d.setProductName(product == null ? null : product.getName());
        d.setParkCode(park.getParkCode());
        d.setParkName(park.getParkName());
        d.setPlateNumber(m.getPlateNums());
        d.setCardOwner(m.getCardOwner());
        d.setPhone(m.getPhone());
        d.setStartTime(m.getStartTime());
        d.setEndTime(m.getEndTime());
        d.setUpdateTime(m.getUpdateTime());
        d.setPlotCount(m.getPlotCount());
        d.setPlotNum(String.valueOf(m.getPlotCount()));
        d.setStatus(status(m));
        return d;
    }

    /** Cards of those parks (comma list of codes, all when null) matching the filters given; valid in [start, end]; expiring within validDays. */
    private List<MonthInfo> find(String parkCodes, String plateNumber, List<Integer> cardStatus, String startTime, String endTime,
                                 String cardOwner, String telephone, String productName, Integer validDays) {
        Set<Long> ids = (parkCodes == null ? store.getParks() : store.parksByCodes(parkCodes)).stream().map(ParkRec::getId).collect(Collectors.toSet());
        Date start = parse(startTime), end = parse(endTime);
        Predicate<MonthInfo> f = m -> ids.contains(m.getParkId())
                && (plateNumber == null || m.getPlateNums().contains(plateNumber))
                && (cardStatus == null || cardStatus.isEmpty() || cardStatus.contains(status(m)))
                && (start == null || !m.getEndTime().before(start)) && (end == null || !m.getStartTime().after(end))
                && (StringUtils.isEmpty(cardOwner) || String.valueOf(m.getCardOwner()).contains(cardOwner))
                && (StringUtils.isEmpty(telephone) || String.valueOf(m.getPhone()).contains(telephone))
                && (StringUtils.isEmpty(productName) || product(m) != null && product(m).getName().contains(productName))
                && (validDays == null || m.getEndTime().getTime() - System.currentTimeMillis() <= validDays * 86400000L);
        return store.getMonthCards().stream().filter(f).sorted(Comparator.comparing(MonthInfo::getId)).collect(Collectors.toList());
    }

    @Override
    public ObjectResponse<List<MonthInfoDto>> getMonthCarList(String parkCode, String plateNumber, List<Integer> cardStatus, Integer pageNo, Integer pageSize, String startTime, String endTime,
                                                              String cardOwner, String telephone, String productName, Integer validDays, Integer cardProperty) {
        return ResultTools.success(page(find(parkCode, plateNumber, cardStatus, startTime, endTime, cardOwner, telephone, productName, validDays), pageNo, pageSize)
                .stream().map(this::toDto).collect(Collectors.toList()));
    }

    /** Cards whose plates or phone contain searchKey. */
    @Override
    public ObjectResponse<List<MonthInfoDto>> getMonthCarList(String searchKey, Integer pageNo, Integer pageSize, String parkCode, List<Integer> cardStatus, String startTime, String endTime,
                                                              String cardOwner, String productName, Integer validDays) {
        if (StringUtils.isBlank(searchKey)) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        List<MonthInfo> list = find(parkCode, null, cardStatus, startTime, endTime, cardOwner, null, productName, validDays).stream()
                .filter(m -> m.getPlateNums().contains(searchKey) || searchKey.equals(m.getPhone())).collect(Collectors.toList());
        return list.isEmpty() ? ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "未查询到月卡")
                : ResultTools.success(page(list, pageNo, pageSize).stream().map(this::toDto).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<Map<String, Object>> countMonthCarList(String parkCode, String plateNumber, List<Integer> cardStatus, String startTime, String endTime, String cardOwner,
                                                                 String telephone, String productName, Integer validDays, Integer cardProperty) {
        Map<String, Object> m = new HashMap<>();
        m.put("count", find(parkCode, plateNumber, cardStatus, startTime, endTime, cardOwner, telephone, productName, validDays).size());
        return ResultTools.success(m);
    }

    @Override
    public ObjectResponse<MonthInfoDto> getMonthCarDetail(String parkCode, Integer recordId) {
        MonthInfo m = recordId == null ? null : card(recordId.longValue());
        return m == null || parkCode != null && !split(parkCode).contains(store.park(m.getParkId()).getParkCode())
                ? ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "月卡不存在") : ResultTools.success(toDto(m));
    }

    @Override
    public ObjectResponse<MonthInfo> getValidMonthCar(Long parkId, String plateNum) {
        MonthInfo m = store.monthCard(parkId, plateNum);
        return m == null || status(m) != 1 ? ResultTools.fail(CodeConstantsEnum.ERROR_710.getCode(), "无有效月卡") : ResultTools.success(m);
    }

    /** The plate's card in that park; success with no data when it has none. */
    @Override
    public ObjectResponse<MonthInfo> getMonthCar(Long parkId, String plateNum) {
        return ResultTools.success(store.monthCard(parkId, plateNum));
    }

    /** True when the card's other plates already fill its lots in the park. */
    @Override
    public boolean isAbCar(Long parkId, String plateNum, Long monthId, Integer plotCount) {
        MonthInfo m = card(monthId);
        if (m == null) {
            return false;
        }
        long taken = split(m.getPlateNums()).stream().filter(p -> !p.equals(plateNum) && store.inPark(p, parkId) != null).count();
        return taken >= (plotCount == null ? m.getPlotCount() : plotCount);
    }

    /** Paid renewals of those parks (comma list of ids) between the days, inclusive. */
    @Override
    public ObjectResponse<MonthReportDto> countMonthCarReport(MonthReportRequest request) {
        Set<Long> ids = store.parksByIds(request.getParkIdList()).stream().map(ParkRec::getId).collect(Collectors.toSet());
        Date start = day(request.getStartTime(), false), end = day(request.getEndTime(), true);
        List<MonthOrder> paid = store.getMonthOrders().stream().filter(o -> PAID.equals(o.getPayStatus()) && ids.contains(o.getParkId().longValue())
                && in(date(o.getPayTime()), start, end)).collect(Collectors.toList());
        MonthReportDto dto = new MonthReportDto();
        dto.setCount(paid.size());
        dto.setTotalPrice(yuan(paid.stream().map(MonthOrder::getTotalPrice).filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add)));
        return ResultTools.success(dto);
    }

    @Override
    public ObjectResponse saveMonthOrder(MonthOrder monthOrder) {
        if (monthOrder.getParkId() == null || store.park(monthOrder.getParkId().longValue()) == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "车场不存在");
        }
        MonthOrder o = new MonthOrder();
        BeanUtils.copyProperties(monthOrder, o);
        o.setId(store.nextId());
        store.getMonthOrders().add(o);
        return ResultTools.success(o.getId());
    }

    /** Marks the renewal with that tradeNo paid and extends the card to its end; a lapsed card starts anew at the renewal's start. */
    @Override
    public synchronized ObjectResponse finishMonthPay(MonthPayRequest request) {
        MonthOrder o = store.getMonthOrders().stream().filter(x -> x.getTradeNo().equals(request.getTradeNo())).findFirst().orElse(null);
        MonthInfo m = request.getMonthInfoId() == null ? null : card(request.getMonthInfoId().longValue());
        if (o == null || m == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "续费订单或月卡不存在");
        }
        if (PAID.equals(o.getPayStatus())) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_405.getCode(), "重复通知");
        }
        MonthProductDto product = store.park(m.getParkId()).getProducts().stream()
                .filter(p -> request.getProductId() != null && p.getId().equals(request.getProductId().longValue())).findFirst().orElse(product(m));
        int num = request.getProductNum() == null ? 1 : request.getProductNum();
        Date start = request.getStartTime() != null ? request.getStartTime() : m.getEndTime().after(new Date()) ? m.getEndTime() : new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(start);
        c.add(Calendar.MONTH, product.getMonths() * num);
        Date end = request.getEndTime() != null ? request.getEndTime() : c.getTime();
        o.setPayStatus(PAID);
        o.setPayTime(now());
        o.setMonthInfoId(m.getId());
        o.setProductId(product.getId().intValue());
        o.setProductNum(num);
        o.setStartTime(start);
        o.setEndTime(end);
        if (m.getEndTime().before(new Date())) {
            m.setStartTime(start);
        }
        m.setEndTime(end);
        m.setProductId(product.getId());
        m.setUpdateTime(new Date());
        return ResultTools.success();
    }

    @Override
    public ObjectResponse<List<MonthProductDto>> getMonthProductList(String parkCode, Long monthInfoId) {
        ParkRec park = store.park(parkCode);
        MonthInfo m = card(monthInfoId);
        if (park == null || monthInfoId != null && (m == null || !m.getParkId().equals(park.getId()))) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "月卡产品不存在");
        }
        return ResultTools.success(new ArrayList<>(park.getProducts()));
    }

    private MonthOrderDto toDto(MonthOrder o) {
        MonthOrderDto d = new MonthOrderDto();
        BeanUtils.copyProperties(o, d);
        d.setPayTime(date(o.getPayTime()));
        d.setParkName(store.park(o.getParkId().longValue()).getParkName());
        MonthInfo m = card(o.getMonthInfoId());
        if (m != null) {
            d.setPlateNumber(m.getPlateNums());
            store.park(m.getParkId()).getProducts().stream().filter(p -> p.getId().equals(o.getProductId().longValue())).findFirst()
                    .ifPresent(p -> d.setProductName(p.getName()));
        }
        return d;
    }

    @Override
    public ObjectResponse<List<MonthOrderDto>> getMonthOrderList(Integer mpUserId, String startTime, String endTime, Integer pageNo, Integer pageSize) {
        Date start = parse(startTime), end = parse(endTime);
        return ResultTools.success(page(store.getMonthOrders().stream().filter(o -> o.getMpUserId() != null && o.getMpUserId().equals(mpUserId)
                        && PAID.equals(o.getPayStatus()) && in(o.getCreateTime(), start, end))
                .sorted(Comparator.comparing(MonthOrder::getCreateTime).reversed()).collect(Collectors.toList()), pageNo, pageSize)
                .stream().map(this::toDto).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<MonthOrderDto> getMonthOrderDetail(Long id) {
        return store.getMonthOrders().stream().filter(o -> o.getId().equals(id)).findFirst().map(o -> ResultTools.success(toDto(o)))
                .orElse(ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "续费记录不存在"));
    }

    @Override
    public ObjectResponse<MonthOrder> findMonthOrderByTradeNo(String tradeNo) {
        return store.getMonthOrders().stream().filter(o -> o.getTradeNo().equals(tradeNo)).findFirst().map(o -> ResultTools.success(o))
                .orElse(ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "续费订单不存在"));
    }

    @Override
    public MonthInfo selectMonthInfotById(Integer monthId) {
        MonthInfo m = monthId == null ? null : card(monthId.longValue());
        if (m == null) {
            return null;
        }
        MonthInfo copy = new MonthInfo();
        BeanUtils.copyProperties(m, copy);
        return copy;
    }

    /** The cards of that park sharing a plate with that card (itself included). */
    @Override
    public ObjectResponse<List<MonthInfo>> getMonthCarByPlateNum(Long monthId, Long parkId) {
        MonthInfo m = card(monthId);
        if (m == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_710.getCode(), "月卡不存在");
        }
        Set<String> plates = split(m.getPlateNums());
        return ResultTools.success(store.getMonthCards().stream().filter(x -> x.getParkId().equals(parkId)
                && split(x.getPlateNums()).stream().anyMatch(plates::contains)).collect(Collectors.toList()));
    }
}
