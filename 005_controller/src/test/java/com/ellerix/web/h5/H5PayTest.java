/*
 * Runs the customer pay pages end to end through MockMvc against the full Spring Boot context,
 * with stub cloud, data and pay centers wired in. Tests create a car with carInPark, sign in with
 * signIn, which follows the provider redirect inside one MockHttpSession, and then check views,
 * model attributes and JSON result codes. The prepay test also reads the order record, the Redis
 * PAY_LOCK key and the gate commands that DataCenterLog records. Each car gets a random plate, so
 * tests sharing the context rarely touch the same order.
 */
package com.ellerix.web.h5;

import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.ellerix.cloudcenter.api.CarOrderEnterService;
import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.request.CarEnterRequest;
import com.ellerix.cloudcenter.stub.CloudStore;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.datacenter.stub.DataCenterLog;
import com.ellerix.datacenter.api.request.NoplateExitRequest;
import com.ellerix.paycenter.stub.PayCenterServiceStub;
import com.ellerix.web.domain.QueryOrderFeeVo;

import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Customer pay pages: sign-in, fee by plate, prepay and the pay center's notification.
 */
@SpringBootTest
@AutoConfigureMockMvc
class H5PayTest {
    /**
     * Park used for cars, sign-in paths and the PAY_LOCK key built in the prepay test.
     */
    static final String PARK = "P001";
    /**
     * Exit lane passed as channelId when a car's exit page is opened.
     */
    static final String EXIT = "P001-OUT1";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private CarOrderEnterService carOrderEnterService;
    @Autowired
    private OrderPayService orderPayService;
    @Autowired
    private CloudStore store;
    /**
     * Records the commands sent toward the park; gateCommands reads them.
     */
    @Autowired
    private DataCenterLog dataCenter;
    /**
     * Pay center stub; its recorded orders give the extraInfo that the notification must echo
     * back.
     */
    @Autowired
    private PayCenterServiceStub payCenter;
    /**
     * Used only to read the PAY_LOCK_ key that prepay sets and the notification removes.
     */
    @Autowired
    private StringRedisTemplate redis;

    /** Opens the page without a session, goes through the provider's sign-in and back; the browser's session. */
    static MockHttpSession signIn(MockMvc mvc, String page) throws Exception {
        return signIn(mvc, page, new MockHttpSession());
    }

    /** The same in a browser session that may already be signed in (for another park). */
    static MockHttpSession signIn(MockMvc mvc, String page, MockHttpSession session) throws Exception {
        // An unsigned page must answer with a redirect. If it does not, oauth is null and the next
        // line throws.
        String oauth = mvc.perform(get(URI.create(page)).session(session)).andReturn().getResponse().getRedirectedUrl();
        assertTrue(oauth.contains("/auth/code/" + PARK + "/2?reurl="), oauth);
        // Following the auth URL in the same session must lead back to the page as an absolute
        // localhost URL. The session then counts as signed in for PARK.
        mvc.perform(get(URI.create(oauth)).session(session)).andExpect(redirectedUrl("http://localhost" + page));
        return session;
    }

    /** A car that entered P001 that many minutes ago. */
    String carInPark(int minutesAgo) {
        // Five-digit suffix from 10000 to 99999, so plates repeat only by chance.
        String plate = "浙H" + ThreadLocalRandom.current().nextInt(10000, 100000);
        CarEnterRequest request = new CarEnterRequest();
        request.setParkCode(PARK);
        request.setPlateNum(plate);
        // The enter time is minutesAgo × 60 before CloudStore.now(), which the arithmetic treats
        // as seconds. For example, 115 gives 6900.
        request.setEnterTime(CloudStore.now() - minutesAgo * 60L);
        carOrderEnterService.enter(request);
        return plate;
    }

    /** The unpaid exit page of a car standing at the exit lane (it entered last). */
    QueryOrderFeeVo unpaidAtExit(MockHttpSession session, String plate) throws Exception {
        MvcResult page = mvc.perform(get("/h5/pay/exit").param("parkCode", PARK).param("channelId", EXIT).session(session))
                .andExpect(view().name("h5qrcode/unpaid")).andReturn();
        return (QueryOrderFeeVo) page.getModelAndView().getModel().get("queryOrderFeeVo");
    }

    /**
     * Counts noplateExit commands for this plate. Each recorded command is an array of a name and
     * its request, read as such here.
     */
    long gateCommands(String plate) {
        return dataCenter.getCommands().stream().filter(c -> "noplateExit".equals(c[0])
                && plate.equals(((NoplateExitRequest) c[1]).getPlateNum())).count();
    }

