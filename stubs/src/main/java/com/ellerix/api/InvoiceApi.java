// Stand-in for the API gateway's e-invoice platform
package com.ellerix.api;

import com.ellerix.api.domain.request.invoice.InvoiceSubmitRequest;
import com.ellerix.api.domain.request.invoice.SearchMerchantRequest;
import com.ellerix.api.domain.response.invoice.InvoicePaperInfoResponse;
import com.ellerix.api.request.InvoicePageRequest;
import com.ellerix.api.response.InvoiceRecordResponse;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import java.util.List;
import java.util.Map;

public interface InvoiceApi {
    ObjectResponse<String> submitInvoice(InvoiceSubmitRequest request);
    ObjectResponse<List<String>> getCheckedTradeNoList(String plateNum, List<String> plateNums);
    ObjectResponse<List<InvoiceRecordResponse>> getInvoiceRecords(Integer mpUserId, InvoicePageRequest request);
    ObjectResponse<InvoiceRecordResponse> getInvoiceDetail(String orderId);
    ObjectResponse<InvoicePaperInfoResponse> showInvoice(String orderId);
    ObjectResponse<List<Map<String, String>>> searchMerchant(SearchMerchantRequest request);
    ObjectResponse<Boolean> isInvoiced(String tradeNo);
    ObjectResponse<String> getAuthUrl(String orderId, String retUrl);
}
