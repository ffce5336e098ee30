/*
 * Drives the merchant discount endpoints under /discounts and the customer pages under
 * /h5/discounts through MockMvc, checking JSON or view replies and the merchant objects held in
 * CloudStore. Each test builds a new merchant with merchant, which adds one user, a 5 yuan
 * once-coupon template, a day-pass template and one 100 yuan recharge to the store, so balance and
 * spaces start from values set by the test. Cars with random plates are entered through
 * CarOrderEnterService, and the unpaid fee is read back through QueryOrderFeeService to see what a
 * discount took off. Merchant requests carry the token from login through as; customer claims go
 * through claim without a token, using a claim code taken from code or from the gen-code link.
 */
package com.ellerix.web;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.ellerix.cloudcenter.api.CarOrderEnterService;
import com.ellerix.cloudcenter.api.QueryOrderFeeService;
import com.ellerix.cloudcenter.api.request.CarEnterRequest;
import com.ellerix.cloudcenter.api.request.QueryOrderFeeRequest;
import com.ellerix.cloudcenter.stub.CloudStore;
import com.jayway.jsonpath.JsonPath;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The merchant app (/discounts) and the customer's coupon claim (/h5/discounts), each test with a merchant and a car of its own.
 */
@SpringBootTest
@AutoConfigureMockMvc
class MerchantDiscountTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private CloudStore store;
    /**
     * Enters cars directly, without a lane request, so a test can choose how long ago the car came
     * in.
     */
    @Autowired
    private CarOrderEnterService carOrderEnterService;
    /**
     * Reads the unpaid fee without going through the endpoints under test.
     */
    @Autowired
    private QueryOrderFeeService queryOrderFeeService;

    @Test
    void merchantLogsInAndSeesProfile() throws Exception {
        CloudStore.Merchant m = merchant("100", 5);
        String login = m.getUsers().get(0).getLoginName();
        mvc.perform(post("/discounts/login").contentType(MediaType.APPLICATION_JSON)
                .content("{\"loginName\":\"" + login + "\",\"password\":\"bad\"}")).andExpect(jsonPath("$.code").value(not("200")));
        String token = login(m, "pw");
        mvc.perform(as(get("/discounts/merchant"), token)).andExpect(jsonPath("$.data.name").value(m.getName()))
                .andExpect(jsonPath("$.data.balance").value(100)).andExpect(jsonPath("$.data.loginName").value(login));
        // The upload returns the image URL; after signing out and back in, the merchant still
        // shows it as imgUrl.
        String url = JsonPath.read(mvc.perform(as(multipart("/discounts/upload-photo")
                .file(new MockMultipartFile("imgFile", "a.jpg", "image/jpeg", new byte[]{1, 2, 3})), token))
                .andExpect(jsonPath("$.code").value("200")).andReturn().getResponse().getContentAsString(), "$.data");
        mvc.perform(as(get("/discounts/userinfo"), token)).andExpect(jsonPath("$.data.userName").value("店员"))
                .andExpect(jsonPath("$.data.name").value(m.getName()));
        // The password changes from pw to pw2; the later login with pw2 shows the change outlasts
        // exit.
        mvc.perform(as(post("/discounts/modify-pwd"), token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"oldPwd\":\"pw\",\"newPwd\":\"pw2\"}")).andExpect(jsonPath("$.code").value("200"));
        mvc.perform(as(get("/discounts/exit"), token)).andExpect(jsonPath("$.code").value("200"));
        String again = login(m, "pw2");
        mvc.perform(as(get("/discounts/merchant"), again)).andExpect(jsonPath("$.data.imgUrl").value(url));
    }

    @Test
    void qrCodeIsClaimedOnceAndLowersTheFee() throws Exception {
        CloudStore.Merchant m = merchant("100", 5);
        String token = login(m, "pw");
        Long disId = m.getTemplates().get(0).getId();
        String plate = enterCar(120);
        // gen-code returns a link; the regex keeps the value of its disNo parameter, and path
        // keeps the part from /h5/ onward.
        String url = JsonPath.read(mvc.perform(as(get("/discounts/gen-code").param("disId", "" + disId), token))
                .andReturn().getResponse().getContentAsString(), "$.data");
        String disNo = url.replaceAll(".*disNo=([^&]+).*", "$1");
        String path = url.substring(url.indexOf("/h5/"));
        // Before any scan, listen-code answers 200; after the claim it reports that the code was
        // scanned.
        mvc.perform(get("/discounts/listen-code").param("disNo", disNo)).andExpect(jsonPath("$.code").value("200"));
        mvc.perform(get(path)).andExpect(view().name("h5discount/discount")).andExpect(content().string(containsString("5元券")));
        String orderNum = JsonPath.read(mvc.perform(get("/h5/discounts/search-plate").param("plateNum", plate)
                .param("disId", "" + disId).param("pageNo", "1").param("pageSize", "10"))
                .andExpect(jsonPath("$.data[*].plateNumber", hasItem(plate))).andReturn().getResponse().getContentAsString(), "$.data[0].orderNum");
        mvc.perform(get("/h5/discounts/search-plateNum").param("plateNum", plate).param("parkCode", "P001")).andExpect(jsonPath("$.code").value("200"));
        // The fee is read right before the claim so the 5 yuan drop can be asserted exactly.
        BigDecimal before = unpay(plate);
        mvc.perform(claim(disId, disNo, orderNum)).andExpect(jsonPath("$.code").value("200"));
        assertEquals(before.subtract(new BigDecimal("5")), unpay(plate));
        // 100 less the 5 yuan coupon leaves 95.
        assertEquals(0, new BigDecimal("95").compareTo(m.getBalance()));
        // The same code can't be claimed twice: the claim and the page both say the current QR
        // code has expired.
        mvc.perform(claim(disId, disNo, orderNum)).andExpect(jsonPath("$.msg").value("当前二维码已失效"));
        mvc.perform(get(path)).andExpect(view().name("common_error")).andExpect(content().string(containsString("当前二维码已失效")));
        mvc.perform(get("/discounts/listen-code").param("disNo", disNo)).andExpect(jsonPath("$.msg").value("二维码已经被扫描"));
        // After the claim the plate search answers 405 for this car.
        mvc.perform(get("/h5/discounts/search-plateNum").param("plateNum", plate).param("parkCode", "P001")).andExpect(jsonPath("$.code").value("405"));
        mvc.perform(get("/h5/discounts/success").param("disId", "" + disId)).andExpect(content().string(containsString("5.00")));
    }

    @Test
    void onceAndDayDiscountsTakeTheBalance() throws Exception {
        CloudStore.Merchant m = merchant("100", 5);
        String token = login(m, "pw");
        // The car has been in the park for an hour, so there is a fee to cover.
        String plate = enterCar(60);
        mvc.perform(as(get("/discounts/template"), token)).andExpect(jsonPath("$.data[0].name").value("5元券"));
        String orderNum = JsonPath.read(mvc.perform(as(get("/discounts/detail-plate").param("plateNum", plate), token))
                .andReturn().getResponse().getContentAsString(), "$.data.orderNum");
        mvc.perform(as(get("/discounts/sub-once-dis").param("disId", "" + m.getTemplates().get(0).getId()).param("orderNum", orderNum), token))
                .andExpect(jsonPath("$.code").value("200"));
        // A second once-coupon for the same order is refused as already claimed.
        mvc.perform(as(get("/discounts/sub-once-dis").param("disId", "" + m.getTemplates().get(0).getId()).param("orderNum", orderNum), token))
                .andExpect(jsonPath("$.msg").value("已领取过优惠"));
        Long dayId = ((Number) JsonPath.read(mvc.perform(as(get("/discounts/day-template"), token))
                .andReturn().getResponse().getContentAsString(), "$.data.id")).longValue();
        // The pass ends at the last second of today.
        String end = new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(new Date());
        mvc.perform(as(post("/discounts/sub-day-dis"), token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"discountTemplateId\":" + dayId + ",\"plateNum\":\"" + plate + "\",\"endTime\":\"" + end + "\",\"deductMoney\":15}"))
                .andExpect(jsonPath("$.code").value("200"));
        // 100 less the 5 yuan coupon and the 15 yuan day pass leaves 80.
        assertEquals(0, new BigDecimal("80").compareTo(m.getBalance()));
        // Each of the two discounts used one of the 5 spaces, leaving 3.
        assertEquals(3, m.getSpaceNum());
        // With the day pass in place nothing is left to pay.
        assertEquals(0, BigDecimal.ZERO.compareTo(unpay(plate)));
        mvc.perform(as(get("/discounts/detail-plate").param("plateNum", plate), token)).andExpect(jsonPath("$.data.disCountEndTime").value(end));
    }

    @Test
    void rechargesAndDiscountsAreListed() throws Exception {
        CloudStore.Merchant m = merchant("100", 5);
        String token = login(m, "pw");
        String plate = enterCar(30);
        String orderNum = store.inPark(plate, 1L).getOrderNum();
        // The result is not checked here; the discount list below expects this record first.
        mvc.perform(as(get("/discounts/sub-once-dis").param("disId", "" + m.getTemplates().get(0).getId()).param("orderNum", orderNum), token));
        // The one recharge merchant() added, 100, comes first in the list.
        String list = mvc.perform(as(post("/discounts/recharge-list"), token).contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.data[0].money").value(100)).andReturn().getResponse().getContentAsString();
        mvc.perform(as(post("/discounts/recharge-detail"), token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"recordId\":\"" + JsonPath.read(list, "$.data[0].id") + "\"}")).andExpect(jsonPath("$.data.money").value(100));
        // The list window runs from a minute before now to a minute after.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String records = mvc.perform(as(get("/discounts/discount-list").param("startTime", f.format(new Date(System.currentTimeMillis() - 60000)))
                .param("endTime", f.format(new Date(System.currentTimeMillis() + 60000))), token))
                .andExpect(jsonPath("$.data[0].plateNum").value(plate)).andReturn().getResponse().getContentAsString();
        mvc.perform(as(get("/discounts/discount-detail").param("id", "" + JsonPath.read(records, "$.data[0].id")), token))
                .andExpect(jsonPath("$.data.orderNum").value(orderNum));
    }

    @Test
    void expiredTemplateIsRefused() throws Exception {
        CloudStore.Merchant m = merchant("100", 5);
        CloudStore.Template t = m.getTemplates().get(0);
        // The claim code is taken while the template is still valid, then used after it expires.
        String disNo = code(t.getId());
        // The end time is set a second back; until then merchant() gives templates 30 days of
        // life.
        t.setEndTime(new Date(System.currentTimeMillis() - 1000));
        // gen-code answers 510 for the expired template, the page shows that the discount has
        // expired, and the claim says the coupon has expired.
        mvc.perform(as(get("/discounts/gen-code").param("disId", "" + t.getId()), login(m, "pw"))).andExpect(jsonPath("$.code").value("510"));
        mvc.perform(get("/h5/discounts/view-discount").param("disId", "" + t.getId())).andExpect(content().string(containsString("优惠已过期")));
        mvc.perform(claim(t.getId(), disNo, store.inPark(enterCar(30), 1L).getOrderNum())).andExpect(jsonPath("$.msg").value("优惠券已经过期"));
    }

    @Test
    void lowBalanceIsRefusedUnlessOverdraftCoversIt() throws Exception {
        CloudStore.Merchant m = merchant("3", 5);
        String token = login(m, "pw");
        Long disId = m.getTemplates().get(0).getId();
        // A balance of 3 can't pay a 5 yuan coupon, so gen-code refuses it and the claim reports
        // the merchant's balance as too low.
        mvc.perform(as(get("/discounts/gen-code").param("disId", "" + disId), token)).andExpect(jsonPath("$.msg").value("余额不足"));
        String orderNum = store.inPark(enterCar(30), 1L).getOrderNum();
        mvc.perform(claim(disId, code(disId), orderNum)).andExpect(jsonPath("$.msg").value("商户余额不足"));
        // With an overdraft of 2 allowed, 3 - 5 = -2 stays within it, so the coupon goes through
        // and leaves a balance of -2.
        m.setOverdrawFlag(1);
        m.setOverdrawAmount(new BigDecimal("2"));
        mvc.perform(as(get("/discounts/sub-once-dis").param("disId", "" + disId).param("orderNum", orderNum), token)).andExpect(jsonPath("$.code").value("200"));
        assertEquals(0, new BigDecimal("-2").compareTo(m.getBalance()));
    }

    @Test
    void fullDiscountSpacesAreRefused() throws Exception {
        // With 0 discount spaces both the merchant call and the customer claim are refused, and
        // the balance stays at 100.
        CloudStore.Merchant m = merchant("100", 0);
        String orderNum = store.inPark(enterCar(30), 1L).getOrderNum();
        Long disId = m.getTemplates().get(0).getId();
        mvc.perform(as(get("/discounts/sub-once-dis").param("disId", "" + disId).param("orderNum", orderNum), login(m, "pw"))).andExpect(jsonPath("$.msg").value("当前优惠车位数已满"));
        mvc.perform(claim(disId, code(disId), orderNum)).andExpect(jsonPath("$.msg").value("当前优惠车位数已满"));
        assertEquals(0, new BigDecimal("100").compareTo(m.getBalance()));
    }

    @Test
    void anotherMerchantsTemplatesAndRecordsAreRefused() throws Exception {
        CloudStore.Merchant m = merchant("100", 5), other = merchant("100", 5);
        String token = login(m, "pw"), otherToken = login(other, "pw");
        Long disId = other.getTemplates().get(0).getId(), dayId = other.getTemplates().get(1).getId();
        String orderNum = store.inPark(enterCar(30), 1L).getOrderNum();
        // Without a token the call gets 403; with another merchant's token, that merchant's
        // templates and records also get 403.
        mvc.perform(get("/discounts/sub-once-dis").param("disId", "" + disId).param("orderNum", orderNum)).andExpect(jsonPath("$.code").value("403"));
        mvc.perform(as(get("/discounts/sub-once-dis").param("disId", "" + disId).param("orderNum", orderNum), token)).andExpect(jsonPath("$.code").value("403"));
        mvc.perform(as(get("/discounts/gen-code").param("disId", "" + disId), token)).andExpect(jsonPath("$.code").value("403"));
        mvc.perform(as(post("/discounts/sub-day-dis"), token).contentType(MediaType.APPLICATION_JSON).content("{\"discountTemplateId\":" + dayId
                + ",\"plateNum\":\"" + enterCar(30) + "\",\"endTime\":\"2099-01-01 00:00:00\",\"deductMoney\":15}")).andExpect(jsonPath("$.code").value("403"));
        // The refused calls took nothing: other still has 100 and 5 spaces.
        assertEquals(0, new BigDecimal("100").compareTo(other.getBalance()));
        assertEquals(5, other.getSpaceNum());
        // other's own token is accepted for the same template and order.
        mvc.perform(as(get("/discounts/sub-once-dis").param("disId", "" + disId).param("orderNum", orderNum), otherToken)).andExpect(jsonPath("$.code").value("200"));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String records = mvc.perform(as(get("/discounts/discount-list").param("startTime", f.format(new Date(System.currentTimeMillis() - 60000)))
                .param("endTime", f.format(new Date(System.currentTimeMillis() + 60000))), otherToken)).andReturn().getResponse().getContentAsString();
        // The record other just created can't be read with m's token; neither can other's
        // recharge.
        mvc.perform(as(get("/discounts/discount-detail").param("id", "" + JsonPath.read(records, "$.data[0].id")), token)).andExpect(jsonPath("$.code").value("403"));
        mvc.perform(as(post("/discounts/recharge-detail"), token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"recordId\":\"" + other.getRecharges().get(0).getId() + "\"}")).andExpect(jsonPath("$.code").value("403"));
    }

    @Test
    void dayPassIsChargedAtTheTemplatesPrice() throws Exception {
        CloudStore.Merchant m = merchant("100", 5);
        // The pass runs to the last second of tomorrow.
        String end = new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(new Date(System.currentTimeMillis() + 86400000L));
        mvc.perform(as(post("/discounts/sub-day-dis"), login(m, "pw")).contentType(MediaType.APPLICATION_JSON).content("{\"discountTemplateId\":"
                + m.getTemplates().get(1).getId() + ",\"plateNum\":\"" + enterCar(30) + "\",\"endTime\":\"" + end + "\",\"deductMoney\":0.01}"))
                .andExpect(jsonPath("$.code").value("200"));
        // 100 - 70 = 30, twice the template's 15, while the body asked for 0.01; the template's
        // amount is charged, not the body's.
        assertEquals(0, new BigDecimal("70").compareTo(m.getBalance()));
    }

    @Test
    void claimTakesAnIssuedCodeAndAnOrderOnce() throws Exception {
        CloudStore.Merchant m = merchant("100", 5);
        Long disId = m.getTemplates().get(0).getId();
        String orderNum = store.inPark(enterCar(30), 1L).getOrderNum();
        // A disNo that view-discount never issued is refused.
        mvc.perform(claim(disId, "never-issued", orderNum)).andExpect(jsonPath("$.msg").value("当前二维码已失效"));
        // Each call to code issues a new code; the second one fails because the order already has
        // this discount.
        mvc.perform(claim(disId, code(disId), orderNum)).andExpect(jsonPath("$.code").value("200"));
        mvc.perform(claim(disId, code(disId), orderNum)).andExpect(jsonPath("$.msg").value("已领取过优惠"));
        // Only one 5 yuan coupon was taken, leaving 95.
        assertEquals(0, new BigDecimal("95").compareTo(m.getBalance()));
    }

    @Test
    void blankPlateIsRefused() throws Exception {
        CloudStore.Merchant m = merchant("100", 5);
        String token = login(m, "pw");
        // A blank plate gets 402 from both searches; the day pass gets a message asking to check
        // the parameters.
        mvc.perform(as(get("/discounts/search-plate").param("plateNum", "").param("pageNo", "1").param("pageSize", "10"), token))
                .andExpect(jsonPath("$.code").value("402"));
        mvc.perform(get("/h5/discounts/search-plate").param("plateNum", "").param("disId", "" + m.getTemplates().get(0).getId())
                .param("pageNo", "1").param("pageSize", "10")).andExpect(jsonPath("$.code").value("402"));
        mvc.perform(as(post("/discounts/sub-day-dis"), token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"discountTemplateId\":1,\"plateNum\":\"\",\"endTime\":\"2099-01-01 00:00:00\",\"deductMoney\":1}"))
                .andExpect(jsonPath("$.msg").value("请检查输入的参数是否正确"));
    }

    /** A merchant of park P001 with a 5 yuan once-coupon and a day pass, and a user whose password is "pw". */
    private CloudStore.Merchant merchant(String balance, int spaces) {
        CloudStore.Merchant m = new CloudStore.Merchant();
        // Ids come from store.nextId and are cast to int where the setter needs one.
        m.setId((int) store.nextId());
        m.setName("商户" + m.getId());
        m.setParkId(1);
        m.setBalance(new BigDecimal(balance));
        // The overdraft is off, so a test must turn it on itself.
        m.setOverdrawFlag(0);
        m.setOverdrawAmount(BigDecimal.ZERO);
        m.setSpaceNum(spaces);
        CloudStore.MerchantUser u = new CloudStore.MerchantUser();
        u.setId((int) store.nextId());
        u.setLoginName("shop" + m.getId());
        // The password is stored through CloudStore.md5 rather than as plain pw.
        u.setPassword(CloudStore.md5("pw"));
        u.setName("店员");
        m.getUsers().add(u);
        // The once-coupon takes 5 from the balance; the day pass is priced at 15, the amount
        // charged for each day of a pass.
        m.getTemplates().add(template("5元券", 3, "5", "5", false));
        m.getTemplates().add(template("包天券", 5, "1", "15", true));
        CloudStore.Recharge r = new CloudStore.Recharge();
        r.setId((int) store.nextId());
        r.setMoney(new BigDecimal("100"));
        r.setTime(new Date());
        m.getRecharges().add(r);
        // Only after this add can the endpoints find the merchant.
        store.getMerchants().add(m);
        return m;
    }

    private CloudStore.Template template(String name, int type, String amount, String deduct, boolean day) {
        CloudStore.Template t = new CloudStore.Template();
        t.setId(store.nextId());
        t.setName(name);
        t.setType(type);
        t.setAmount(amount);
        t.setDeductMoney(new BigDecimal(deduct));
        // Valid from a day back to 30 days ahead, so only a test that moves the end time sees an
        // expired template.
        t.setStartTime(new Date(System.currentTimeMillis() - 86400000L));
        t.setEndTime(new Date(System.currentTimeMillis() + 86400000L * 30));
        t.setDay(day);
        return t;
    }

    private String login(CloudStore.Merchant m, String password) throws Exception {
        // The 200 is asserted so a failed login stops the test here; the token is the whole data
        // field.
        return JsonPath.read(mvc.perform(post("/discounts/login").contentType(MediaType.APPLICATION_JSON)
                .content("{\"loginName\":\"" + m.getUsers().get(0).getLoginName() + "\",\"password\":\"" + password + "\"}"))
                .andExpect(jsonPath("$.code").value("200")).andReturn().getResponse().getContentAsString(), "$.data");
    }

    private static MockHttpServletRequestBuilder as(MockHttpServletRequestBuilder request, String token) {
        return request.header("accessToken", token);
    }

    private static MockHttpServletRequestBuilder claim(Long disId, String disNo, String orderNum) {
        // No token is added: the claim is the customer's side.
        return get("/h5/discounts/get-discount").param("disId", "" + disId).param("disNo", disNo).param("orderNum", orderNum);
    }

    /** The claim code of the coupon page opened by disId alone. */
    private String code(Long disId) throws Exception {
        // The code is read from the page's model rather than from its HTML.
        return (String) mvc.perform(get("/h5/discounts/view-discount").param("disId", "" + disId)).andReturn().getModelAndView().getModel().get("disNo");
    }

    /** A car of its own entering park P001 that many minutes ago. */
    private String enterCar(int minutesAgo) {
        // nextInt(10000, 100000) gives 10000 to 99999, always five digits.
        String plate = "浙D" + ThreadLocalRandom.current().nextInt(10000, 100000);
        CarEnterRequest req = new CarEnterRequest();
        req.setParkCode("P001");
        req.setPlateNum(plate);
        // The enter time is in epoch seconds: 30 minutes back means now/1000 - 1800.
        req.setEnterTime(System.currentTimeMillis() / 1000 - minutesAgo * 60L);
        carOrderEnterService.enter(req);
        return plate;
    }

    private BigDecimal unpay(String plate) {
        QueryOrderFeeRequest req = new QueryOrderFeeRequest();
        req.setParkCode("P001");
        req.setPlateNum(plate);
        // The unpaid fee comes back as a string and is parsed so tests can subtract from it.
        return new BigDecimal(queryOrderFeeService.queryOrderFee(req).getData().getUnpayPrice());
    }
}
