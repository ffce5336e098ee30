package com.ellerix.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ellerix.api.domain.request.sms.SmsRequest;
import com.ellerix.api.stub.SmgServiceStub;
import com.ellerix.cloudcenter.api.CarOrderEnterService;
import com.ellerix.cloudcenter.api.request.CarEnterRequest;
import com.ellerix.paycenter.domain.normalpay.request.UnifiedOrderRequest;
import com.ellerix.paycenter.stub.PayCenterServiceStub;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The car owner's WeChat pages (/mp/**, /wx/data/**) as the page drives them, with the accessToken header.
 */
@SpringBootTest
@AutoConfigureMockMvc
class MpTest {

    @Autowired
    private MockMvc mvc;
    /** The owner's phone: the SMS stand-in keeps what it was sent. */
    @Autowired
    private SmgServiceStub sms;
    /** The park's entry camera. */
    @Autowired
    private CarOrderEnterService enterService;
    /** The pay center, which notifies /notify/pay/ret once the owner has paid. */
    @Autowired
    private PayCenterServiceStub payCenter;

    private final ObjectMapper json = new ObjectMapper();

    @Test
    void smsCodeThenLoginGivesTokenAndBindsPlates() throws Exception {
        String mobile = "139" + digits(8);
        assertEquals("200", read(get("/mp/my/send").param("mobile", mobile), "$.code"));
        String code = smsCode(mobile);
        String wrong = String.valueOf((Integer.parseInt(code) + 1) % 10000);
        assertEquals("610", read(get("/mp/my/login").param("openId", "wx-" + mobile).param("mobile", mobile).param("verCode", wrong), "$.code"));
        String token = read(get("/mp/my/login").param("openId", "wx-" + mobile).param("mobile", mobile).param("verCode", code), "$.data.accessToken");

        String plate = plate();
        assertEquals("200", read(as(token, get("/mp/my/add").param("plateNum", plate)), "$.code"));
        assertEquals(List.of(plate), read(as(token, get("/mp/my/query")), "$.data"));
        assertEquals("200", read(as(token, get("/mp/my/delete").param("plateNum", plate)), "$.code"));
        assertNotEquals("200", read(as(token, get("/mp/my/query")), "$.code"));
    }

    @Test
    void boundPlateInParkShowsFeeAndPaysThroughPayCenter() throws Exception {
        String token = login();
        String plate = plate();
        enter(plate, 120);
        read(as(token, get("/mp/my/add").param("plateNum", plate)), "$.code");

        assertEquals("P001", read(as(token, get("/mp/park/inpark")), "$.data[0].parkCode"));
        assertEquals("P001", read(get("/mp/park/park").param("plateNum", plate), "$.data"));
        String unpay = read(as(token, get("/mp/park/queyFeeA53AC").param("plateNum", plate)), "$.data.unpayPrice");
        assertTrue(Double.parseDouble(unpay) > 0);
        assertEquals("请结清临停费用", read(get("/mp/month/checkOrder").param("plateNum", plate).param("parkCode", "P001"), "$.msg"));

        String tradeNo = read(as(token, get("/mp/park/pay").param("plateNum", plate).param("openid", "wx-payer")), "$.data.tradeNo");
        notifyPaid(tradeNo);
        assertEquals("200", read(get("/mp/month/checkOrder").param("plateNum", plate).param("parkCode", "P001"), "$.code"));
        assertEquals(1, (int) read(post("/mp/my/order").header("accessToken", token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"plateNum\":\"" + plate + "\",\"pageNo\":1,\"pageSize\":10}"), "$.data.length()"));
        assertEquals("200", read(get("/mp/park/success").param("parkCode", "P001").param("tradeNo", tradeNo), "$.code"));
    }

    @Test
    void plateNotInParkHasNoFee() throws Exception {
        assertNotEquals("200", read(get("/mp/park/queyFeeA53AC").param("plateNum", plate()), "$.code"));
        assertNotEquals("200", read(get("/mp/park/park").param("plateNum", plate()), "$.code"));
    }

    @Test
    void monthCardRenewalPaidAndNotifiedExtendsCard() throws Exception {
        String token = login();
        String card = "$.data[0]";
        Map<String, Object> info = read(get("/mp/month/info").param("searchKey", "浙A88888").param("pageNo", "1").param("pageSize", "10"), card);
        long start = OffsetDateTime.parse((String) info.get("endTime")).toInstant().toEpochMilli() + 1000;
        long end = start + 30L * 24 * 3600 * 1000;
        Object productId = read(get("/mp/month/pro").param("parkCode", "P001").param("monthId", info.get("monthId").toString()), "$.data[0].id");

        Map<String, Object> order = new HashMap<>();
        order.put("monthId", info.get("monthId"));
        order.put("parkCode", "P001");
        order.put("productId", productId);
        order.put("productNum", 1);
        order.put("startTime", start);
        order.put("endTime", end);
        order.put("totalPrice", "300.00");
        order.put("openId", "wx-month");
        String tradeNo = read(as(token, post("/mp/month/order").contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(order))), "$.data.tradeNo");
        notifyPaid(tradeNo);

