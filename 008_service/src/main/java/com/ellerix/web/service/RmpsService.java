package com.ellerix.web.service;

import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.domain.dto.TradeListDto;
import com.ellerix.web.domain.vo.PsOrderListVO;

import java.util.List;

/**
 * Unpaid, paid and trade lists, each limited to the park codes passed in.
 */
public interface RmpsService {
    ObjectResponse unpayList(PsOrderListVO psOrderListVO, List<String> parkingLots);

    ObjectResponse paidList(PsOrderListVO psOrderListVO, List<String> parkCodes);

    ObjectResponse orderDetail(String orderVal);

    /**
     * Takes an array of park codes, unlike the list parameters of the other methods.
     */
    ObjectResponse<List<TradeListDto>> tradeList(String[] parkCodes);
}
