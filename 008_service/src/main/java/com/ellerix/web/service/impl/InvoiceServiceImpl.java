/*
 * Builds signed payment info for invoicing from three sources: a paid parking payment, a paid
 * month-card order, or data handed in by a third party. checkSign verifies that info, and the
 * other calls go on to InvoiceApi for submission, status, display and the card authorization URL.
 * The sign covers tradeNo, amount and timestamp under KEY, so these three must come back
 * unchanged. A single submission with a unionId also saves the buyer's title in InvoiceUsercache.
 * multiSubmit adds up the paid amounts of several trades into one request.
 */
package com.ellerix.web.service.impl;

import com.ellerix.api.InvoiceApi;
import com.ellerix.api.domain.request.invoice.InvoiceSubmitRequest;
import com.ellerix.api.domain.request.invoice.SearchMerchantRequest;
import com.ellerix.api.domain.response.invoice.InvoicePaperInfoResponse;
import com.ellerix.api.response.InvoiceRecordResponse;
import com.ellerix.cloudcenter.api.MonthCarService;
import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.ParkService;
import com.ellerix.cloudcenter.domain.monthcar.MonthInfo;
import com.ellerix.cloudcenter.domain.monthcar.MonthOrder;
import com.ellerix.cloudcenter.domain.park.Park;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.commonbase.DateTools;
import com.ellerix.commonbase.JsonTools;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.OrderInfo;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.dao.invoice.InvoiceUsercacheDao;
import com.ellerix.web.domain.InvoiceUsercache;
import com.ellerix.web.domain.dto.InvoiceInfoDto;
import com.ellerix.web.domain.dto.TradeListDto;
import com.ellerix.web.domain.vo.PayinfoVo;
import com.ellerix.web.service.InvoiceService;
import com.ellerix.web.service.RmpsService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 电子发票：支付信息、签名、开票申请与结果
 */
@Service
public class InvoiceServiceImpl implements InvoiceService {

    private static final Logger log = LoggerFactory.getLogger(InvoiceServiceImpl.class);

    private static final String KEY = "YOUR_INVOICE_SIGN_KEY";
    /** 已支付 */
    private static final int PAID = 2;
    /** 发票已开具 */
    private static final int ISSUED = 2;
    private static final String PRODUCT_PARK = "停车费";
    private static final String PRODUCT_MONTH = "月卡续租";

    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private ParkService parkService;
    @Autowired
    private MonthCarService monthCarService;
    @Autowired
    private InvoiceApi invoiceApi;
    @Autowired
    private RmpsService rmpsService;
    @Autowired
    private InvoiceUsercacheDao invoiceUsercacheDao;

    @Override
    public PayinfoVo payinfo(String tradeNo) {
        OrderPay orderPay = paidOrderPay(tradeNo);
        if (orderPay == null) {
            return null;
        }
        return payinfoVo(parkService.findByParkId(orderPay.getParkId()), plateOf(orderPay.getOrderNum()), PRODUCT_PARK,
                new Date(orderPay.getPayTime() * 1000), orderPay.getPaidPrice(), tradeNo, 1);
    }

    @Override
    public PayinfoVo monthOrderpayinfo(String tradeNo) {
        ObjectResponse<MonthOrder> response = monthCarService.findMonthOrderByTradeNo(tradeNo);
        if (!ResultTools.isSuccess(response) || !Objects.equals(response.getData().getPayStatus(), PAID)) {
            return null;
        }
        MonthOrder monthOrder = response.getData();
        MonthInfo monthInfo = monthCarService.selectMonthInfotById(monthOrder.getMonthInfoId().intValue());
        return payinfoVo(parkService.findByParkId(monthOrder.getParkId().longValue()), monthInfo == null ? null : monthInfo.getPlateNums(),
                PRODUCT_MONTH, new Date(monthOrder.getPayTime() * 1000), monthOrder.getTotalPrice().toPlainString(), tradeNo, 2);
    }

