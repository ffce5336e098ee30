/*
 * Declares invoice operations around a paid trade: reading payment info, checking for a repeat,
 * submitting requests, polling results, showing an issued invoice and reading a user's cached
 * history.
 */
package com.ellerix.web.service;

import com.ellerix.api.domain.response.invoice.InvoicePaperInfoResponse;
import com.ellerix.cloudcenter.domain.user.MpUser;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.web.domain.InvoiceUsercache;
import com.ellerix.web.domain.dto.InvoiceInfoDto;
import com.ellerix.web.domain.vo.PayinfoVo;

public interface InvoiceService {


    PayinfoVo payinfo(String tradeNo);

    /**
     * Checks whether an invoice was already issued for this trade number.
     */
    boolean validateRepeate(String tradeNo);

    String searchTitle(String titleName);

    String submit(InvoiceInfoDto invoiceInfoDto);

    Boolean searchResult(String orderId);

    InvoicePaperInfoResponse showInvoice(String orderId);

    InvoiceUsercache history(String unionId);

    String auth(String orderId);

    /**
     * Overload of payinfo that takes the park code, order id, pay time and amount along with the
     * trade number.
     */
    PayinfoVo payinfo(String parkCode, String orderId, String payTime, String amount, String tradeNo);

    PayinfoVo monthOrderpayinfo(String tradeNo);

    /**
     * Checks the sign that payinfo gives over tradeNo, amount and timestamp.
     */
    boolean checkSign(String tradeNo, String amount, String timestamp, String sign);

    /**
     * Unlike submit, which returns a String, this also takes the calling MpUser and returns an
     * ObjectResponse.
     */
    ObjectResponse multiSubmit(InvoiceInfoDto invoiceInfoDto,MpUser mpUser);
}
