/*
 * Drives the car-owner endpoints end to end through MockMvc, using the helpers inherited from
 * CarOwnerSteps to sign in by SMS code, enter plates into park P001, pay, and read JSON fields
 * from each reply. Each test mostly signs in afresh and uses fresh plates, so tests do not see
 * each other's bindings, orders or visits. Two tests share fixed plates and one switches the
 * park's pay type on the shared CloudStore, so it restores that in a finally block. Several checks
 * call login() a second time to show another owner gets 404 and no token gets 401.
 */
package com.ellerix.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ellerix.cloudcenter.stub.CloudStore;
import com.jayway.jsonpath.JsonPath;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;

/**
 * The car owner's WeChat pages (/mp/**, /wx/data/**) as the page drives them, with the accessToken header.
 */
@SpringBootTest
@AutoConfigureMockMvc
class MpTest extends CarOwnerSteps {

    /**
     * The park and client records the controller reads, changed here to switch a park's payment
     * channel.
     */
    @Autowired
    private CloudStore store;

    @Test
    void smsCodeThenLoginGivesTokenAndBindsPlates() throws Exception {
        // An eleven-digit mobile starting 139, random in its last eight digits, so each run gets
        // its own SMS code and account.
        String mobile = "139" + digits(8);
        assertEquals("200", read(get("/mp/my/send").param("mobile", mobile), "$.code"));
        String code = smsCode(mobile);
        // A code known to differ from the real one: 4821 gives 4822, and 9999 wraps to 0 through
        // the modulo.
        String wrong = String.valueOf((Integer.parseInt(code) + 1) % 10000);
        assertEquals("610", read(get("/mp/my/login").param("openId", "wx-" + mobile).param("mobile", mobile).param("verCode", wrong), "$.code"));
        // The good code, tried after the wrong one, still signs in, so a single miss does not void
        // it.
        String token = read(get("/mp/my/login").param("openId", "wx-" + mobile).param("mobile", mobile).param("verCode", code), "$.data.accessToken");
        // a code serves once; an openId alone signs no one in
        assertEquals("610", read(get("/mp/my/login").param("openId", "wx-" + mobile).param("mobile", mobile).param("verCode", code), "$.code"));
        assertEquals("610", read(get("/mp/my/login").param("openId", "wx-" + mobile), "$.code"));
        // five wrong codes void the code sent
        mvc.perform(get("/mp/my/send").param("mobile", mobile));
        // Exactly five misses on a freshly sent code; the replies are not checked, only their
        // effect on the next login.
        for (int i = 0; i < 5; i++) {
            mvc.perform(get("/mp/my/login").param("openId", "wx-" + mobile).param("mobile", mobile).param("verCode", "x"));
        }
        assertEquals("610", read(get("/mp/my/login").param("openId", "wx-" + mobile).param("mobile", mobile).param("verCode", smsCode(mobile)), "$.code"));

        String plate = plate();
        // The add, query and delete calls carry the login's accessToken header through as().
        assertEquals("200", read(as(token, get("/mp/my/add").param("plateNum", plate)), "$.code"));
        assertEquals(List.of(plate), read(as(token, get("/mp/my/query")), "$.data"));
        assertEquals("200", read(as(token, get("/mp/my/delete").param("plateNum", plate)), "$.code"));
        // With the only bound plate deleted, the query reports a non-200 code rather than an empty
        // list.
        assertNotEquals("200", read(as(token, get("/mp/my/query")), "$.code"));
    }

