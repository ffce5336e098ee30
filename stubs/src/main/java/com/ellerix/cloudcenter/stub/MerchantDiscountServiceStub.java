// Stands in for the cloudcenter server's MerchantDiscountService: merchants' coupon templates, day passes and records, kept in the CloudStore.
package com.ellerix.cloudcenter.stub;

import com.ellerix.cloudcenter.api.MerchantDiscountService;
import com.ellerix.cloudcenter.api.response.MerchantDiscountDto;
import com.ellerix.cloudcenter.api.response.OrderDiscountDto;
import com.ellerix.cloudcenter.api.response.RechargeDetailDto;
import com.ellerix.cloudcenter.api.response.RechargeListDto;
import com.ellerix.cloudcenter.domain.merchant.DiscountDay;
import com.ellerix.cloudcenter.domain.merchant.MerchantDiscount;
import com.ellerix.cloudcenter.stub.CloudStore.Merchant;
import com.ellerix.cloudcenter.stub.CloudStore.Recharge;
import com.ellerix.cloudcenter.stub.CloudStore.Template;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderDiscount;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import java.util.*;
import java.util.stream.Collectors;

import static com.ellerix.cloudcenter.stub.CloudStore.*;

@Service
public class MerchantDiscountServiceStub implements MerchantDiscountService {

    @Autowired
    private CloudStore store;