    /**
     * 第三方已签名的支付信息（扫码开票）；payTime 为秒级时间戳或 yyyy-MM-dd HH:mm:ss
     */
    @Override
    public PayinfoVo payinfo(String parkCode, String orderId, String payTime, String amount, String tradeNo) {
        // A digits-only payTime is epoch seconds, for example "1700000000" × 1000 ms. Anything
        // else, including "-1", "1.5" or an empty string, goes to DateTools.getParse. More than 18
        // digits can overflow Long.parseLong and throw.
        Date time = StringUtils.isNumeric(payTime) ? new Date(Long.parseLong(payTime) * 1000) : DateTools.getParse(payTime);
        return payinfoVo(parkService.findByParkCode(parkCode), plateOf(orderId), PRODUCT_PARK, time, amount, tradeNo, 1);
    }

    private PayinfoVo payinfoVo(ObjectResponse<Park> park, String plateNum, String productName, Date payTime,
                                String amount, String tradeNo, int type) {
        if (!ResultTools.isSuccess(park)) {
            return null;
        }
        PayinfoVo vo = new PayinfoVo();
        vo.setParkId(park.getData().getId());
        vo.setParkCode(park.getData().getParkCode());
        vo.setParkName(park.getData().getParkName());
        vo.setPlateNum(plateNum);
        vo.setProductName(productName);
        vo.setPayTime(payTime);
        vo.setAmount(amount);
        vo.setTradeNo(tradeNo);
        vo.setType(type);
        vo.setTimestamp(String.valueOf(DateTools.unixTimestamp()));
        vo.setSign(sign(tradeNo, amount, vo.getTimestamp()));
        return vo;
    }

    /**
     * 校验 payinfo 所给的签名
     */
    @Override
    public boolean checkSign(String tradeNo, String amount, String timestamp, String sign) {
        // Recomputes with the same KEY. A null sign gives false rather than an exception.
        return sign != null && sign.equals(sign(tradeNo, amount, timestamp));
    }

    /**
     * The map keys are part of what is signed, so renaming one changes every sign and makes signs
     * already handed out fail checkSign.
     */
    private static String sign(String tradeNo, String amount, String timestamp) {
        Map<String, Object> para = new HashMap<>();
        para.put("tradeNo", tradeNo);
        para.put("amount", amount);
        para.put("timestamp", timestamp);
        return SignTools.getMySign(para, KEY);
    }

    @Override
    public boolean validateRepeate(String tradeNo) {
        ObjectResponse<Boolean> response = invoiceApi.isInvoiced(tradeNo);
        // Returns true only if the call succeeds and its data is true. A failed call counts as not
        // yet invoiced.
        return ResultTools.isSuccess(response) && Boolean.TRUE.equals(response.getData());
    }

    @Override
    public String searchTitle(String titleName) {
        SearchMerchantRequest request = new SearchMerchantRequest();
        request.setBuyerTitle(titleName);
        // Returns the whole API response as JSON text, not just its data.
        return JsonTools.toString(invoiceApi.searchMerchant(request));
    }

    @Override
    public String submit(InvoiceInfoDto invoiceInfoDto) {
        // One trade number per request, with no mp user and no plates.
        ObjectResponse<String> response = invoiceApi.submitInvoice(submitRequest(invoiceInfoDto, Arrays.asList(invoiceInfoDto.getTradeNo()), null, null));
        log.info("<发票申请> tradeNo：{}，返回：{}", invoiceInfoDto.getTradeNo(), response);
        // On failure the method returns null and does not touch the title cache.
        if (!ResultTools.isSuccess(response)) {
            return null;
        }
        if (invoiceInfoDto.getUnionId() != null) {
            InvoiceUsercache cache = new InvoiceUsercache();
            BeanUtils.copyProperties(invoiceInfoDto, cache);
            // Copies the properties that share names with the dto, then tries an update first and
            // inserts only when no row changed.
            if (invoiceUsercacheDao.update(cache) == 0) {
                invoiceUsercacheDao.insert(cache);
            }
        }
        return response.getData();
    }