    @Test
    void boundPlateInParkShowsFeeAndPaysThroughPayCenter() throws Exception {
        String token = login();
        String plate = plate();
        // The plate is in the park before it is bound, so binding must pick up a stay already
        // under way.
        enter(plate, 120);
        read(as(token, get("/mp/my/add").param("plateNum", plate)), "$.code");

        assertEquals("P001", read(as(token, get("/mp/park/inpark")), "$.data[0].parkCode"));
        assertEquals("P001", read(get("/mp/park/park").param("plateNum", plate), "$.data"));
        // The fee is only checked to be positive, so the test does not depend on the tariff.
        String unpay = read(as(token, get("/mp/park/queyFeeA53AC").param("plateNum", plate)), "$.data.unpayPrice");
        assertTrue(Double.parseDouble(unpay) > 0);
        // While that fee is unpaid, checkOrder answers with this message instead of code 200.
        assertEquals("请结清临停费用", read(get("/mp/month/checkOrder").param("plateNum", plate).param("parkCode", "P001"), "$.msg"));

        // The pay call only creates a trade; the fee counts as paid once notifyPaid delivers the
        // pay center's notification.
        String tradeNo = read(as(token, get("/mp/park/pay").param("plateNum", plate).param("openid", "wx-payer")), "$.data.tradeNo");
        notifyPaid(tradeNo);
        assertEquals("200", read(get("/mp/month/checkOrder").param("plateNum", plate).param("parkCode", "P001"), "$.code"));
        assertEquals(List.of(tradeNo), read(postJson(token, "/mp/my/order", Map.of("plateNum", plate, "pageNo", 1, "pageSize", 10)), "$.data[*].tradeNo"));
        // Without pageNo and pageSize the order list still returns the record, whose id is then
        // used for the detail.
        Object recordId = read(postJson(token, "/mp/my/order", Map.of("plateNum", plate)), "$.data[0].id");
        assertEquals(tradeNo, read(as(token, get("/mp/my/orderDetail").param("recordId", recordId.toString())), "$.data.tradeNo"));
        // A different owner gets 404 for someone else's order, and no token at all gets 401.
        assertEquals("404", read(as(login(), get("/mp/my/orderDetail").param("recordId", recordId.toString())), "$.code"));
        assertEquals("401", read(get("/mp/my/orderDetail").param("recordId", recordId.toString()), "$.code"));
        assertEquals("200", read(get("/mp/park/success").param("parkCode", "P001").param("tradeNo", tradeNo), "$.code"));
    }

    @Test
    void plateNotInParkHasNoFee() throws Exception {
        // Each call takes a new plate that was never entered, so both the fee and park lookups
        // find no stay.
        assertNotEquals("200", read(get("/mp/park/queyFeeA53AC").param("plateNum", plate()), "$.code"));
        assertNotEquals("200", read(get("/mp/park/park").param("plateNum", plate()), "$.code"));
    }

    @Test
    void monthCardRenewalPaidAndNotifiedExtendsCard() throws Exception {
        String token = login();
        // A fixed plate, so the order's endTime can be compared with the card's end held by the
        // card server.
        Map<String, Object> order = renewMonthCard(token, "浙A88888");
        assertEquals(order.get("endTime"), endOfCard("浙A88888"));
        // renewed ahead, the card stays in force (status 1), not "not yet started"
        assertEquals(Integer.valueOf(1), read(get("/mp/month/info").param("searchKey", "浙A88888").param("pageNo", "1").param("pageSize", "10"), "$.data[0].status"));
        // The newest record comes first: data[0] is the renewal just paid.
        assertEquals(order.get("tradeNo"), read(postJson(token, "/mp/month/record", Map.of("pageNo", 1, "pageSize", 10)), "$.data[0].tradeNo"));
        Object recordId = read(postJson(token, "/mp/month/record", Map.of("pageNo", 1, "pageSize", 10)), "$.data[0].id");
        assertEquals(order.get("tradeNo"), read(as(token, get("/mp/month/recordDetail").param("id", recordId.toString())), "$.data.tradeNo"));
        assertEquals("404", read(as(login(), get("/mp/month/recordDetail").param("id", recordId.toString())), "$.code"));
        // the same period again now lies inside the renewed card
        assertEquals("710", read(postJson(token, "/mp/month/order", order), "$.code"));
    }

    @Test
    void monthCardRenewalPaysThroughTheParksChannel() throws Exception {
        String token = login();
        try {
            for (String[] channel : new String[][] {{"FJ_PAY", "FJ-QRCODE"}, {"GS_PAY", "GANSU-JSAPI"}}) {
                // Each channel's pay type, set on P001, should select the matching trade type at
                // the pay center for the renewal order.
                store.park("P001").setPayType(channel[0]);
                String tradeNo = (String) renewMonthCard(token, "浙A77777").get("tradeNo");
                assertEquals(channel[1], payCenter.getOrders().get(tradeNo).getSelectTradeType());
            }
        } finally {
            // Restored in finally so later tests in the same context see the default channel even
            // if an assertion failed.
            store.park("P001").setPayType("WX_ALI_PAY");
        }
        // a renewal the card server refuses is reported to the pay center, which notifies again
        Map<String, Object> biz = Map.of("tradeNo", "T-unknown", "tradeStatus", "SUCCESS", "extraInfo", "{\"bizType\":2,\"monthInfoId\":2}");
        // The pay notification is posted as JSON with pid and bizContent; the renewal for a trade
        // the card server does not know yields 404.
        assertEquals("404", read(post("/notify/pay/ret").contentType(MediaType.APPLICATION_JSON)
                .content(json.writeValueAsString(Map.of("pid", "web", "bizContent", biz))), "$.code"));
    }

