/*
 * Drives the owner dashboard end to end through MockMvc: sign-in and password reset, park and
 * dictionary lists, month card, entry, exit and payment lists, and the report and chart endpoints.
 * Most tests first read a figure as a baseline, then add data either straight into the shared
 * CloudStore or through the park staff app's /manager endpoints, and assert that the figure moved
 * by exactly that amount, so data left by other tests does not matter. The call helper sends every
 * request as JSON with the accessToken header and parses the reply, whose code field carries the
 * status. Random plates keep one test's cars apart from another's.
 */
package com.ellerix.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ellerix.api.domain.request.sms.SmsRequest;
import com.ellerix.api.stub.SmgServiceStub;
import com.ellerix.cloudcenter.domain.monthcar.MonthInfo;
import com.ellerix.cloudcenter.domain.monthcar.MonthOrder;
import com.ellerix.cloudcenter.stub.CloudStore;
import com.ellerix.commonbase.domain.OrderPay;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The owner dashboard (/boss/**): an owner of parks P001 (id 1) and P002 (id 2) signs in and reads reports of what the
 * park staff app and the store hold.
 */
@SpringBootTest
@AutoConfigureMockMvc
class BossDashboardTest {

    @Autowired
    private MockMvc mvc;
    /**
     * Store of parks, cars, month cards, month orders and pays that the endpoints read; tests add
     * to its lists directly.
     */
    @Autowired
    private CloudStore store;
    /**
     * Used to check where login tokens and report caches land in Redis and how long they live.
     */
    @Autowired
    private StringRedisTemplate redis;
    /**
     * SMS stub whose kept messages give the verification code in the reset test.
     */
    @Autowired
    private SmgServiceStub smsService;

    private final ObjectMapper json = new ObjectMapper();
    /**
     * Today's date as yyyy-MM-dd, taken when the test instance is made; its first seven characters
     * give the yyyy-MM month the reports take.
     */
    private final String today = LocalDate.now().toString();

    @Test
    void ownerSignsInSeesProfileAndSignsOut() throws Exception {
        // Login name BOSS is accepted and the token is stored under the key CAPP_USER_TOKEN:boss,
        // with the name in lower case.
        String token = call(null, post("/boss/login"), "{\"loginName\":\"BOSS\",\"password\":\"123456\",\"from\":6}").at("/data/accessToken").asText();
        assertEquals(token, redis.opsForValue().get("CAPP_USER_TOKEN:boss"));
        assertEquals("王老板", call(token, get("/boss/currentUser"), null).at("/data/name").asText());
        // A missing password answers 400, a wrong one 402.
        assertEquals("400", call(null, post("/boss/login"), "{\"loginName\":\"boss\",\"from\":6}").get("code").asText());
        assertEquals("402", call(null, post("/boss/login"), "{\"loginName\":\"boss\",\"password\":\"x\",\"from\":6}").get("code").asText());
        // Signing out must delete the token's CAPP_TOKEN_PRE entry.
        assertEquals("200", call(token, get("/boss/exit"), null).get("code").asText());
        assertFalse(redis.hasKey("CAPP_TOKEN_PRE:" + token));
    }

    @Test
    void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        // The phone lookup needs no token and must reveal exactly one field, the phone; an unknown
        // login name answers 404.
        JsonNode user = call(null, post("/boss/getUserPhone"), "{\"loginName\":\"boss\"}");
        String phone = user.at("/data/phone").asText();
        assertEquals(1, user.get("data").size(), "only the phone: " + user);
        assertEquals("404", call(null, post("/boss/getUserPhone"), "{\"loginName\":\"nobody\"}").get("code").asText());
        // The code is requested through the car owner's /mp/my/send endpoint and read back as the
        // last message the SMS stub kept, which must be addressed to that phone.
        assertEquals("200", call(null, get("/mp/my/send?mobile=" + phone), null).get("code").asText());
        SmsRequest sms = smsService.getMessages().get(smsService.getMessages().size() - 1);
        assertEquals(phone, sms.getDesMobile());
        // Keeps only the code between 验证码为： and the following full-width comma of the message
        // text.
        String code = sms.getContent().replaceAll(".*验证码为：(\\w+)，.*", "$1");
        String reset = "{\"loginName\":\"boss\",\"phone\":\"" + phone + "\",\"newPwd\":\"7654321\",\"verCode\":";
        // The reset is tried four ways: a wrong code, the right code under another login name, the
        // right code, and the same code again; only the third answers 200, so the code is bound to
        // this user and spent by its one successful use.
        assertEquals("610", call(null, post("/boss/updatePwd"), reset + "\"" + code + "x\"}").get("code").asText());
        assertEquals("610", call(null, post("/boss/updatePwd"), reset.replace("\"boss\"", "\"admin\"") + "\"" + code + "\"}").get("code").asText());
        assertEquals("200", call(null, post("/boss/updatePwd"), reset + "\"" + code + "\"}").get("code").asText());
        assertEquals("610", call(null, post("/boss/updatePwd"), reset.replace("7654321", "1111111") + "\"" + code + "\"}").get("code").asText());
        // The refused attempt under admin left that account's password unchanged.
        assertEquals("200", call(null, post("/boss/login"), "{\"loginName\":\"admin\",\"password\":\"123456\",\"from\":6}").get("code").asText());
        String token = call(null, post("/boss/login"), "{\"loginName\":\"boss\",\"password\":\"7654321\",\"from\":6}").at("/data/accessToken").asText();
        // With oldPwd, updatePwd is the signed-in change: an unknown token answers 401, a valid
        // one changes the password back.
        assertEquals("401", call("none", post("/boss/updatePwd"), "{\"oldPwd\":\"7654321\",\"newPwd\":\"123456\"}").get("code").asText());
        assertEquals("200", call(token, post("/boss/updatePwd"), "{\"oldPwd\":\"7654321\",\"newPwd\":\"123456\"}").get("code").asText());
        // Restoring 123456 matters, since login() in every other test signs in with it.
        assertEquals("200", call(null, post("/boss/login"), "{\"loginName\":\"boss\",\"password\":\"123456\",\"from\":6}").get("code").asText());
    }

    @Test
    void parkListAndFilterDictionaries() throws Exception {
        String token = login();
        // The owner holds exactly two parks, and the name fragment 西区 finds P002.
        assertEquals(2, call(token, get("/boss/getUserPark"), null).get("data").size());
        assertEquals("P002", call(token, post("/boss/getParkByname"), "{\"parkName\":\"西区\"}").at("/data/0/parkCode").asText());
        // Each dictionary is checked by one entry: first pay type 现金, first car type value 1,
        // second month status 已过期.
        assertEquals("现金", call(token, get("/boss/getPayType"), null).at("/data/0/name").asText());
        assertEquals("1", call(token, get("/boss/getCarType"), null).at("/data/0/value").asText());
        assertEquals("已过期", call(token, get("/boss/getMonthStatus"), null).at("/data/1/name").asText());
    }

    @Test
    void monthCardRecordsOfAllParksOrOne() throws Exception {
        String token = login(), plate = plate();
        // A card of park 1 carrying the random plate and a second plate, ending 2024-12-31, is
        // added straight to the store.
        MonthInfo mine = new MonthInfo();
        mine.setId(store.nextId());
        mine.setParkId(1L);
        mine.setPlateNums(plate + ",苏E00000");
        mine.setCardOwner("赵月卡");
        mine.setPlotCount(1);
        mine.setStartTime(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-01"));
        mine.setEndTime(new SimpleDateFormat("yyyy-MM-dd").parse("2024-12-31"));
        store.getMonthCards().add(mine);
        // parkId 0 means all parks of the owner; the plate filter finds the card, whose
        // comma-separated plates come back joined by a space and whose end date reads 已过期.
        JsonNode card = call(token, post("/boss/getMonthCarList"), "{\"parkId\":0,\"plateNumber\":\"" + plate + "\"}").at("/data/0");
        assertEquals(plate + " 苏E00000", card.get("plateNumber").asText());
        assertEquals("已过期", card.get("statusStr").asText());
        assertEquals("2024-12-31", card.get("endTime").asText());
        // Filtering to park 2 hides this park-1 card, an unknown park 99 answers 404, and a body
        // without parkId answers 400.
        assertEquals(0, call(token, post("/boss/getMonthCarList"), "{\"parkId\":2,\"plateNumber\":\"" + plate + "\"}").get("data").size());
        assertEquals("404", call(token, post("/boss/getMonthCarList"), "{\"parkId\":99}").get("code").asText());
        assertEquals("400", call(token, post("/boss/getMonthCarList"), "{}").get("code").asText());
        // The detail is fetched by park code and the recordId taken from the list, and names P001
        // as 东门停车场.
        JsonNode detail = call(token, post("/boss/getMonthCarDetail"), "{\"parkCode\":\"P001\",\"recordId\":" + card.get("recordId").asInt() + "}");
        assertEquals("东门停车场", detail.at("/data/parkName").asText());
        assertEquals("赵月卡", detail.at("/data/cardOwner").asText());
    }

    @Test
    void reportCardsSumThePaysAndMonthOrdersOfThePeriod() throws Exception {
        String token = login();
        // Report ranges: type 1 with today as both start and end day over all parks, type 2 with
        // the current yyyy-MM month for park 1 only.
        String day = "{\"parkId\":0,\"type\":1,\"startTime\":\"" + today + "\",\"endTime\":\"" + today + "\"}";
        String month = "{\"parkId\":1,\"type\":2,\"startTime\":\"" + today.substring(0, 7) + "\",\"endTime\":\"" + today.substring(0, 7) + "\"}";
        // Baselines are read before anything is added, so only the difference is asserted.
        double paid = call(token, post("/boss/getFeeDetails"), day).at("/data/paidPrice").asDouble();
        // type 0 without dates also takes in today's pays, as its later rise by 9 shows.
        double paidToday = call(token, post("/boss/getFeeDetails"), "{\"parkId\":0,\"type\":0}").at("/data/paidPrice").asDouble();
        double cash = cashOf(call(token, post("/boss/countReportPay"), day).get("data"));
        JsonNode monthReport = call(token, post("/boss/countMonthReport"), month).get("data");

        // One cash pay of 9.00 through the staff app and one month order of 300 for park 1 with
        // payStatus 2, stamped now, are the only additions.
        payCash(carWithFee());
        MonthOrder order = new MonthOrder();
        order.setParkId(1);
        order.setPayStatus(2);
        order.setPayTime(CloudStore.now());
        order.setTotalPrice(new BigDecimal("300"));
        store.getMonthOrders().add(order);

        // Each pay figure rises by exactly 9, the cash row by 9, and the month report by one order
        // and 300.
        assertEquals(paid + 9, call(token, post("/boss/getFeeDetails"), day).at("/data/paidPrice").asDouble(), 0.001);
        assertEquals(paidToday + 9, call(token, post("/boss/getFeeDetails"), "{\"parkId\":0,\"type\":0}").at("/data/paidPrice").asDouble(), 0.001);
        assertEquals(cash + 9, cashOf(call(token, post("/boss/countReportPay"), day).get("data")), 0.001);
        JsonNode after = call(token, post("/boss/countMonthReport"), month).get("data");
        assertEquals(monthReport.get("count").asInt() + 1, after.get("count").asInt());
        assertEquals(monthReport.get("totalPrice").asDouble() + 300, after.get("totalPrice").asDouble(), 0.001);
        // Without parkId the pay report answers 400.
        assertEquals("400", call(token, post("/boss/countReportPay"), "{\"type\":1}").get("code").asText());
    }

    @Test
    void statisticsChartsCountTodaysPaysAndCarsAndBucketParkingTimes() throws Exception {
        String token = login();
        // todayStats covers today with dayCount 3 and the current month; the yesterday request
        // uses dayCount 2 and the old month 1999-01.
        String todayStats = "{\"parkId\":0,\"dayCount\":3,\"type\":1,\"monthCount\":\"" + today.substring(0, 7) + "\"}";
        double income = sumOf(call(token, post("/boss/countParkIncome"), todayStats).get("data"), "paidPrice");
        int payCount = (int) sumOf(call(token, post("/boss/countPayCountList"), todayStats).get("data"), "count");
        double pie = sumOf(call(token, post("/boss/countPayWayPie"), todayStats).get("data"), "money");
        int exits = (int) sumOf(call(token, post("/boss/countEnexFlow"), todayStats).get("data"), "exitNum");
        String yesterday = "{\"parkId\":0,\"dayCount\":2,\"monthCount\":\"1999-01\"}";
        // The bucket list may be JSON null, which the check below treats as zeros.
        JsonNode times = call(token, post("/boss/countParkTime"), yesterday).get("data");

        payCash(carWithFee());
        // midnight is the epoch second of today's start in the JVM zone; each car below exits at
        // midnight - 43200, noon yesterday, after its listed stay.
        long midnight = LocalDate.now().atStartOfDay(TimeZone.getDefault().toZoneId()).toEpochSecond();
        // Stays of 5 min, 45 min, 3 h, 13 h and 25 h in P002, all ended yesterday, so they reach
        // yesterday's buckets but none of today's counts.
        for (long stay : new long[] {300, 2700, 10800, 46800, 90000}) {
            CloudStore.Order o = store.enter(store.park("P002"), plate(), 1, 1, "P002-IN1", midnight - 43200 - stay);
            store.exit(o.getOrderNum(), "P002-OUT1", midnight - 43200);
        }

        assertEquals(income + 9, sumOf(call(token, post("/boss/countParkIncome"), todayStats).get("data"), "paidPrice"), 0.001);
        assertEquals(payCount + 1, (int) sumOf(call(token, post("/boss/countPayCountList"), todayStats).get("data"), "count"));
        assertEquals(pie + 9, sumOf(call(token, post("/boss/countPayWayPie"), todayStats).get("data"), "money"), 0.001);
        // Of the cars added, only the cash-paid one counts in today's exits, so the count rises by
        // one.
        assertEquals(exits + 1, (int) sumOf(call(token, post("/boss/countEnexFlow"), todayStats).get("data"), "exitNum"));
        JsonNode buckets = call(token, post("/boss/countParkTime"), yesterday).get("data");
        // Expected rise per bucket: 300 s lands in bucket 0, 2700 s in bucket 2, 10800 s in bucket
        // 4, and both 46800 s and 90000 s in the last bucket, 8.
        int[] added = {1, 0, 1, 0, 1, 0, 0, 0, 2};
        for (int i = 0; i < 9; i++) {
            assertEquals((times.isNull() ? 0 : times.get(i).get("total").asInt()) + added[i], buckets.get(i).get("total").asInt(), buckets.get(i).toString());
        }
        // The first bucket is labelled with yesterday's date in yyyy/MM/dd form.
        assertEquals(buckets.get(0).get("sdate").asText(), LocalDate.now().minusDays(1).toString().replace('-', '/'));

        // A 7-day pay count is requested so its cache entry exists; the key joins dayCount 7, the
        // month, today's date and the owner's park ids 1,2.
        call(token, post("/boss/countPayCountList"), "{\"parkId\":0,\"dayCount\":7,\"monthCount\":\"" + today.substring(0, 7) + "\"}");
        long ttl = redis.getExpire("PARK_PRE_BOSS:GETPAYCOUNTLIST7" + today.substring(0, 7) + today + "1,2");
        // The entry must have an expiry, of at most one day.
        assertTrue(ttl > 0 && ttl <= 86400, "cached to midnight: " + ttl);
        // A flow request without dayCount answers 400; a park time request with dayCount 1 and a
        // slash-separated month answers 500.
        assertEquals("400", call(token, post("/boss/countEnexFlow"), "{\"parkId\":0}").get("code").asText());
        assertEquals("500", call(token, post("/boss/countParkTime"), "{\"parkId\":0,\"dayCount\":1,\"monthCount\":\"2024/05\"}").get("code").asText());
    }

    @Test
    void carsInParkAndExitedFilterByPlateAndDate() throws Exception {
        String token = login(), plate = plate();
        String staff = staffToken();
        // The staff app lets a large car, carType 2, into P001 now.
        call(staff, post("/manager/allowEnter"), "{\"parkCode\":\"P001\",\"aisleCode\":\"P001-IN1\",\"plateNumber\":\"" + plate + "\",\"carType\":2,\"type\":1}");
        // Times are written in UTC to the minute, and the query spans from UTC midnight to now, so
        // the entry just made falls inside it.
        SimpleDateFormat minute = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        minute.setTimeZone(TimeZone.getTimeZone("UTC"));
        String now = minute.format(new Date());
        String query = "{\"parkId\":1,\"plateNumber\":\"" + plate + "\",\"startTime\":\"" + now.substring(0, 10) + " 00:00\",\"endTime\":\"" + now + "\"}";
        JsonNode entered = call(token, post("/boss/getEnterList"), query).get("data");
        assertEquals(1, entered.size());
        assertEquals("大型车", entered.get(0).get("typeStr").asText());
        // A start in 2999 excludes the car even across all parks.
        String later = "{\"parkId\":0,\"plateNumber\":\"" + plate + "\",\"startTime\":\"2999-01-01 00:00\"}";
        assertEquals(0, call(token, post("/boss/getEnterList"), later).get("data").size());
        String orderNum = entered.get(0).get("orderNum").asText();
        assertEquals("东门停车场", call(token, post("/boss/getEnterDetails"), "{\"orderNum\":\"" + orderNum + "\"}").at("/data/parkName").asText());

        // After an exit through the store the same order shows in the exit list, and its exit
        // image path contains the order number.
        store.exit(orderNum, "P001-OUT1", CloudStore.now());
        assertEquals(orderNum, call(token, post("/boss/getExitList"), query).at("/data/0/orderNum").asText());
        JsonNode exit = call(token, post("/boss/getExitDetails"), "{\"orderNum\":\"" + orderNum + "\"}").get("data");
        assertTrue(exit.get("exitImage").asText().contains(orderNum));
        // Unknown park 99 answers 404, and a details call without orderNum 400.
        assertEquals("404", call(token, post("/boss/getExitList"), "{\"parkId\":99}").get("code").asText());
        assertEquals("400", call(token, post("/boss/getEnterDetails"), "{}").get("code").asText());
    }

    @Test
    void paymentRecordsListAndDetail() throws Exception {
        String token = login();
        // A fresh car paid in cash shows as 现金 9.00 in park 1's pay list; filtering on pay type 2
        // across all parks drops it.
        CloudStore.Order car = carWithFee();
        payCash(car);
        JsonNode pay = call(token, post("/boss/payList"), "{\"parkId\":1,\"plateNumber\":\"" + car.getPlateNum() + "\"}").at("/data/0");
        assertEquals("现金", pay.get("payWayStr").asText());
        assertEquals("9.00", pay.get("paidPrice").asText());
        assertEquals(0, call(token, post("/boss/payList"), "{\"parkId\":0,\"plateNumber\":\"" + car.getPlateNum() + "\",\"payType\":[2]}").get("data").size());
        // The detail found by tradeNo names the staff app as channel and the park as 东门停车场;
        // without tradeNo it answers 400.
        JsonNode detail = call(token, post("/boss/getOrderPayDetail"), "{\"tradeNo\":\"" + pay.get("tradeNo").asText() + "\"}").get("data");
        assertEquals("运维管理APP", detail.get("payChannelStr").asText());
        assertEquals("东门停车场", detail.get("parkName").asText());
        assertEquals("400", call(token, post("/boss/getOrderPayDetail"), "{}").get("code").asText());
    }

    @Test
    void aStaffOfParkP001SeesNothingOfParkP002() throws Exception {
        // The toll collector signs in on the staff endpoint; every report given parkId 2 and a
        // wide range must answer 401.
        String token = staffToken(), p002 = "{\"parkId\":2,\"dayCount\":2,\"type\":3,\"startTime\":\"2000\",\"endTime\":\"2099\"}";
        for (String report : new String[] {"countMonthReport", "countReportPay", "getFeeDetails", "countParkTime", "countParkIncome", "countPayCountList",
                "countPayWayPie", "countEnexFlow"}) {
            assertEquals("401", call(token, post("/boss/" + report), p002).get("code").asText(), report);
        }
        // Lists of park 2 are refused too, while park 1 answers 200.
        for (String list : new String[] {"getMonthCarList", "getEnterList", "getExitList", "payList"}) {
            assertEquals("401", call(token, post("/boss/" + list), "{\"parkId\":2}").get("code").asText(), list);
        }
        assertEquals("200", call(token, post("/boss/getEnterList"), "{\"parkId\":1}").get("code").asText());
        // Records of P002 are made straight in the store, and each detail lookup of them, by order
        // number, trade number or card id, answers 401.
        CloudStore.Order car = store.enter(store.park("P002"), plate(), 1, 1, "P002-IN1", CloudStore.now() - 600);
        assertEquals("401", call(token, post("/boss/getEnterDetails"), "{\"orderNum\":\"" + car.getOrderNum() + "\"}").get("code").asText());
        store.exit(car.getOrderNum(), "P002-OUT1", CloudStore.now());
        assertEquals("401", call(token, post("/boss/getExitDetails"), "{\"orderNum\":\"" + car.getOrderNum() + "\"}").get("code").asText());
        OrderPay pay = new OrderPay();
        pay.setId(store.nextId());
        pay.setParkId(2L);
        pay.setOrderNum(car.getOrderNum());
        pay.setTradeNo("T" + car.getOrderNum());
        store.getPays().add(pay);
        assertEquals("401", call(token, post("/boss/getOrderPayDetail"), "{\"tradeNo\":\"T" + car.getOrderNum() + "\"}").get("code").asText());
        MonthInfo card = new MonthInfo();
        card.setId(store.nextId());
        card.setParkId(2L);
        card.setPlateNums(plate());
        store.getMonthCards().add(card);
        assertEquals("401", call(token, post("/boss/getMonthCarDetail"), "{\"parkCode\":\"P002\",\"recordId\":" + card.getId() + "}").get("code").asText());
    }

    // ---------- helpers ----------

    private static final Random RANDOM = new Random();

    /**
     * Five digits from 10000 to 99998 after 苏E; random, so plates of different tests rarely
     * collide.
     */
    private static String plate() {
        return "苏E" + (10000 + RANDOM.nextInt(89999));
    }

    /** A car in park P001 for 2.5 hours: 3 started hours at 3 yuan. */
    private CloudStore.Order carWithFee() {
        // Entry time is now minus 9000 seconds, two and a half hours.
        return store.enter(store.park("P001"), plate(), 1, 1, "P001-IN1", CloudStore.now() - 9000);
    }

    /** The toll collector takes the fee in cash at the exit (the park staff app). */
    private void payCash(CloudStore.Order car) throws Exception {
        // A new staff token is taken for each payment; the reply must show 9.00 paid.
        JsonNode paid = call(staffToken(), post("/manager/payCash"), "{\"parkCode\":\"P001\",\"aisleCode\":\"P001-OUT1\",\"orderNum\":\"" + car.getOrderNum()
                + "\",\"plateNum\":\"" + car.getPlateNum() + "\",\"carType\":1}");
        assertEquals("9.00", paid.at("/data/paidPrice").asText());
    }

    /**
     * Gives the money of the row with payWay 1, the cash row the tests pay into; 0 when there is
     * none, so a baseline with no cash yet still works.
     */
    private static double cashOf(JsonNode byPayWay) {
        for (JsonNode way : byPayWay) {
            if (way.get("payWay").asInt() == 1) {
                return way.get("money").asDouble();
            }
        }
        return 0;
    }

    /**
     * Adds one numeric field over every row; 0 for an empty array.
     */
    private static double sumOf(JsonNode rows, String field) {
        double sum = 0;
        for (JsonNode row : rows) {
            sum += row.get(field).asDouble();
        }
        return sum;
    }

    /**
     * Signs in the P001 toll collector with from 3.
     */
    private String staffToken() throws Exception {
        return call(null, post("/manager/login"), "{\"loginName\":\"toll\",\"password\":\"123456\",\"from\":3}").at("/data/accessToken").asText();
    }

    /**
     * Signs in the owner with from 6 and the password 123456.
     */
    private String login() throws Exception {
        return call(null, post("/boss/login"), "{\"loginName\":\"boss\",\"password\":\"123456\",\"from\":6}").at("/data/accessToken").asText();
    }

    /**
     * The content type is always JSON, even for a GET with no body; the token header is left out
     * for null, and the reply is decoded as UTF-8 so Chinese text compares equal.
     */
    private JsonNode call(String token, MockHttpServletRequestBuilder request, String body) throws Exception {
        request.contentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            request.header("accessToken", token);
        }
        if (body != null) {
            request.content(body);
        }
        return json.readTree(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }
}