    /**
     * 公众号一次为多笔支付开一张发票，金额为各笔实付之和；source 3 为路内订单
     */
    @Override
    public ObjectResponse multiSubmit(InvoiceInfoDto invoiceInfoDto, MpUser mpUser) {
        // tradeNo holds trade numbers joined by commas, for example "T1,T2" gives [T1, T2].
        // Nothing is trimmed, and source must be set because == unboxes it.
        List<String> tradeNos = Arrays.asList(invoiceInfoDto.getTradeNo().split(","));
        List<String> plateNums = new ArrayList<>();
        BigDecimal amount = BigDecimal.ZERO;
        if (invoiceInfoDto.getSource() == 3) {
            ObjectResponse<List<TradeListDto>> trades = rmpsService.tradeList(tradeNos.toArray(new String[0]));
            if (!ResultTools.isSuccess(trades)) {
                return trades;
            }
            // A shorter result list means some trade numbers were not found, and the request stops
            // with 404.
            if (trades.getData().size() != tradeNos.size()) {
                return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "交易流水不存在");
            }
            for (TradeListDto trade : trades.getData()) {
                plateNums.add(trade.getPlateNum());
                // paidPrice must be decimal text; anything else makes new BigDecimal throw.
                amount = amount.add(new BigDecimal(trade.getPaidPrice()));
            }
        } else {
            // Any unknown or unpaid trade stops the whole request with 404 before anything is
            // submitted.
            for (String tradeNo : tradeNos) {
                OrderPay orderPay = paidOrderPay(tradeNo);
                if (orderPay == null) {
                    return ResultTools.fail(CodeConstantsEnum.ERROR_404.getCode(), "交易流水不存在");
                }
                plateNums.add(plateOf(orderPay.getOrderNum()));
                amount = amount.add(new BigDecimal(orderPay.getPaidPrice()));
            }
        }
        // The sum is rounded half-up to two places, for example 6.00 + 3.5 gives "9.50" and 0.125
        // gives "0.13". It replaces any amount the caller set.
        invoiceInfoDto.setAmount(amount.setScale(2, RoundingMode.HALF_UP).toString());
        // mpUser must not be null, since its id goes on the request.
        return invoiceApi.submitInvoice(submitRequest(invoiceInfoDto, tradeNos, mpUser.getId(), plateNums));
    }

    private static InvoiceSubmitRequest submitRequest(InvoiceInfoDto dto, List<String> tradeNos, Integer mpUserId, List<String> plateNums) {
        InvoiceSubmitRequest request = new InvoiceSubmitRequest();
        // Same-named properties are copied first, so the three setters below override whatever the
        // copy put in tradeNos, mpUserId and plateNums.
        BeanUtils.copyProperties(dto, request);
        request.setTradeNos(tradeNos);
        request.setMpUserId(mpUserId);
        request.setPlateNums(plateNums);
        return request;
    }

    @Override
    public Boolean searchResult(String orderId) {
        ObjectResponse<InvoiceRecordResponse> response = invoiceApi.getInvoiceDetail(orderId);
        // True only for a successful call with status ISSUED. A failed call is false, not an
        // error.
        return ResultTools.isSuccess(response) && Objects.equals(response.getData().getStatus(), ISSUED);
    }

    @Override
    public InvoicePaperInfoResponse showInvoice(String orderId) {
        ObjectResponse<InvoicePaperInfoResponse> response = invoiceApi.showInvoice(orderId);
        return ResultTools.isSuccess(response) ? response.getData() : null;
    }

    @Override
    public InvoiceUsercache history(String unionId) {
        return invoiceUsercacheDao.selectByUnionId(unionId);
    }

    /**
     * 微信卡包授权地址，授权后回到 /invoice/card-success
     */
    @Override
    public String auth(String orderId) {
        ObjectResponse<String> response = invoiceApi.getAuthUrl(orderId, "/invoice/card-success");
        // Both results are redirect view names. If the auth URL cannot be got, the user goes to
        // the invoice page for the same orderId instead.
        return ResultTools.isSuccess(response) ? "redirect:" + response.getData() : "redirect:/invoice/showInvoice?orderId=" + orderId;
    }

    private OrderPay paidOrderPay(String tradeNo) {
        // A blank tradeNo returns null without calling the order service.
        if (StringUtils.isBlank(tradeNo)) {
            return null;
        }
        OrderPay probe = new OrderPay();
        probe.setTradeNo(tradeNo);
        ObjectResponse<OrderPay> response = orderPayService.findOne(probe);
        return ResultTools.isSuccess(response) && Objects.equals(response.getData().getPayStatus(), PAID) ? response.getData() : null;
    }

    private String plateOf(String orderNum) {
        ObjectResponse<OrderInfo> order = orderService.findByOrderNum(orderNum);
        // Returns null on a failed lookup, so a missing order leaves the plate empty instead of
        // failing the caller.
        return ResultTools.isSuccess(order) ? order.getData().getPlateNum() : null;
    }
}