    private static <T> ObjectResponse<T> notFound(String msg) {
        return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), msg);
    }

    private Merchant merchant(Long id) {
        return id == null ? null : store.merchant(id.intValue());
    }

    private Merchant owner(Long templateId) {
        return store.getMerchants().stream().filter(m -> m.getTemplates().stream().anyMatch(t -> t.getId().equals(templateId))).findFirst().orElse(null);
    }

    private static MerchantDiscountDto toDto(Merchant m, Template t) {
        MerchantDiscountDto d = new MerchantDiscountDto();
        BeanUtils.copyProperties(t, d);
        d.setMerchantId(m.getId());
        return d;
    }

    @Override
    public ObjectResponse<List<MerchantDiscountDto>> getDiscountTemplate(Long merchantId) {
        Merchant m = merchant(merchantId);
        return m == null ? notFound("商户不存在") : ResultTools.success(m.getTemplates().stream().filter(t -> !t.isDay())
                .map(t -> toDto(m, t)).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<MerchantDiscountDto> getDayDiscountTemplate(Long merchantId) {
        Merchant m = merchant(merchantId);
        return m == null ? notFound("商户不存在") : m.getTemplates().stream().filter(Template::isDay).findFirst()
                .map(t -> ResultTools.success(toDto(m, t))).orElse(notFound("没有包天优惠"));
    }

    @Override
    public ObjectResponse<MerchantDiscountDto> findMerchantDiscountById(Long id) {
        Merchant m = owner(id);
        return m == null ? notFound("优惠不存在") : ResultTools.success(toDto(m, m.getTemplates().stream().filter(t -> t.getId().equals(id)).findFirst().get()));
    }

    @Override
    public ObjectResponse<MerchantDiscount> findTemplateInfo(Long id) {
        Merchant m = owner(id);
        if (m == null) {
            return notFound("优惠不存在");
        }
        MerchantDiscount d = new MerchantDiscount();
        BeanUtils.copyProperties(m.getTemplates().stream().filter(t -> t.getId().equals(id)).findFirst().get(), d);
        d.setMerchantId(m.getId());
        d.setParkId(m.getParkId());
        d.setOperAccount(m.getName());
        return ResultTools.success(d);
    }

    private Optional<DiscountDay> lastDay(String plateNum, Long parkId) {
        return store.getDiscountDays().stream().filter(d -> d.getPlateNum().equals(plateNum) && parkId != null && parkId == d.getParkId().longValue())
                .max(Comparator.comparing(DiscountDay::getEndTime));
    }

    @Override
    public ObjectResponse<DiscountDay> findValidExistedDisCountDay(String plateNum, Long parkId) {
        return lastDay(plateNum, parkId).filter(d -> d.getEndTime().after(new Date())).map(d -> ResultTools.success(d)).orElse(notFound("没有有效的包天优惠"));
    }

    @Override
    public ObjectResponse<DiscountDay> selectLastByPlateNum(String plateNum, Long parkId) {
        return lastDay(plateNum, parkId).map(d -> ResultTools.success(d)).orElse(notFound("没有包天优惠"));
    }

    @Override
    public ObjectResponse checkSpaceNum(Integer merchantId) {
        Merchant m = store.merchant(merchantId);
        return m != null && m.getSpaceNum() > 0 ? ResultTools.success() : ResultTools.fail(CodeConstantsEnum.ERROR_402.getCode(), "当前优惠车位数已满");
    }

    @Override
    public synchronized ObjectResponse subDiscountSpaceNum(Integer merchantId) {
        Merchant m = store.merchant(merchantId);
        if (m == null || m.getSpaceNum() <= 0) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_402.getCode(), "当前优惠车位数已满");
        }
        m.setSpaceNum(m.getSpaceNum() - 1);
        return ResultTools.success();
    }

    @Override
    public ObjectResponse saveDiscountPlateNum(DiscountDay discountDay) {
        if (discountDay.getPlateNum() == null || discountDay.getParkId() == null || discountDay.getEndTime() == null) {
            return ResultTools.fail(CodeConstantsEnum.ERROR_400);
        }
        DiscountDay d = new DiscountDay();
        BeanUtils.copyProperties(discountDay, d);
        d.setId(store.nextId());
        store.getDiscountDays().add(d);
        return ResultTools.success();
    }

    /** selectType 1: the month yearMonth ("yyyy-MM"); 2: startDate to endDate ("yyyy-MM-dd"); else all. */
    @Override
    public ObjectResponse<List<RechargeListDto>> findRechargeList(Long merchantId, Integer selectType, String yearMonth, String startDate, String endDate) {
        Merchant m = merchant(merchantId);
        if (m == null) {
            return notFound("商户不存在");
        }
        Date start = selectType == null ? null : selectType == 1 ? day(yearMonth + "-01", false) : selectType == 2 ? day(startDate, false) : null;
        Date end = selectType == null ? null : selectType == 1 ? day(yearMonth + "-31", true) : selectType == 2 ? day(endDate, true) : null;
        return ResultTools.success(m.getRecharges().stream().filter(r -> in(r.getTime(), start, end)).map(r -> {
            RechargeListDto d = new RechargeListDto();
            BeanUtils.copyProperties(r, d);
            return d;
        }).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<RechargeDetailDto> findRechargeDetail(Integer id) {
        for (Merchant m : store.getMerchants()) {
            for (Recharge r : m.getRecharges()) {
                if (r.getId().equals(id)) {
                    RechargeDetailDto d = new RechargeDetailDto();
                    BeanUtils.copyProperties(r, d);
                    d.setMerchantName(m.getName());
                    return ResultTools.success(d);
                }
            }
        }
        return notFound("充值记录不存在");
    }

    /** A coupon's record id is its place in the store's list, from 1. */
    private OrderDiscountDto toDto(OrderDiscount o) {
        OrderDiscountDto d = new OrderDiscountDto();
        BeanUtils.copyProperties(o, d);
        d.setId((long) store.getDiscounts().indexOf(o) + 1);
        return d;
    }

    @Override
    public ObjectResponse<List<OrderDiscountDto>> findDiscountRecords(Long merchantId, Date from, Date to) {
        return ResultTools.success(store.getDiscounts().stream().filter(o -> merchantId.equals(o.getMerchantId()) && in(parse(o.getSendTime()), from, to))
                .map(this::toDto).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<OrderDiscountDto> findDiscountRecord(Long id) {
        List<OrderDiscount> all = store.getDiscounts();
        return id == null || id < 1 || id > all.size() ? notFound("优惠记录不存在") : ResultTools.success(toDto(all.get(id.intValue() - 1)));
    }
}
