/*
 * Tests how a paid trade becomes an invoice, both on the server-rendered customer pages and on the
 * WeChat pages' JSON API. Each test first makes paid trades through the steps it inherits,
 * parkAndPay or renewMonthCard, then walks the pages: pay info, a signed apply and submit, result,
 * download and card link; or list, submit, record, view and detail. The paths end by checking that
 * an invoiced trade is refused or no longer listed, and the WeChat path also that another user
 * gets 404.
 */
package com.ellerix.web;

import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.ellerix.api.domain.response.invoice.InvoicePaperInfoResponse;
import com.ellerix.commonbase.SignTools;
import com.ellerix.web.dao.invoice.InvoiceUsercacheDao;
import com.ellerix.web.domain.AuthInfo;
import com.ellerix.web.domain.vo.PayinfoVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Invoices asked for after paying: the customer's pages (/invoice/**) and the WeChat pages' API (/mp/invoice/**).
 */
@SpringBootTest
@AutoConfigureMockMvc
class InvoiceTest extends CarOwnerSteps {

    /**
     * Lets the test check that the buyer title sent at submit was cached for the customer's
     * unionId.
     */
    @Autowired
    private InvoiceUsercacheDao invoiceUsercacheDao;

    @Test
    void paidParkingPayGetsItsInvoiceThroughThePages() throws Exception {
        String plate = plate();
        String tradeNo = parkAndPay(login(), plate);
        // type 1 asks for a parking pay; the model's payinfoVo carries the plate, amount,
        // timestamp and sign used below.
        PayinfoVo pay = (PayinfoVo) mvc.perform(get("/invoice/payinfo").param("tradeNo", tradeNo).param("type", "1"))
                .andExpect(view().name("invoice/pay_info")).andReturn().getModelAndView().getModel().get("payinfoVo");
        assertEquals(plate, pay.getPlateNum());

        // A customer session is set up by putting authInfo with a fresh unionId and the pay's park
        // code into the session.
        AuthInfo customer = new AuthInfo();
        customer.setUnionId("u-" + digits(10));
        customer.setParkCode(pay.getParkCode());
        // The apply page accepts the pay's own sign with a parkId; with the sign replaced by bad
        // it renders common_error.
        mvc.perform(signed(get("/invoice/apply"), pay, pay.getSign()).param("parkId", "1").sessionAttr("authInfo", customer))
                .andExpect(view().name("invoice/invoice_info")).andExpect(model().attribute("unionId", customer.getUnionId()));
        mvc.perform(signed(get("/invoice/apply"), pay, "bad").sessionAttr("authInfo", customer))
                .andExpect(view().name("common_error")).andExpect(model().attribute("msg", "非法请求！"));

        // Submit checks the sign as well: bad answers 500, the right one answers the new invoice
        // order id in data.
        assertEquals("500", read(title(signed(post("/invoice/submit"), pay, "bad"), customer), "$.code"));
        String orderId = read(title(signed(post("/invoice/submit"), pay, pay.getSign()), customer), "$.data");
        assertEquals("200", read(post("/invoice/queryResult").param("orderId", orderId), "$.code"));
        // The downloaded paper invoice must carry the same amount as the pay.
        InvoicePaperInfoResponse paper = (InvoicePaperInfoResponse) mvc.perform(get("/invoice/showInvoice").param("orderId", orderId))
                .andExpect(view().name("invoice/invoice_down")).andReturn().getModelAndView().getModel().get("invoicePaper");
        assertEquals(pay.getAmount(), paper.getAmount());
        // authurl redirects to card-success with the order id.
        mvc.perform(get("/invoice/authurl").param("orderId", orderId)).andExpect(redirectedUrl("/invoice/card-success?orderId=" + orderId));
        assertEquals("某某科技有限公司", invoiceUsercacheDao.selectByUnionId(customer.getUnionId()).getBuyerTitle());

        // a second request for the same trade number is refused
        mvc.perform(get("/invoice/payinfo").param("tradeNo", tradeNo).param("type", "1")).andExpect(model().attribute("msg", "您已开过票，请勿重复开票！"));
        // Submitting the same pay again answers 405.
        assertEquals("405", read(title(signed(post("/invoice/submit"), pay, pay.getSign()), customer), "$.code"));
    }

    @Test
    void monthCardAndPartnerPaysShowTheirPayInfo() throws Exception {
        // type 2 is the month card pay, whose product shows as 月卡续租; an unknown trade number gives
        // 非法参数.
        String tradeNo = (String) renewMonthCard(login(), "浙A77777").get("tradeNo");
        mvc.perform(get("/invoice/payinfo").param("tradeNo", tradeNo).param("type", "2"))
                .andExpect(view().name("invoice/pay_info")).andExpect(model().attribute("payinfoVo", hasProperty("productName", is("月卡续租"))));
        mvc.perform(get("/invoice/payinfo").param("tradeNo", "T-unknown").param("type", "1")).andExpect(model().attribute("msg", "非法参数"));

        // A partner's scan link carries its pay details and is signed with SignTools over all its
        // parameters and the partner's key; the page then shows the pay info.
        Map<String, Object> link = new HashMap<>(Map.of("pid", "test", "parkCode", "P001", "orderId", "P001-unknown",
                "payTime", "2026-12-01 10:00:00", "amount", "5.00", "tradeNo", "PT" + digits(12), "timestamp", "1797000000"));
        MockHttpServletRequestBuilder scan = get("/invoice/scan");
        link.forEach((k, v) -> scan.param(k, v.toString()));
        mvc.perform(scan.param("sign", SignTools.getMySign(link, "test-secret"))).andExpect(view().name("invoice/pay_info"));
        // A bad sign on the scan link yields the signature failure message.
        mvc.perform(get("/invoice/scan").param("pid", "test").param("tradeNo", "PT1").param("sign", "bad"))
                .andExpect(model().attribute("msg", "签名失败，请联系管理员！"));
    }

    @Test
    void wechatUserInvoicesTwoPaysAtOnceAndSeesTheRecord() throws Exception {
        String token = login();
        String plate = plate();
        // Two cars of one owner are paid; the source 1 list shows both trade numbers, in any
        // order.
        String first = parkAndPay(token, plate);
        String second = parkAndPay(token, plate());
        List<String> listed = read(postJson(token, "/mp/invoice/list", Map.of("source", 1, "pageNo", 1, "pageSize", 10)), "$.data[*].tradeNo");
        assertEquals(Set.of(first, second), Set.copyOf(listed));

        // One submit covers both trades by joining their numbers with a comma; the record lists
        // them back in that order.
        Map<String, Object> title = Map.of("tradeNo", first + "," + second, "buyerTitleType", 0, "buyerTitle", "张三", "productName", "停车费", "amount", "0.01");
        String orderId = read(postJson(token, "/mp/invoice/submit", title), "$.data");
        Map<String, Object> record = read(postJson(token, "/mp/invoice/record", Map.of("pageNo", 1, "pageSize", 10)), "$.data[0]");
        assertEquals(orderId, record.get("orderId"));
        assertEquals(List.of(first, second), record.get("tradeNos"));
        assertEquals("张三", read(as(token, get("/mp/invoice/view").param("orderId", orderId)), "$.data.buyerTitle"));
        // A second user gets 404 for the view, the detail and even the list filtered by the first
        // user's plate.
        String other = login();
        assertEquals("404", read(as(other, get("/mp/invoice/view").param("orderId", orderId)), "$.code"));
        assertEquals("404", read(as(other, get("/mp/invoice/detail").param("orderId", orderId)), "$.code"));
        assertEquals("404", read(postJson(other, "/mp/invoice/list", Map.of("source", 1, "plateNum", plate, "pageNo", 1, "pageSize", 10)), "$.code"));

        // Resubmitting the invoiced trades answers 405, and an unknown trade 404.
        assertEquals("405", read(postJson(token, "/mp/invoice/submit", title), "$.code"));
        assertEquals("404", read(postJson(token, "/mp/invoice/submit", Map.of("tradeNo", "T-unknown", "buyerTitle", "张三")), "$.code"));
    }

    @Test
    void roadsidePaysAreListedFromTheSaasAndInvoicedOnce() throws Exception {
        String token = login();
        // Binding 浙AR0002 makes the owner's source 3 list show exactly one roadside trade,
        // RT20261025005.
        read(as(token, get("/mp/my/add").param("plateNum", "浙AR0002")), "$.code");
        Map<String, Object> page = Map.of("source", 3, "pageNo", 1, "pageSize", 10);
        assertEquals(List.of("RT20261025005"), read(postJson(token, "/mp/invoice/list", page), "$.data[*].tradeNo"));
        Map<String, Object> title = Map.of("tradeNo", "RT20261025005", "buyerTitleType", 0, "buyerTitle", "李四", "productName", "停车费", "amount", "8.00", "source", 3);
        String orderId = read(postJson(token, "/mp/invoice/submit", title), "$.data");
        // After the submit the detail shows 8.00, and the trade drops out of the list.
        assertEquals("8.00", read(as(token, get("/mp/invoice/detail").param("orderId", orderId)), "$.data.amount"));
        assertEquals(List.of(), read(postJson(token, "/mp/invoice/list", page), "$.data"));
    }

    /**
     * Adds the pay's trade number, park code, amount and timestamp together with the given sign.
     */
    private static MockHttpServletRequestBuilder signed(MockHttpServletRequestBuilder request, PayinfoVo pay, String sign) {
        return request.param("tradeNo", pay.getTradeNo()).param("parkCode", pay.getParkCode()).param("amount", pay.getAmount())
                .param("timestamp", pay.getTimestamp()).param("sign", sign);
    }

    /**
     * Fills a company title with a tax code and product name for the form posts.
     */
    private static MockHttpServletRequestBuilder title(MockHttpServletRequestBuilder request, AuthInfo customer) {
        return request.param("unionId", customer.getUnionId()).param("buyerTitleType", "1").param("buyerTitle", "某某科技有限公司")
                .param("buyerTaxcode", "91330100MA00000000").param("productName", "停车费");
    }
}
