package com.ellerix.web.service;

import com.ellerix.api.domain.response.invoice.InvoicePaperInfoResponse;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.domain.InvoiceUsercache;
import com.ellerix.web.domain.dto.InvoiceInfoDto;
import com.ellerix.web.domain.vo.PayinfoVo;

/**
 * Invoice issuing for parking and month-card payments, keyed by openid or order id.
 */
public interface InvoiceService {


    PayinfoVo payinfo(String code);

    /**
     * Checks whether an invoice of this type was already requested.
     */
    boolean validateRepeate(String type);

    String searchTitle(String openid);

    String submit(InvoiceInfoDto invoiceInfoDto);

    Boolean searchResult(String orderId);

    InvoicePaperInfoResponse showInvoice(String orderId);

    InvoiceUsercache history(String openid);

    String auth(String code);

    PayinfoVo payinfo(String payType, String orderId, String openId, String parkCode, String plateNum);

    PayinfoVo monthOrderpayinfo(String monthOrderId);

    /**
     * Checks the sign that payinfo gives over tradeNo, amount and timestamp.
     */
    boolean checkSign(String tradeNo, String amount, String timestamp, String sign);

    /**
     * Submits one invoice covering several payments for the given user.
     */
    ObjectResponse multiSubmit(InvoiceInfoDto invoiceInfoDto,MpUser mpUser);
}