    @Test
    void visitBookedAndFoundByItsNumber() throws Exception {
        String token = login();
        // A partial park name matches by substring and returns P001 alone.
        assertEquals(List.of("P001"), read(postJson(token, "/mp/visit/getParkByname", Map.of("parkName", "停车场")), "$.data[*].parkCode"));
        assertEquals("浙", read(postJson(token, "/mp/visit/getCarPlate", Map.of("cityName", "杭州市")), "$.data.firstChar"));

        String visitor = plate();
        Map<String, Object> visit = new HashMap<>();
        visit.put("parkCode", "P001");
        visit.put("startTime", System.currentTimeMillis());
        visit.put("endTime", System.currentTimeMillis() + 3600_000);
        visit.put("plateNums", visitor);
        visit.put("visitName", "李访客");
        visit.put("visitPhone", "13500000000");
        assertEquals("200", read(postJson(token, "/mp/visit/addOrModify", visit), "$.code"));
        // The visit number is assigned by the server and only readable from the list, so it is
        // fetched before the lookup.
        String visitNum = read(postJson(token, "/mp/visit/select", Map.of("parkCode", "P001", "pageNo", 1, "pageSize", 10)), "$.data[0].visitNum");
        assertEquals(visitor, read(postJson(token, "/mp/visit/selectByVisitNum", Map.of("visitNum", visitNum)), "$.data.plateNums"));
        assertEquals("404", read(postJson(login(), "/mp/visit/selectByVisitNum", Map.of("visitNum", visitNum)), "$.code"));
        // The count is exactly one because this login is new and has booked only this visit.
        assertEquals(1, (int) read(postJson(token, "/mp/visit/count", Map.of("parkCode", "P001")), "$.data"));

        visit.put("parkCode", "P999");
        // A park the store does not hold is rejected with 404 before anything is saved.
        assertEquals("404", read(postJson(token, "/mp/visit/addOrModify", visit), "$.code"));
        // P001 is put back so the 401 that follows comes from the empty token, not the park.
        visit.put("parkCode", "P001");
        assertEquals("401", read(postJson("", "/mp/visit/addOrModify", visit), "$.code"));
    }

    @Test
    void roadsideOrdersComeFromTheSaasAndPay() throws Exception {
        String token = login();
        // Before any plate is bound the owner has no roadside orders and gets 404.
        assertEquals("404", read(as(token, get("/mp/ps/order/unpaylist")), "$.code"));
        read(as(token, get("/mp/my/add").param("plateNum", "浙AR0001")), "$.code");

        // With plate 浙AR0001 bound, the two unpaid roadside orders come back in this order.
        List<String> unpaid = read(as(token, get("/mp/ps/order/unpaylist").param("pageNo", "1").param("pageSize", "10")), "$.data.dataList[*].orderNum");
        assertEquals(List.of("RD20261101001", "RD20261103002"), unpaid);
        assertEquals(2, this.<Number>read(as(token, get("/mp/ps/order/paidlist")), "$.data.total").intValue());
        assertEquals("7.50", read(as(token, get("/mp/ps/order/orderdetail/RD20261101001")), "$.data.totalPrice"));
        assertEquals("404", read(as(login(), get("/mp/ps/order/orderdetail/RD20261101001")), "$.code"));

        // Both unpaid orders are paid in one request, their numbers joined by commas.
        String payInfo = read(get("/mp/park/pay/ps").param("orderNums", String.join(",", unpaid)).param("openid", "wx-road"), "$.data.payInfo");
        // payInfo is itself a JSON string, so it is parsed a second time to read the combined
        // price.
        assertEquals("1050", JsonPath.read(payInfo, "$.price"));
    }

    @Test
    void wechatHelpersAnswerFromWechatSignInAndMap() throws Exception {
        assertEquals("浙", read(get("/wx/data/match-plate").param("location", "120.16,30.27"), "$.data.firstChar"));
        assertEquals("A", read(get("/wx/data/match-plate").param("location", "120.16,30.27"), "$.data.firstLetter"));
        String link = read(get("/wx/data/pay").param("parkCode", "P001").param("retUrl", "http://127.0.0.1/mp/pay"), "$.data");
        // Takes everything after "code=" (five characters) to the end of the link, so a link
        // ending "?code=abc" gives "abc".
        String code = link.substring(link.indexOf("code=") + 5);
        assertEquals("200", read(get("/wx/data/openId").param("parkCode", "P001").param("authCode", code), "$.code"));
        // Fetching a token needs a signed-in owner; the same call without the header gets 401.
        assertEquals("200", read(as(login(), get("/wx/data/token").param("appid", "wx-app")), "$.code"));
        assertEquals("401", read(get("/wx/data/token").param("appid", "wx-app"), "$.code"));
    }
}
