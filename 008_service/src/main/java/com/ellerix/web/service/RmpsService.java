package com.ellerix.web.service;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.domain.dto.TradeListDto;
import com.ellerix.web.domain.vo.PsOrderListVO;

import java.util.List;

/**
 * Unpaid, paid and trade lists, each limited to the plate numbers passed in.
 */
public interface RmpsService {
    ObjectResponse unpayList(PsOrderListVO psOrderListVO, List<String> plateNumList);

    ObjectResponse paidList(PsOrderListVO psOrderListVO, List<String> plateNumList);

    ObjectResponse orderDetail(String orderNum);

    /**
     * Takes an array of trade numbers, unlike the list parameters of the other methods.
     */
    ObjectResponse<List<TradeListDto>> tradeList(String[] tradeNos);
}
