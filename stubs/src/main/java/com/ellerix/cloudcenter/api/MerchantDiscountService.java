// Stands in for the cloudcenter server's API: remote interface MerchantDiscountService.
package com.ellerix.cloudcenter.api;

import com.ellerix.cloudcenter.api.response.*;
import com.ellerix.cloudcenter.domain.merchant.DiscountDay;
import com.ellerix.cloudcenter.domain.merchant.MerchantDiscount;
import java.util.Date;
import java.util.List;
import com.ellerix.commonbase.domain.response.ObjectResponse;

public interface MerchantDiscountService {
    ObjectResponse<List<MerchantDiscountDto>> getDiscountTemplate(Long merchantId);
    ObjectResponse<MerchantDiscountDto> getDayDiscountTemplate(Long merchantId);
    ObjectResponse<MerchantDiscountDto> findMerchantDiscountById(Long id);
    ObjectResponse<MerchantDiscount> findTemplateInfo(Long id);
    ObjectResponse<DiscountDay> findValidExistedDisCountDay(String plateNum, Long parkId);
    ObjectResponse<DiscountDay> selectLastByPlateNum(String plateNum, Long parkId);
    ObjectResponse checkSpaceNum(Integer merchantId);
    ObjectResponse subDiscountSpaceNum(Integer merchantId);
    ObjectResponse saveDiscountPlateNum(DiscountDay discountDay);
    ObjectResponse<List<RechargeListDto>> findRechargeList(Long merchantId, Integer selectType, String yearMonth, String startDate, String endDate);
    ObjectResponse<RechargeDetailDto> findRechargeDetail(Integer id);
    ObjectResponse<List<OrderDiscountDto>> findDiscountRecords(Long merchantId, Date from, Date to);
    ObjectResponse<OrderDiscountDto> findDiscountRecord(Long id);
}
