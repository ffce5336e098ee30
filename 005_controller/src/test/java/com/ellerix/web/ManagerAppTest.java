/*
 * Drives the staff endpoints under /manager through MockMvc against the whole Spring Boot context,
 * then checks the JSON replies and what they left in CloudStore, DataCenterLog and Redis. Every
 * request goes through call, which adds the accessToken header when a token is given, sets a JSON
 * content type and parses the UTF-8 reply into a tree that assertions read by JSON pointer. Most
 * tests first get a token from login, whose from value changes what the server allows, and then
 * create their own cars with random plates so records left by other tests don't match. Gate, voice
 * and debug requests are checked through the newest command DataCenterLog recorded. Several tests
 * that change seeded users, passwords or month cards put them back, because the store is shared by
 * the tests that run after them.
 */
package com.ellerix.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.ellerix.cloudcenter.domain.monthcar.MonthInfo;
import com.ellerix.cloudcenter.stub.CloudStore;
import com.ellerix.datacenter.stub.DataCenterLog;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The park staff app (/manager/**) driven with the accessToken header, on the cloudcenter and datacenter stand-ins.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ManagerAppTest {

    /**
     * Runs each request through the application's dispatcher without a real server; every call in
     * this class goes through it.
     */
    @Autowired
    private MockMvc mvc;
    /**
     * Holds the seeded parks, orders, pays, users and month cards; tests enter cars into it
     * directly and read order status and pays back to see what an endpoint changed.
     */
    @Autowired
    private CloudStore store;
    /**
     * Each recorded command is an Object array whose element 0 is the command name and element 1
     * its request; lastCommand reads the newest one.
     */
    @Autowired
    private DataCenterLog dataCenterLog;
    /**
     * Used only to check that signing out deletes both session keys.
     */
    @Autowired
    private StringRedisTemplate redis;

    /**
     * Turns response bodies into trees so assertions can use JSON pointers such as /data/parkCode.
     */
    private final ObjectMapper json = new ObjectMapper();

    /**
     * The password is changed and then set back to 123456 because every other login in this class
     * sends that password; leaving it changed would break the tests that run later.
     */
    @Test
    void staffSignsInSeesProfileChangesPasswordAndSignsOut() throws Exception {
        JsonNode login = call(null, post("/manager/login"), "{\"loginName\":\"toll\",\"password\":\"123456\",\"from\":3}");
        assertEquals("P001", login.at("/data/parkCode").asText());
        String token = login.at("/data/accessToken").asText();
        assertEquals("toll", call(token, get("/manager/currentUser"), null).at("/data/username").asText());
        // A body with oldPwd but no newPwd is refused with 400 before the old password is looked
        // at.
        assertEquals("400", call(token, post("/manager/updatePwd"), "{\"oldPwd\":\"123456\"}").get("code").asText());
        // A wrong oldPwd gives 402, the same code login gives for a wrong password.
        assertEquals("402", call(token, post("/manager/updatePwd"), "{\"oldPwd\":\"x\",\"newPwd\":\"y\"}").get("code").asText());
        assertEquals("200", call(token, post("/manager/updatePwd"), "{\"oldPwd\":\"123456\",\"newPwd\":\"654321\"}").get("code").asText());
        assertEquals("200", call(token, post("/manager/updatePwd"), "{\"oldPwd\":\"654321\",\"newPwd\":\"123456\"}").get("code").asText());
        assertEquals("200", call(token, get("/manager/exit"), null).get("code").asText());
        // After exit neither the key for the token nor the key for the user name is left in Redis.
        assertFalse(redis.hasKey("CAPP_TOKEN_PRE:" + token));
        assertFalse(redis.hasKey("CAPP_USER_TOKEN:toll"));
    }

    /**
     * Codes checked: 402 for a wrong password, 400 when the password is absent, and 403 when toll
     * logs in with from 5, while admin with the same from is let in.
     */
    @Test
    void loginRejectsWrongPasswordMissingFieldsAndNonAdminForLocalService() throws Exception {
        assertEquals("402", call(null, post("/manager/login"), "{\"loginName\":\"toll\",\"password\":\"bad\",\"from\":3}").get("code").asText());
        assertEquals("400", call(null, post("/manager/login"), "{\"loginName\":\"toll\",\"from\":3}").get("code").asText());
        assertEquals("403", call(null, post("/manager/login"), "{\"loginName\":\"toll\",\"password\":\"123456\",\"from\":5}").get("code").asText());
        JsonNode admin = call(null, post("/manager/login"), "{\"loginName\":\"admin\",\"password\":\"123456\",\"from\":5}");
        assertEquals("P001", admin.at("/data/parkCode").asText());
    }

    @Test
    void shiftReportCountsCashTakenAndSettlementStartsANewShift() throws Exception {
        String token = login("toll", 3);
        // The shift total is read first because earlier tests may already have taken cash in the
        // current shift; only the change is asserted.
        double before = call(token, get("/manager/moneyReport?parkCode=P001"), null).at("/data/money").asDouble();
        payCash(token, carWithFee());
        JsonNode report = call(token, get("/manager/moneyReport?parkCode=P001"), null);
        // carWithFee enters the car 9000 seconds back, 2.5 hours, so 3 started hours at 3 yuan add
        // 9 to the shift money.
        assertEquals(before + 9, report.at("/data/money").asDouble(), 0.001);
        assertEquals("200", call(token, get("/manager/reportAccounts?parkCode=P001"), null).get("code").asText());
        // Once reportAccounts settles the shift, the new shift starts with a count of 0.
        assertEquals(0, call(token, get("/manager/moneyReport?parkCode=P001"), null).at("/data/count").asInt());
    }

    /**
     * Every expected value here comes from the seeded parks, lanes and reason lists.
     */
    @Test
    void lookupsListTheUsersParksLanesAndReasons() throws Exception {
        String token = login("admin", 4);
        // A blank name returns the whole tree; element 0 is the park and element 1 its first lane.
        JsonNode tree = call(token, get("/manager/getUserParkAisle?name="), null).get("data");
        assertEquals("东门停车场", tree.get(0).get("name").asText());
        assertEquals("P001-IN1", tree.get(1).get("aisleCode").asText());
        // Part of a park name is enough: 西区 finds P002.
        assertEquals("P002", call(token, post("/manager/getParkByname"), "{\"parkName\":\"西区\"}").at("/data/data/0/parkCode").asText());
        // The lane name is added with param instead of in the URI string, and the search returns 2
        // entries.
        assertEquals(2, call(token, get("/manager/getUserOrganization").param("name", "东门出口"), null).at("/data/data").size());
        assertEquals("P001-OUT1", call(token, get("/manager/getAisleList?parkCode=P001&type=2"), null).at("/data/0/aisleCode").asText());
        // Only the ending of the QR link is checked, the query string that carries the park code.
        assertTrue(call(token, get("/manager/getQrcode?parkCode=P001"), null).at("/data/qrCode").asText().endsWith("?parkCode=P001"));
        assertEquals("非正常出场", call(token, get("/manager/getBrakeReason?type=2"), null).at("/data/0/text").asText());
        // Type 3 has no reason list, so the request is refused with 400.
        assertEquals("400", call(token, get("/manager/getBrakeReason?type=3"), null).get("code").asText());
        assertEquals(6, call(token, get("/manager/specialCar"), null).get("data").size());
    }

    @Test
    void defaultLanesAreSavedAndPutFirst() throws Exception {
        String token = login("admin", 4);
        // The reply is not checked; the following reads show the saved default.
        call(token, post("/manager/setUserDefaultAisle"), "{\"aisleCode\":\"P002-OUT1\"}");
        assertEquals("P002-OUT1", call(token, get("/manager/getUserDefaultAisle"), null).at("/data/0/aisleCode").asText());
        // With mode=1 two lanes come back, and the saved default is still placed first.
        JsonNode all = call(token, get("/manager/getUserDefaultAisle?mode=1"), null).get("data");
        assertEquals("P002-OUT1", all.get(0).get("aisleCode").asText());
        assertEquals(2, all.size());
        // A voice device id is resolved back to its lane.
        assertEquals("P001-IN1", call(token, get("/manager/getWayDetailByvid?voiceDeviceId=VOICE-P001-IN1"), null).at("/data/aisleCode").asText());
        // Id 1 with type 2 lists the exit lane of P001.
        assertEquals("P001-OUT1", call(token, post("/manager/getPassageWay"), "{\"id\":1,\"type\":2}").at("/data/data/0/aisleCode").asText());
    }

    @Test
    void laneCamerasShowTheCarAtTheLane() throws Exception {
        String token = login("admin", 4), plate = plate();
        // The car must be admitted first so the entrance camera has a car to report.
        allowEnter(token, plate);
        JsonNode enter = call(token, get("/manager/getPassageWayEnterInfo?parkCode=P001&aisleCode=P001-IN1&type=1"), null);
        assertEquals(plate, enter.at("/data/plateNumber").asText());
        assertEquals("东门停车场", enter.at("/data/parkName").asText());
        assertEquals(plate, call(token, get("/manager/getCurrEnterInfo?parkCode=P001&aisleCode=P001-IN1"), null).at("/data/plateNumber").asText());
        JsonNode exit = call(token, get("/manager/getPassageWayExitInfo?parkCode=P001&aisleCode=P001-OUT1&type=2"), null);
        // At the exit lane the plate is reported under enterNum, and the order number matches the
        // one store.inPark finds for park id 1.
        assertEquals(plate, exit.at("/data/enterNum").asText());
        assertEquals(store.inPark(plate, 1L).getOrderNum(), exit.at("/data/orderNum").asText());
        assertEquals(plate, call(token, get("/manager/getExitInfo?parkCode=P001&aisleCode=P001-OUT1"), null).at("/data/exitNum").asText());
        // type 2 asks for the exit side, and the detail carries the same order number as the car's
        // open order.
        JsonNode detail = call(token, get("/manager/getCarDetail").param("parkCode", "P001").param("aisleCode", "P001-OUT1")
                .param("plateNumber", plate).param("type", "2"), null);
        assertEquals(store.inPark(plate, 1L).getOrderNum(), detail.at("/data/orderNum").asText());
    }

    @Test
    void manualAdmitPutsTheCarInParkAndReleaseCommandsTheGate() throws Exception {
        String token = login("admin", 4), plate = plate();
        allowEnter(token, plate);
        // Admitting a plate that is already in the park is refused with 500.
        assertEquals("500", call(token, post("/manager/allowEnter"), "{\"parkCode\":\"P001\",\"aisleCode\":\"P001-IN1\",\"plateNumber\":\"" + plate + "\",\"carType\":1}").get("code").asText());
        // Without aisleCode the request is refused with 400.
        assertEquals("400", call(token, post("/manager/allowEnter"), "{\"parkCode\":\"P001\",\"plateNumber\":\"" + plate + "\"}").get("code").asText());
        JsonNode list = call(token, post("/manager/getEnterList"), "{\"parkCode\":\"P001\",\"plateNumber\":\"" + plate + "\"}").get("data");
        // This order number is reused for the voice call and the exit below.
        String orderNum = list.get(0).get("orderNum").asText();
        assertEquals(orderNum, call(token, post("/manager/enterMatch"), "{\"parkCode\":\"P001\",\"plateNumber\":\"" + plate + "\"}").at("/data/0/orderNum").asText());
        // enterMatch needs parkCode; without it the reply is 400.
        assertEquals("400", call(token, post("/manager/enterMatch"), "{\"plateNumber\":\"" + plate + "\"}").get("code").asText());
        call(token, post("/manager/openBrake"), "{\"parkCode\":\"P001\",\"aisleCode\":\"P001-OUT1\",\"recordType\":0,\"reasonType\":1,\"plateNumber\":\"" + plate + "\"}");
        assertEquals("requestOpenBrake", lastCommand()[0]);
        // The gate command carries the account of the session that asked for it.
        assertTrue(lastCommand()[1].toString().contains("operAccount=admin"));
        call(token, post("/manager/closeBrake"), "{\"parkCode\":\"P001\",\"aisleCode\":\"P001-OUT1\",\"recordType\":0}");
        assertEquals("requestCloseBrake", lastCommand()[0]);
        call(token, post("/manager/voiceCall"), "{\"parkCode\":\"P001\",\"aisleCode\":\"P001-OUT1\",\"plateNumber\":\"" + plate + "\",\"parkTime\":60,\"fee\":\"0.00\",\"orderNum\":\"" + orderNum + "\"}");
        assertEquals("callVoiceReport", lastCommand()[0]);
        // All prices are "0", so allowExit can close the order without any payment; the times are
        // fixed strings.
        String exit = "{\"parkCode\":\"P001\",\"aisleCode\":\"P001-OUT1\",\"plateNumber\":\"" + plate + "\",\"type\":1,\"carType\":1,\"enterTime\":\"2026-01-01 08:00\","
                + "\"exitTime\":\"2026-01-01 09:00\",\"totalPrice\":\"0\",\"paidPrice\":\"0\",\"discountPrice\":\"0\",\"needPayPrice\":\"0\",\"orderNum\":\"" + orderNum + "\"}";
        assertEquals("200", call(token, post("/manager/allowExit"), exit).get("code").asText());
        // Status 2 marks the order as exited; the cash test checks the same value.
        assertEquals(2, store.order(orderNum).getStatus());
        // A second exit of the same order is refused with a message saying the car has already
        // left.
        assertEquals("车辆已经离场", call(token, post("/manager/allowExit"), exit).get("msg").asText());
    }

    @Test
    void cashPaymentAtTheExitPaysTheOrderAndOpensTheGate() throws Exception {
        String token = login("toll", 3);
        CloudStore.Order car = carWithFee();
        String fee = "{\"parkCode\":\"P001\",\"aisleCode\":\"P001-OUT1\",\"orderNum\":\"" + car.getOrderNum() + "\"}";
        // 2.5 hours in the park gives 3 started hours at 3 yuan, so 9.00 is owed.
        assertEquals("9.00", call(token, post("/manager/findFee"), fee).at("/data/needPayPrice").asText());
        JsonNode paid = payCash(token, car);
        assertEquals("9.00", paid.at("/data/paidPrice").asText());
        assertEquals(1, paid.at("/data/openSuccess").asInt());
        // The gate is opened by an allowExit command that names this order.
        assertTrue(dataCenterLog.getCommands().stream().anyMatch(c -> c[0].equals("allowExit") && c[1].toString().contains(car.getOrderNum())));
        assertEquals(2, store.order(car.getOrderNum()).getStatus());
        // After the cash payment nothing is left to pay, and paying again gives 402.
        assertEquals("0.00", call(token, post("/manager/findFee"), fee).at("/data/needPayPrice").asText());
        assertEquals("402", payCash(token, car).get("code").asText());
        CloudStore.Order unread = carWithFee();
        // This body leaves out plateNum and carType; the fee is taken, but openSuccess is 0 and
        // the order keeps status 1.
        JsonNode shut = call(token, post("/manager/payCash"), "{\"parkCode\":\"P001\",\"aisleCode\":\"P001-OUT1\",\"orderNum\":\"" + unread.getOrderNum() + "\"}");
        assertEquals(0, shut.at("/data/openSuccess").asInt());
        assertEquals(1, store.order(unread.getOrderNum()).getStatus());
        // findFee without orderNum is refused with 400.
        assertEquals("400", call(token, post("/manager/findFee"), "{\"parkCode\":\"P001\"}").get("code").asText());
    }

    @Test
    void inParkPaymentAtTheTollRoomIsQueriedThenNotified() throws Exception {
        String token = login("toll", 3);
        CloudStore.Order car = carWithFee();
        JsonNode fee = call(token, post("/manager/queryFeeInPark"), "{\"parkCode\":\"P001\",\"plateNum\":\"" + car.getPlateNum() + "\",\"orderNum\":\"" + car.getOrderNum() + "\"}");
        assertEquals("9.00", fee.at("/data/unpayPrice").asText());
        // The tradeNo from the fee query is the key that notifyFee must quote.
        String tradeNo = fee.at("/data/tradeNo").asText();
        assertEquals("200", call(token, post("/manager/notifyFee"), "{\"tradeNo\":\"" + tradeNo + "\",\"userName\":\"toll\",\"payWay\":2}").get("code").asText());
        // notifyFee with payWay 2 stores a pay whose channel is 4.
        assertEquals(Integer.valueOf(4), store.paysOf(car.getOrderNum()).get(0).getPayChannel());
        // Once notified, the exit lane finds nothing left to pay.
        assertEquals("0.00", call(token, post("/manager/findFee"), "{\"parkCode\":\"P001\",\"aisleCode\":\"P001-OUT1\",\"orderNum\":\"" + car.getOrderNum() + "\"}").at("/data/needPayPrice").asText());
        // An unknown tradeNo gives 400, and an unknown park in the query gives 404.
        assertEquals("400", call(token, post("/manager/notifyFee"), "{\"tradeNo\":\"none\"}").get("code").asText());
        assertEquals("404", call(token, post("/manager/queryFeeInPark"), "{\"parkCode\":\"PX\",\"plateNum\":\"x\",\"orderNum\":\"x\"}").get("code").asText());
    }

    @Test
    void feeChangeRequestedApprovedAndAppliedChangesTheFee() throws Exception {
        String toll = login("toll", 3);
        CloudStore.Order car = carWithFee();
        String order = "\"parkCode\":\"P001\",\"aisleCode\":\"P001-OUT1\",\"plateNum\":\"" + car.getPlateNum() + "\",\"orderNum\":\"" + car.getOrderNum() + "\"";
        // Without an approved request the new fee is not applied; the message quotes the current
        // fee, 9.00.
        assertTrue(call(toll, post("/manager/modifyOrderFee"), "{" + order + ",\"upFee\":\"5.00\"}").get("msg").asText().contains("9.00"));
        assertEquals("200", call(toll, post("/manager/subAuthOrder"), "{" + order + ",\"fee\":\"9.00\",\"remark\":\"熟客\"}").get("code").asText());
        // Only one open request is allowed per order, and while it is open toll still may not
        // change the fee.
        assertEquals("不能重复提交申请", call(toll, post("/manager/subAuthOrder"), "{" + order + ",\"fee\":\"9.00\"}").get("msg").asText());
        assertEquals("您没有修改权限，无法修改", call(toll, post("/manager/modifyOrderFee"), "{" + order + ",\"upFee\":\"5.00\"}").get("msg").asText());
        String admin = login("admin", 4);
        // Status 0 lists the open requests, so the newest one for this order is taken.
        JsonNode requests = call(admin, post("/manager/getAuthList"), "{\"parkCode\":\"P001\",\"status\":[0]}").get("data");
        String authNum = requests.get(0).get("authNum").asText();
        assertEquals(car.getOrderNum(), call(admin, post("/manager/getAuthDetail"), "{\"authNum\":\"" + authNum + "\"}").at("/data/orderNum").asText());
        // state 1 approves the request with a fee of 5.00.
        assertEquals("200", call(admin, post("/manager/modifyAuthOrder"), "{\"authNum\":\"" + authNum + "\",\"state\":1,\"upFee\":\"5.00\"}").get("code").asText());
        assertEquals(authNum, call(admin, post("/manager/getAuthHistoryList"), "{}").at("/data/0/authNum").asText());
        // Asking for 4.00 instead of the approved 5.00 is refused with 400.
        assertEquals("400", call(toll, post("/manager/modifyOrderFee"), "{" + order + ",\"upFee\":\"4.00\"}").get("code").asText());
        // User 2's name is changed only while admin logs in; the finally block restores it so
        // later logins see the seeded name.
        store.user(2).setName("张");
        try {
            admin = login("admin", 4);
        } finally {
            store.user(2).setName("李管理");
        }
        // The session opened while the name was changed is refused the fee change.
        assertEquals("您没有修改权限，无法修改", call(admin, post("/manager/modifyOrderFee"), "{" + order + ",\"upFee\":\"5.00\"}").get("msg").asText());
        // toll now applies exactly the approved 5.00, and the exit lane then charges 5.00.
        assertEquals("200", call(toll, post("/manager/modifyOrderFee"), "{" + order + ",\"upFee\":\"5.00\"}").get("code").asText());
        assertEquals("5.00", call(toll, post("/manager/findFee"), "{" + order + "}").at("/data/needPayPrice").asText());
    }

    @Test
    void orderCorrectionsCheckChangeAndCancel() throws Exception {
        String token = login("admin", 4), other = plate(), fixed = plate();
        CloudStore.Order car = carWithFee();
        allowEnter(token, other);
        // Switching the order to the plate of another car already in the park gives 405; an unused
        // plate passes the check.
        assertEquals("405", call(token, post("/manager/checkCar"), "{\"orderNum\":\"" + car.getOrderNum() + "\",\"plateNumber\":\"" + other + "\"}").get("code").asText());
        assertEquals("200", call(token, post("/manager/checkCar"), "{\"orderNum\":\"" + car.getOrderNum() + "\",\"plateNumber\":\"" + fixed + "\"}").get("code").asText());
        // The order's plate becomes the checked plate and its car type becomes 2.
        call(token, post("/manager/modifyCar"), "{\"orderNum\":\"" + car.getOrderNum() + "\",\"plateNumber\":\"" + fixed + "\",\"carType\":2}");
        assertEquals(fixed, store.order(car.getOrderNum()).getPlateNum());
        call(token, post("/manager/cancelOrder"), "{\"orderNum\":\"" + car.getOrderNum() + "\"}");
        // After cancelOrder, the enter list shows no record for the new plate.
        assertEquals(0, call(token, post("/manager/getEnterList"), "{\"parkCode\":\"P001\",\"plateNumber\":\"" + fixed + "\"}").get("data").size());
    }

    @Test
    void paymentRecordsListTheParksPays() throws Exception {
        CloudStore.Order car = carWithFee();
        // toll pays, so the pay record carries toll as its account even though admin reads it.
        payCash(login("toll", 3), car);
        String token = login("admin", 4);
        JsonNode pays = call(token, post("/manager/payList"), "{\"parkCode\":\"P001\",\"plateNumber\":\"" + car.getPlateNum() + "\"}").get("data");
        assertEquals(1, pays.size());
        assertEquals("toll", pays.get(0).get("userAccount").asText());
        // With no parkCode the count still finds exactly one pay, because the random plate has
        // only this one.
        assertEquals(1, call(token, post("/manager/countPayList"), "{\"plateNumber\":\"" + car.getPlateNum() + "\"}").at("/data/count").asInt());
        String tradeNo = pays.get(0).get("tradeNo").asText();
        // With a blank parkCode the pay is found by its tradeNo.
        assertEquals(car.getOrderNum(), call(token, get("/manager/payDetail?parkCode=&tradeNo=" + tradeNo), null).at("/data/orderNum").asText());
        // A P002 car that entered 9000 seconds back is paid by admin at P002-OUT1.
        CloudStore.Order west = store.enter(store.park("P002"), plate(), 1, 1, "P002-IN1", CloudStore.now() - 9000);
        payCash(token, west, "P002");
        // Here the pay is found by its record id in P002 rather than by tradeNo.
        String westPay = "/manager/payDetail?parkCode=P002&recordId=" + store.paysOf(west.getOrderNum()).get(0).getId();
        assertEquals(west.getOrderNum(), call(token, get(westPay), null).at("/data/orderNum").asText());
        // toll, logged in with from 4, gets null data for a P002 pay.
        assertTrue(call(login("toll", 4), get(westPay), null).get("data").isNull());
    }

    @Test
    void entryAndExitRecordsOfTheUsersParksOnly() throws Exception {
        String token = login("admin", 4), plate = plate();
        allowEnter(token, plate);
        // A start time far in the past includes the new record; the year 2999 further down shuts
        // it out.
        String body = "{\"parkCode\":\"P001\",\"plateNumber\":\"" + plate + "\",\"startTime\":\"2000-01-01 00:00\"}";
        assertEquals(1, call(token, post("/manager/countEnterList"), body).at("/data/count").asInt());
        JsonNode entered = call(token, post("/manager/getEnterList"), body).at("/data/0");
        assertEquals(plate, call(token, get("/manager/getEnterDetail?parkCode=P001&recordId=" + entered.get("id").asInt()), null).at("/data/plateNumber").asText());
        assertEquals(0, call(token, post("/manager/getEnterList"), "{\"parkCode\":\"P001\",\"plateNumber\":\"" + plate + "\",\"startTime\":\"2999-01-01 00:00\"}").get("data").size());
        // The exit is made through the store, so the exit list reads a record no endpoint wrote.
        store.exit(entered.get("orderNum").asText(), "P001-OUT1", CloudStore.now());
        assertEquals(1, call(token, post("/manager/countExitList"), body).at("/data/count").asInt());
        JsonNode exited = call(token, post("/manager/getExitList"), body).at("/data/0");
        // The exit record names the order in orderNo, not orderNum.
        assertEquals(entered.get("orderNum").asText(), exited.get("orderNo").asText());
        assertEquals(plate, call(token, get("/manager/getExitDetail?parkCode=P001&recordId=" + exited.get("id").asInt()), null).at("/data/plateNumber").asText());
        // 浙B54321 is a seeded alarm plate.
        assertTrue(call(token, post("/manager/getAlarmPlate"), "{\"startTime\":\"2000-01-01 00:00:00\"}").get("data").findValuesAsText("plateNumber").contains("浙B54321"));
        String tollAsManager = login("toll", 4);
        // toll, logged in as a manager, gets null for P002 and for the part code P00; only the
        // exact code P001 gives an array.
        assertTrue(call(tollAsManager, post("/manager/getEnterList"), "{\"parkCode\":\"P002\"}").get("data").isNull());
        assertTrue(call(tollAsManager, post("/manager/getEnterList"), "{\"parkCode\":\"P00\"}").get("data").isNull());
        assertTrue(call(tollAsManager, post("/manager/getEnterList"), "{\"parkCode\":\"P001\"}").get("data").isArray());
        // The P002 order's id is used as the record id for both the enter detail and the exit
        // detail.
        CloudStore.Order west = store.enter(store.park("P002"), plate(), 1, 1, "P002-IN1", CloudStore.now());
        store.exit(west.getOrderNum(), "P002-OUT1", CloudStore.now());
        assertTrue(call(tollAsManager, get("/manager/getEnterDetail?parkCode=P002&recordId=" + west.getId()), null).get("data").isNull());
        assertTrue(call(tollAsManager, get("/manager/getExitDetail?parkCode=P002&recordId=" + west.getId()), null).get("data").isNull());
        // admin, whose parks include P002, gets the same exit detail that toll is refused.
        assertEquals(west.getPlateNum(), call(token, get("/manager/getExitDetail?parkCode=P002&recordId=" + west.getId()), null).at("/data/plateNumber").asText());
    }

    @Test
    void monthCardsAreListedCountedAndShown() throws Exception {
        String token = login("admin", 4);
        // 浙A88888 is a seeded card of P001, and its owner is checked through the detail call.
        JsonNode cards = call(token, post("/manager/monthCarList"), "{\"parkCode\":\"P001\",\"plateNumber\":\"浙A88888\"}").get("data");
        assertEquals(1, cards.size());
        // The count and the list use the same filter, so their sizes must agree.
        int count = call(token, post("/manager/countMonthCarList"), "{\"parkCode\":\"P001\"}").at("/data/count").asInt();
        assertEquals(count, call(token, post("/manager/monthCarList"), "{\"parkCode\":\"P001\"}").get("data").size());
        assertEquals("陈月租", call(token, get("/manager/monthCarDetail?parkCode=P001&recordId=" + cards.get(0).get("id").asInt()), null).at("/data/cardOwner").asText());
        // A card for park id 2 is added for this test only and removed in finally, so it can't
        // change the counts in later tests.
        MonthInfo west = new MonthInfo();
        west.setId(store.nextId());
        west.setParkId(2L);
        west.setPlateNums(plate());
        west.setStartTime(new Date());
        west.setEndTime(new Date());
        store.getMonthCards().add(west);
        try {
            String detail = "/manager/monthCarDetail?parkCode=P002&recordId=" + west.getId();
            assertEquals(west.getPlateNums(), call(token, get(detail), null).at("/data/plateNumber").asText());
            // toll, logged in with from 4, gets null for the P002 card.
            assertTrue(call(login("toll", 4), get(detail), null).get("data").isNull());
        } finally {
            store.getMonthCards().remove(west);
        }
    }

    @Test
    void intercomCallsAreLoggedListedAndDownloadedAsXlsx() throws Exception {
        String token = login("admin", 4), code = plate();
        // A random code tells this call apart from calls logged earlier.
        call(token, post("/manager/calllog"), "{\"parkCode\":\"P002\",\"aisleCode\":\"P002-IN1\",\"messageCode\":\"" + code + "\",\"direction\":1,\"action\":1}");
        String query = "{\"parkCode\":\"P002\",\"status\":0}";
        int count = call(token, post("/manager/countCallLogList"), query).at("/data/count").asInt();
        assertEquals(count, call(token, post("/manager/getCallLogList"), query).get("data").size());
        // The download is sent through auth and read as bytes, because the reply is a workbook
        // rather than JSON.
        byte[] xlsx = mvc.perform(auth(post("/manager/downloadCalllog"), token).content(query)).andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            Sheet sheet = book.getSheet("通话记录");
            assertEquals("车场名称", sheet.getRow(0).getCell(0).getStringCellValue());
            // getLastRowNum counts from 0 and row 0 is the header, so a value equal to count means
            // one row for each logged call.
            assertEquals(count, sheet.getLastRowNum());
            // Row 1 names the lane 西区入口 and puts the session's account, admin, in column 6.
            assertEquals("西区入口", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("admin", sheet.getRow(1).getCell(6).getStringCellValue());
        }
    }

    @Test
    void devicesStatusAndAlarmsOfTheUsersParks() throws Exception {
        String token = login("admin", 4);
        JsonNode devices = call(token, post("/manager/getUserDeviceList"), "{\"parkCode\":\"P001\"}").get("data");
        // No entry in the device list has deviceType 3.
        assertTrue(devices.findValuesAsText("deviceType").stream().noneMatch("3"::equals));
        assertEquals(2, call(token, get("/manager/deviceStatus?parkCode=P001"), null).get("data").size());
        assertEquals(2, call(token, post("/manager/getUserVDevices"), "{\"type\":3}").get("data").size());
        int alarms = call(token, post("/manager/countDeviceAlarm"), "{\"parkCode\":\"P001\"}").at("/data/count").asInt();
        // A state of 0 reported for the scanner adds one alarm, and the alarm list then shows that
        // scanner first.
        call(token, post("/manager/reportDeviceStatus"), "{\"deviceNo\":\"SCAN-P001-OUT1\",\"type\":2,\"state\":0}");
        assertEquals(alarms + 1, call(token, post("/manager/countDeviceAlarm"), "{\"parkCode\":\"P001\"}").at("/data/count").asInt());
        assertEquals("SCAN-P001-OUT1", call(token, post("/manager/deviceAlarmList"), "{\"parkCode\":\"P001\"}").at("/data/0/deviceNo").asText());
        // Record id 121 is the seeded camera of lane P001-OUT1.
        assertEquals("CAM-P001-OUT1", call(token, get("/manager/deviceDetail?parkCode=P001&recordId=121"), null).at("/data/deviceCode").asText());
        // toll, logged in with from 4, gets null for the P002 device 221.
        assertTrue(call(login("toll", 4), get("/manager/deviceDetail?parkCode=P002&recordId=221"), null).get("data").isNull());
    }

    @Test
    void liveVideoAndDeviceDebugCommands() throws Exception {
        // No token is sent: the live video and debug calls are reached without signing in.
        assertTrue(call(null, get("/manager/lv/living?deviceNo=CAM-P001-IN1"), null).get("data").asText().contains("CAM-P001-IN1"));
        assertEquals("200", call(null, get("/manager/lv/fps?deviceNo=CAM-P001-IN1&type=1"), null).get("code").asText());
        // Each debug endpoint sends a command with the same name as its path.
        for (String command : List.of("enterDebug", "exitDebug", "payDebug", "showSayDebug", "barriergateOper")) {
            call(null, post("/manager/" + command), "{\"parkCode\":\"P001\"}");
            assertEquals(command, lastCommand()[0]);
        }
    }

    // ---------- helpers ----------

    private static final Random RANDOM = new Random();

    private static String plate() {
        // 10000 + nextInt(89999) gives 10000 to 99998, always five digits; collisions are unlikely
        // but not ruled out.
        return "沪T" + (10000 + RANDOM.nextInt(89999));
    }

    /** A car in park P001 for 2.5 hours: 3 started hours at 3 yuan. */
    private CloudStore.Order carWithFee() {
        return store.enter(store.park("P001"), plate(), 1, 1, "P001-IN1", CloudStore.now() - 9000);
    }

    private void allowEnter(String token, String plate) throws Exception {
        String body = "{\"parkCode\":\"P001\",\"aisleCode\":\"P001-IN1\",\"plateNumber\":\"" + plate + "\",\"carType\":1,\"type\":1}";
        // The 200 is asserted here so a failed admission stops the test at once instead of at a
        // later lookup.
        assertEquals("200", call(token, post("/manager/allowEnter"), body).get("code").asText());
    }

    private JsonNode payCash(String token, CloudStore.Order car) throws Exception {
        // Pays at park P001 and its lane P001-OUT1.
        return payCash(token, car, "P001");
    }

    private JsonNode payCash(String token, CloudStore.Order car, String park) throws Exception {
        // The lane is built from the park code, so P002 gives P002-OUT1.
        return call(token, post("/manager/payCash"), "{\"parkCode\":\"" + park + "\",\"aisleCode\":\"" + park + "-OUT1\",\"orderNum\":\"" + car.getOrderNum()
                + "\",\"plateNum\":\"" + car.getPlateNum() + "\",\"carType\":1}");
    }

    private Object[] lastCommand() {
        List<Object[]> commands = dataCenterLog.getCommands();
        // When no command has been recorded, get(-1) throws.
        return commands.get(commands.size() - 1);
    }

    private String login(String name, int from) throws Exception {
        // Every seeded user in these tests signs in with 123456.
        return call(null, post("/manager/login"), "{\"loginName\":\"" + name + "\",\"password\":\"123456\",\"from\":" + from + "}")
                .at("/data/accessToken").asText();
    }

    private MockHttpServletRequestBuilder auth(MockHttpServletRequestBuilder request, String token) {
        // Without a token only the content type is set, which is how login and the open endpoints
        // are called.
        return token == null ? request.contentType(MediaType.APPLICATION_JSON) : request.header("accessToken", token).contentType(MediaType.APPLICATION_JSON);
    }

    private JsonNode call(String token, MockHttpServletRequestBuilder request, String body) throws Exception {
        // The return value is ignored because the builder's methods change the builder itself.
        auth(request, token);
        if (body != null) {
            request.content(body);
        }
        // The reply is decoded as UTF-8 so Chinese names and messages compare correctly.
        return json.readTree(mvc.perform(request).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8));
    }
}
