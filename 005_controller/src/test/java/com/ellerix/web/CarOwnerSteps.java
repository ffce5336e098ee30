/*
 * Shared steps for tests of the car owner's WeChat pages, run against the SMS and pay center stubs
 * and the entry service. A typical flow is login, which reads the SMS code back from the stub;
 * enter, which puts a car into park P001 some minutes ago; the page calls; and notifyPaid, which
 * plays the pay center's success callback for an order the stub recorded. parkAndPay and
 * renewMonthCard chain these into a paid parking fee or a paid 30-day month card renewal, each
 * giving its trade number.
 */
package com.ellerix.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ellerix.api.domain.request.sms.SmsRequest;
import com.ellerix.api.stub.SmgServiceStub;
import com.ellerix.cloudcenter.api.CarOrderEnterService;
import com.ellerix.cloudcenter.api.request.CarEnterRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.stub.PayCenterServiceStub;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Steps of the car owner's WeChat pages and of the world around them (phone, entry camera, pay center).
 */
abstract class CarOwnerSteps {

    @Autowired
    protected MockMvc mvc;
    /** The owner's phone: the SMS stand-in keeps what it was sent. */
    @Autowired
    private SmgServiceStub sms;
    /** The park's entry camera. */
    @Autowired
    private CarOrderEnterService enterService;
    /** The pay center, which notifies /notify/pay/ret once the owner has paid. */
    @Autowired
    protected PayCenterServiceStub payCenter;

    protected final ObjectMapper json = new ObjectMapper();

    /**
     * A random 139 number makes a new user each call; the open id is built from the mobile, and
     * the code is read from the stub after the send.
     */
    String login() throws Exception {
        String mobile = "139" + digits(8);
        mvc.perform(get("/mp/my/send").param("mobile", mobile));
        return read(get("/mp/my/login").param("openId", "wx-" + mobile).param("mobile", mobile).param("verCode", smsCode(mobile)), "$.data.accessToken");
    }

    String smsCode(String mobile) {
        // reduce keeps the last message to this mobile; orElseThrow fails the test when none was
        // sent.
        SmsRequest last = sms.getMessages().stream().filter(m -> mobile.equals(m.getDesMobile())).reduce((a, b) -> b).orElseThrow();
        // The digits after 验证码为： are the code; the assertion fails when the message has none.
        Matcher m = Pattern.compile("验证码为：(\\d+)").matcher(last.getContent());
        assertTrue(m.find());
        return m.group(1);
    }

    void enter(String plate, int minutesAgo) {
        CarEnterRequest request = new CarEnterRequest();
        request.setParkCode("P001");
        request.setPlateNum(plate);
        request.setCarType(1);
        request.setType(1);
        // enterTime is in epoch seconds, and 60L keeps the product long; the car enters P001 with
        // car type 1.
        request.setEnterTime(System.currentTimeMillis() / 1000 - minutesAgo * 60L);
        assertEquals("200", enterService.enter(request).getCode());
    }

    /** The pay center reports the pending order of that trade number paid. */
    void notifyPaid(String tradeNo) throws Exception {
        // The pay center stub keeps each unified order by trade number; its pid, price and extra
        // info are echoed back in the callback with status SUCCESS.
        UnifiedOrderRequest order = payCenter.getOrders().get(tradeNo);
        Map<String, Object> biz = new HashMap<>();
        biz.put("tradeNo", tradeNo);
        biz.put("price", order.getPrice());
        biz.put("tradeStatus", "SUCCESS");
        biz.put("extraInfo", order.getExtraInfo());
        // The callback body wraps biz under bizContent next to pid, and must answer code 200.
        assertEquals("200", read(post("/notify/pay/ret").contentType(MediaType.APPLICATION_JSON)
                .content(json.writeValueAsString(Map.of("pid", order.getPid(), "bizContent", biz))), "$.code"));
    }

    static String plate() {
        return "浙F" + digits(5);
    }

    /**
     * n random decimal digits; leading zeros are kept, so plates and mobiles always have full
     * length.
     */
    static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(ThreadLocalRandom.current().nextInt(10));
        }
        return sb.toString();
    }

    /**
     * Adds the token header to the given builder and returns that builder.
     */
    static MockHttpServletRequestBuilder as(String token, MockHttpServletRequestBuilder request) {
        return request.header("accessToken", token);
    }

    <T> T read(RequestBuilder request, String path) throws Exception {
        // The JSON path result is cast to whatever the caller assigns, so a wrong type shows up as
        // a ClassCastException at the call site.
        return JsonPath.read(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), path);
    }

    /** A car of the test's own enters P001, is bound to the owner, is paid through the pay center; answers the trade number. */
    String parkAndPay(String token, String plate) throws Exception {
        // Entered 90 minutes ago; the plate is bound to the owner before /mp/park/pay, and the
        // bind's code is not checked.
        enter(plate, 90);
        read(as(token, get("/mp/my/add").param("plateNum", plate)), "$.code");
        String tradeNo = read(as(token, get("/mp/park/pay").param("plateNum", plate).param("openid", "wx-payer")), "$.data.tradeNo");
        notifyPaid(tradeNo);
        return tradeNo;
    }

    static MockHttpServletRequestBuilder postJson(String token, String url, Object body) throws Exception {
        // Serializes any body with a fresh ObjectMapper and sends it as JSON with the token.
        return post(url).header("accessToken", token).contentType(MediaType.APPLICATION_JSON).content(new ObjectMapper().writeValueAsString(body));
    }

    long endOfCard(String plate) throws Exception {
        // endTime of the first card found for the plate is parsed as an ISO date-time with offset
        // into epoch milliseconds.
        String end = read(get("/mp/month/info").param("searchKey", plate).param("pageNo", "1").param("pageSize", "10"), "$.data[0].endTime");
        return OffsetDateTime.parse(end).toInstant().toEpochMilli();
    }

    /** Renews the plate's month card for 30 days from its end, paid through the pay center; answers the order sent, with its tradeNo. */
    Map<String, Object> renewMonthCard(String token, String plate) throws Exception {
        Object monthId = read(get("/mp/month/info").param("searchKey", plate).param("pageNo", "1").param("pageSize", "10"), "$.data[0].monthId");
        // The renewal starts one second after the current end and lasts 30 days: 30 × 24 × 3600 ×
        // 1000 = 2,592,000,000 ms.
        long start = endOfCard(plate) + 1000;
        Map<String, Object> order = new HashMap<>();
        order.put("monthId", monthId);
        order.put("parkCode", "P001");
        // The first product listed for this card in P001 is bought once at 300.00.
        order.put("productId", read(get("/mp/month/pro").param("parkCode", "P001").param("monthId", monthId.toString()), "$.data[0].id"));
        order.put("productNum", 1);
        order.put("startTime", start);
        order.put("endTime", start + 30L * 24 * 3600 * 1000);
        order.put("totalPrice", "300.00");
        order.put("openId", "wx-month");
        String tradeNo = read(postJson(token, "/mp/month/order", order), "$.data.tradeNo");
        notifyPaid(tradeNo);
        // The trade number is added to the sent order map so the caller gets both.
        order.put("tradeNo", tradeNo);
        return order;
    }
}
