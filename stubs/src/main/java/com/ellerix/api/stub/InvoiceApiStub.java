// Stand-in for the API gateway's e-invoice platform: invoices kept in memory, issued at once, their trade numbers marked invoiced
package com.ellerix.api.stub;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

import com.ellerix.api.InvoiceApi;
import com.ellerix.api.domain.request.invoice.InvoiceSubmitRequest;
import com.ellerix.api.domain.request.invoice.SearchMerchantRequest;
import com.ellerix.api.domain.response.invoice.InvoicePaperInfoResponse;
import com.ellerix.api.request.InvoicePageRequest;
import com.ellerix.api.response.InvoiceRecordResponse;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.domain.response.ObjectResponse;

@Service
public class InvoiceApiStub implements InvoiceApi {

    /** Invoice status: issued. */
    public static final int ISSUED = 2;

    /**
     * Invoices and their paper views are held only in memory, so every one of them is lost on
     * restart, unlike a real invoice platform, which keeps the invoices it has issued.
     */
    private final Map<String, InvoiceRecordResponse> invoices = new ConcurrentHashMap<>();
    private final Map<String, InvoicePaperInfoResponse> papers = new ConcurrentHashMap<>();
    private final AtomicLong serial = new AtomicLong();

    @Override
    public synchronized ObjectResponse<String> submitInvoice(InvoiceSubmitRequest request) {
        if (request.getTradeNos() == null || request.getTradeNos().isEmpty() || StringUtils.isAnyBlank(request.getBuyerTitle(), request.getAmount())) {
            return ResultTools.fail("400", "交易流水号、抬头或金额为空");
        }
        if (invoices.values().stream().anyMatch(i -> i.getTradeNos().stream().anyMatch(request.getTradeNos()::contains))) {
            return ResultTools.fail("405", "您已开过票，请勿重复开票！");
        }
        InvoiceRecordResponse invoice = new InvoiceRecordResponse();
        BeanUtils.copyProperties(request, invoice);
        long no = serial.incrementAndGet();
        // Order ids, invoice codes (the year followed by eight zeros) and invoice numbers (the
        // counter padded to eight digits) are made up here and are not real tax invoice codes. For
        // example, the fifth invoice since start gets number 00000005.
        invoice.setOrderId(String.format("INV%d%04d", System.currentTimeMillis(), no % 10000));
        invoice.setStatus(ISSUED);
        invoice.setCreateTime(new Date());
        InvoicePaperInfoResponse paper = new InvoicePaperInfoResponse();
        BeanUtils.copyProperties(invoice, paper);
        paper.setInvoiceCode(String.format("%tY00000000", invoice.getCreateTime()));
        paper.setInvoiceNo(String.format("%08d", no));
        paper.setIssueTime(invoice.getCreateTime());
        invoices.put(invoice.getOrderId(), invoice);
        papers.put(invoice.getOrderId(), paper);
        return ResultTools.success(invoice.getOrderId());
    }

    /** Trade numbers already invoiced for any of these plates. */
    @Override
    public ObjectResponse<List<String>> getCheckedTradeNoList(String plateNum, List<String> plateNums) {
        List<String> plates = new ArrayList<>(plateNums == null ? List.of() : plateNums);
        plates.add(plateNum);
        return ResultTools.success(invoices.values().stream()
                .filter(i -> i.getPlateNums() == null || i.getPlateNums().stream().anyMatch(plates::contains))
                .flatMap(i -> i.getTradeNos().stream()).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<List<InvoiceRecordResponse>> getInvoiceRecords(Integer mpUserId, InvoicePageRequest request) {
        int pageNo = request.getPageNo() == null || request.getPageNo() < 1 ? 1 : request.getPageNo();
        int pageSize = request.getPageSize() == null || request.getPageSize() < 1 ? 10 : request.getPageSize();
        return ResultTools.success(invoices.values().stream()
                .filter(i -> Objects.equals(i.getMpUserId(), mpUserId))
                .filter(i -> request.getSource() == null || request.getSource().equals(i.getSource()))
                .filter(i -> request.getStartTime() == null || !i.getCreateTime().before(request.getStartTime()))
                .filter(i -> request.getEndTime() == null || !i.getCreateTime().after(request.getEndTime()))
                .sorted(Comparator.comparing(InvoiceRecordResponse::getCreateTime).reversed())
                .skip((long) (pageNo - 1) * pageSize).limit(pageSize).collect(Collectors.toList()));
    }

    @Override
    public ObjectResponse<InvoiceRecordResponse> getInvoiceDetail(String orderId) {
        InvoiceRecordResponse invoice = orderId == null ? null : invoices.get(orderId);
        return invoice == null ? ResultTools.fail("404", "发票不存在") : ResultTools.success(invoice);
    }

    @Override
    public ObjectResponse<InvoicePaperInfoResponse> showInvoice(String orderId) {
        InvoicePaperInfoResponse paper = orderId == null ? null : papers.get(orderId);
        return paper == null ? ResultTools.fail("404", "未找到发票") : ResultTools.success(paper);
    }

    /** Buyer titles (with tax codes) met in the invoices kept, matching the search key. */
    @Override
    public ObjectResponse<List<Map<String, String>>> searchMerchant(SearchMerchantRequest request) {
        String key = StringUtils.defaultString(request.getBuyerTitle());
        Map<String, Map<String, String>> titles = new LinkedHashMap<>();
        invoices.values().stream().filter(i -> i.getBuyerTitle().contains(key)).forEach(i -> {
            Map<String, String> title = new LinkedHashMap<>();
            title.put("buyerTitle", i.getBuyerTitle());
            title.put("buyerTaxcode", StringUtils.defaultString(i.getBuyerTaxcode()));
            titles.put(i.getBuyerTitle() + "|" + title.get("buyerTaxcode"), title);
        });
        return ResultTools.success(new ArrayList<>(titles.values()));
    }

    @Override
    public ObjectResponse<Boolean> isInvoiced(String tradeNo) {
        return ResultTools.success(invoices.values().stream().anyMatch(i -> i.getTradeNos().contains(tradeNo)));
    }

    /** WeChat's card-package authorisation of an issued invoice answers at once: back to retUrl with the order id. */
    @Override
    public ObjectResponse<String> getAuthUrl(String orderId, String retUrl) {
        if (orderId == null || !invoices.containsKey(orderId)) {
            return ResultTools.fail("404", "发票不存在");
        }
        return ResultTools.success(UriComponentsBuilder.fromUriString(retUrl).queryParam("orderId", orderId).build().toUriString());
    }
}