    @Test
    void signInThenPayPage() throws Exception {
        MockHttpSession session = signIn(mvc, "/h5/pay/inpark?parkCode=" + PARK);
        // A plain browser session gets payWay 2. The Alipay test below gets 3.
        mvc.perform(get("/h5/pay/inpark").param("parkCode", PARK).session(session))
                .andExpect(view().name("h5qrcode/search_parking")).andExpect(model().attribute("payWay", 2));
        // The session's user id is expected to begin with "o".
        assertTrue(((String) mvc.perform(get("/h5/pay/inpark").param("parkCode", PARK).session(session)).andReturn()
                .getModelAndView().getModel().get("unionId")).startsWith("o"));
    }

    @Test
    void alipayBrowserSignsInByAlipayWithCookie() throws Exception {
        // An AlipayClient user agent sends sign-in down path type 3 instead of 2.
        String oauth = mvc.perform(get("/h5/pay/inpark").param("parkCode", PARK).header("User-Agent", "Mozilla AlipayClient/10.5"))
                .andReturn().getResponse().getRedirectedUrl();
        assertTrue(oauth.contains("/auth/code/" + PARK + "/3?reurl="), oauth);
        // This sign-in keeps the user in an authInfo cookie rather than in the session, so no
        // session is passed.
        MvcResult back = mvc.perform(get(URI.create(oauth))).andExpect(cookie().exists("authInfo")).andReturn();
        Cookie cookie = back.getResponse().getCookie("authInfo");
        // The cookie alone is enough to open the page as the Alipay user.
        mvc.perform(get("/h5/pay/inpark").param("parkCode", PARK).cookie(cookie))
                .andExpect(view().name("h5qrcode/search_parking")).andExpect(model().attribute("payWay", 3));
        // The cookie holds URL-encoded JSON with unionId. Changing its 2088 prefix to 2089 names
        // another user, and the page must redirect to sign in again instead of accepting it.
        String another = URLDecoder.decode(cookie.getValue(), StandardCharsets.UTF_8).replace("\"unionId\":\"2088", "\"unionId\":\"2089");
        mvc.perform(get("/h5/pay/inpark").param("parkCode", PARK).cookie(new Cookie("authInfo", URLEncoder.encode(another, StandardCharsets.UTF_8))))
                .andExpect(status().is3xxRedirection());
    }

    @Test
    void signInTakesTheUserOfTheProvidersCodeAndGoesBackOnlyToThisSite() throws Exception {
        MockHttpSession session = new MockHttpSession();
        String oauth = mvc.perform(get("/h5/pay/inpark").param("parkCode", PARK).session(session)).andReturn().getResponse().getRedirectedUrl();
        // An openid added to the callback must not become the signed-in user.
        mvc.perform(get(URI.create(oauth + "&openid=o-another")).session(session));
        mvc.perform(get("/h5/pay/inpark").param("parkCode", PARK).session(session))
                .andExpect(model().attribute("unionId", not("o-another"))).andExpect(model().attribute("unionId", startsWith("o")));
        // A reurl outside this site ends on the error view with no redirect at all.
        mvc.perform(get("/auth/code/" + PARK + "/2").param("code", "c1").param("reurl", "http://elsewhere.example/"))
                .andExpect(view().name("common_error")).andExpect(redirectedUrl(null));
        MockHttpSession preview = new MockHttpSession();
        // Visiting this preview page does not count as signing in: the pay page without parkCode
        // still redirects.
        mvc.perform(get("/index/zfbparking").session(preview));
        mvc.perform(get("/h5/pay/inpark").session(preview)).andExpect(status().is3xxRedirection());
    }

    @Test
    void parklessPayPageOpensWithoutSignIn() throws Exception {
        // The v2 page needs neither a park code nor a sign-in.
        mvc.perform(get("/h5/pay/v2/inpark")).andExpect(view().name("h5qrcode/search_parking"));
    }

    @Test
    void pageOfAnotherParkSignsInForThatPark() throws Exception {
        String plate = carInPark(115);
        MockHttpSession session = new MockHttpSession();
        // Signing in for P002 first shows that a sign-in is per park.
        String oauth = mvc.perform(get("/h5/pay/inpark").param("parkCode", "P002").session(session)).andReturn().getResponse().getRedirectedUrl();
        mvc.perform(get(URI.create(oauth)).session(session));
        String page = "/h5/pay/search?parkCode=" + PARK + "&plateNum=" + plate;
        // The P001 page in the same session still needs its own sign-in before it shows the fee.
        signIn(mvc, page, session);
        mvc.perform(get(URI.create(page)).session(session)).andExpect(view().name("h5qrcode/unpaid"));
    }