        Map<String, Object> renewed = read(get("/mp/month/info").param("searchKey", "浙A88888").param("pageNo", "1").param("pageSize", "10"), card);
        assertEquals(end, OffsetDateTime.parse((String) renewed.get("endTime")).toInstant().toEpochMilli());
        assertEquals(tradeNo, read(as(token, post("/mp/month/record").contentType(MediaType.APPLICATION_JSON).content("{\"pageNo\":1,\"pageSize\":10}")), "$.data[0].tradeNo"));
        // the same period again now lies inside the renewed card
        assertEquals("710", read(as(token, post("/mp/month/order").contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(order))), "$.code"));
    }

    @Test
    void visitBookedAndFoundByItsNumber() throws Exception {
        String token = login();
        assertEquals(List.of("P001"), read(as(token, post("/mp/visit/getParkByname").contentType(MediaType.APPLICATION_JSON).content("{\"parkName\":\"停车场\"}")), "$.data[*].parkCode"));
        assertEquals("浙", read(as(token, post("/mp/visit/getCarPlate").contentType(MediaType.APPLICATION_JSON).content("{\"cityName\":\"杭州市\"}")), "$.data.firstChar"));

        String visitor = plate();
        Map<String, Object> visit = new HashMap<>();
        visit.put("parkCode", "P001");
        visit.put("startTime", System.currentTimeMillis());
        visit.put("endTime", System.currentTimeMillis() + 3600_000);
        visit.put("plateNums", visitor);
        visit.put("visitName", "李访客");
        visit.put("visitPhone", "13500000000");
        assertEquals("200", read(as(token, post("/mp/visit/addOrModify").contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(visit))), "$.code"));
        String visitNum = read(as(token, post("/mp/visit/select").contentType(MediaType.APPLICATION_JSON).content("{\"parkCode\":\"P001\",\"pageNo\":1,\"pageSize\":10}")), "$.data[0].visitNum");
        assertEquals(visitor, read(as(token, post("/mp/visit/selectByVisitNum").contentType(MediaType.APPLICATION_JSON).content("{\"visitNum\":\"" + visitNum + "\"}")), "$.data.plateNums"));
        assertEquals(1, (int) read(as(token, post("/mp/visit/count").contentType(MediaType.APPLICATION_JSON).content("{\"parkCode\":\"P001\"}")), "$.data"));

        visit.put("parkCode", "P999");
        assertEquals("404", read(as(token, post("/mp/visit/addOrModify").contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(visit))), "$.code"));
        visit.put("parkCode", "P001");
        assertEquals("401", read(post("/mp/visit/addOrModify").contentType(MediaType.APPLICATION_JSON).content(json.writeValueAsString(visit)), "$.code"));
    }

    @Test
    void roadsideOrdersComeFromTheSaasAndPay() throws Exception {
        String token = login();
        assertEquals("404", read(as(token, get("/mp/ps/order/unpaylist")), "$.code"));
        read(as(token, get("/mp/my/add").param("plateNum", "浙AR0001")), "$.code");

        List<String> unpaid = read(as(token, get("/mp/ps/order/unpaylist").param("pageNo", "1").param("pageSize", "10")), "$.data.dataList[*].orderNum");
        assertEquals(List.of("RD20261101001", "RD20261103002"), unpaid);
        assertEquals(2, this.<Number>read(as(token, get("/mp/ps/order/paidlist")), "$.data.total").intValue());
        assertEquals("7.50", read(get("/mp/ps/order/orderdetail/RD20261101001"), "$.data.totalPrice"));

        String payInfo = read(get("/mp/park/pay/ps").param("orderNums", String.join(",", unpaid)).param("openid", "wx-road"), "$.data.payInfo");
        assertEquals("1050", JsonPath.read(payInfo, "$.price"));
    }

    @Test
    void wechatHelpersAnswerFromWechatSignInAndMap() throws Exception {
        assertEquals("浙", read(get("/wx/data/match-plate").param("location", "120.16,30.27"), "$.data.firstChar"));
        assertEquals("A", read(get("/wx/data/match-plate").param("location", "120.16,30.27"), "$.data.firstLetter"));
        String link = read(get("/wx/data/pay").param("parkCode", "P001").param("retUrl", "http://127.0.0.1/mp/pay"), "$.data");
        String code = link.substring(link.indexOf("code=") + 5);
        assertEquals("200", read(get("/wx/data/openId").param("parkCode", "P001").param("authCode", code), "$.code"));
        assertEquals("200", read(get("/wx/data/token").param("appid", "wx-app"), "$.code"));
    }

    // ---- the page's and the world's steps

    String login() throws Exception {
        String mobile = "139" + digits(8);
        mvc.perform(get("/mp/my/send").param("mobile", mobile));
        return read(get("/mp/my/login").param("openId", "wx-" + mobile).param("mobile", mobile).param("verCode", smsCode(mobile)), "$.data.accessToken");
    }

    private String smsCode(String mobile) {
        SmsRequest last = sms.getMessages().stream().filter(m -> mobile.equals(m.getDesMobile())).reduce((a, b) -> b).orElseThrow();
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
        request.setEnterTime(System.currentTimeMillis() / 1000 - minutesAgo * 60L);
        assertEquals("200", enterService.enter(request).getCode());
    }

    /** The pay center reports the pending order of that trade number paid. */
    void notifyPaid(String tradeNo) throws Exception {
        UnifiedOrderRequest order = payCenter.getOrders().get(tradeNo);
        Map<String, Object> biz = new HashMap<>();
        biz.put("tradeNo", tradeNo);
        biz.put("price", order.getPrice());
        biz.put("tradeStatus", "SUCCESS");
        biz.put("extraInfo", order.getExtraInfo());
        assertEquals("200", read(post("/notify/pay/ret").contentType(MediaType.APPLICATION_JSON)
                .content(json.writeValueAsString(Map.of("pid", order.getPid(), "bizContent", biz))), "$.code"));
    }

    static String plate() {
        return "浙F" + digits(5);
    }

    private static String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(ThreadLocalRandom.current().nextInt(10));
        }
        return sb.toString();
    }

    static MockHttpServletRequestBuilder as(String token, MockHttpServletRequestBuilder request) {
        return request.header("accessToken", token);
    }

    <T> T read(RequestBuilder request, String path) throws Exception {
        return JsonPath.read(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8), path);
    }
}