    @Test
    void feePageForCarInParkAndForUnknownPlate() throws Exception {
        String plate = carInPark(115);
        // A lookup by plate alone answers with the code of the park the car is in.
        mvc.perform(get("/qrcode/search/exist").param("plateNum", plate)).andExpect(jsonPath("$.data").value(PARK));
        MockHttpSession session = signIn(mvc, "/h5/pay/inpark?parkCode=" + PARK);
        MvcResult page = mvc.perform(get("/h5/pay/search").param("plateNum", plate).session(session))
                .andExpect(view().name("h5qrcode/unpaid")).andReturn();
        QueryOrderFeeVo vo = (QueryOrderFeeVo) page.getModelAndView().getModel().get("queryOrderFeeVo");
        // The expected fee for this 115-minute stay is "6.00", as a string with two decimals.
        assertEquals("6.00", vo.getUnpayPrice());
        // The pay link carries a sign; the prepay test relies on it being checked.
        assertTrue(vo.getUnifiedOrderVoLinkStr().contains("sign="));
        // A plate with no car in the park gets the cost error view rather than an unpaid page.
        mvc.perform(get("/h5/pay/search").param("plateNum", "浙Z00000").session(session))
                .andExpect(view().name("h5qrcode/get_cost_error"));
    }

    @Test
    void prepayThenNotificationMarksPaidAndOpensGateOnce() throws Exception {
        String plate = carInPark(115);
        MockHttpSession session = signIn(mvc, "/h5/pay/inpark?parkCode=" + PARK);
        QueryOrderFeeVo vo = unpaidAtExit(session, plate);
        // The link string is used as the query of prepay exactly as the page gave it.
        mvc.perform(get(URI.create("/h5/pay/prepay?" + vo.getUnifiedOrderVoLinkStr())).session(session))
                .andExpect(jsonPath("$.code").value("200"));
        OrderPay probe = new OrderPay();
        probe.setTradeNo(vo.getTradeNo());
        // After prepay, before any notification, the payment record is at payStatus 1.
        assertEquals(1, orderPayService.findOne(probe).getData().getPayStatus());
        // Prepay holds a lock keyed "PAY_LOCK_" + park + orderNum, for example "PAY_LOCK_P001"
        // followed by the order number.
        assertNotNull(redis.opsForValue().get("PAY_LOCK_" + PARK + vo.getOrderNum()));

        // The notification echoes tradeNo and the extraInfo that prepay sent to the pay center
        // stub.
        Map<String, Object> notification = Map.of("bizContent",
                Map.of("tradeNo", vo.getTradeNo(), "extraInfo", payCenter.getOrders().get(vo.getTradeNo()).getExtraInfo()));
        // Sent twice so that a repeated notification is shown to change nothing more.
        for (int i = 0; i < 2; i++) {
            mvc.perform(post("/notify/pay/ret").contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(notification)))
                    .andExpect(jsonPath("$.code").value("200"));
        }
        // After both notifications the payment is at 2. The gate opened once, and the lock is
        // gone.
        assertEquals(2, orderPayService.findOne(probe).getData().getPayStatus());
        assertEquals(1, gateCommands(plate));
        assertNull(redis.opsForValue().get("PAY_LOCK_" + PARK + vo.getOrderNum()));
    }

    @Test
    void prepayRefusesBadSignAndAnotherUsersLock() throws Exception {
        MockHttpSession session = signIn(mvc, "/h5/pay/inpark?parkCode=" + PARK);
        QueryOrderFeeVo vo = unpaidAtExit(session, carInPark(115));
        String link = vo.getUnifiedOrderVoLinkStr();
        // Lowering unpayPrice in the signed link breaks the sign and gets 401.
        mvc.perform(get(URI.create("/h5/pay/prepay?" + link.replace("unpayPrice=6.00", "unpayPrice=0.01"))).session(session))
                .andExpect(jsonPath("$.code").value("401"));
        // The unchanged link is accepted and takes the lock for this session's user.
        mvc.perform(get(URI.create("/h5/pay/prepay?" + link)).session(session)).andExpect(jsonPath("$.code").value("200"));
        MockHttpSession other = signIn(mvc, "/h5/pay/inpark?parkCode=" + PARK);
        // A second signed-in user using the same link while the lock is held gets 405.
        mvc.perform(get(URI.create("/h5/pay/prepay?" + link)).session(other)).andExpect(jsonPath("$.code").value("405"));
    }

    @Test
    void notificationWithoutBodyIsRefused() throws Exception {
        // A JSON post with no body is answered with code 400, not an exception.
        mvc.perform(post("/notify/pay/ret").contentType(MediaType.APPLICATION_JSON)).andExpect(jsonPath("$.code").value("400"));
    }

    @Test
    void paySuccessPageShowsFreeLeaveTimeAndInvoice() throws Exception {
        // Any tradeNo works here. The page shows an invoice option and a free-leave deadline.
        MvcResult page = mvc.perform(get("/qrcode/pay/success").param("parkCode", PARK).param("tradeNo", "T1"))
                .andExpect(view().name("h5qrcode/pay_success")).andExpect(model().attribute("isInvoice", true)).andReturn();
        long leave = ((java.util.Date) page.getModelAndView().getModel().get("timeoutTime")).getTime();
        // The deadline must be 15 minutes after now, give or take 5 seconds.
        assertTrue(Math.abs(leave - System.currentTimeMillis() - 15 * 60000) < 5000);
    }
}
