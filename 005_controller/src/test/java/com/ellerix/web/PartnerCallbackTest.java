/*
 * Drives the web layer through MockMvc the way outside callers would, then checks the results in
 * the HTTP answers and in the injected services, stubs and Redis. Cars are put in park through
 * CarOrderEnterService by enter. Customers get a session from signIn, which follows the WeChat
 * sign-in redirect. Redpack links are signed with SignTools.getMySign over the same map that
 * params later turns into request parameters. Plates, phone numbers and trade numbers are made
 * unique per run from random numbers or the clock, so the tests can share the running stores
 * without clashing.
 */
package com.ellerix.web;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.cloudcenter.api.CarOrderEnterService;
import com.ellerix.cloudcenter.api.OrderPayService;
import com.ellerix.cloudcenter.api.request.CarEnterRequest;
import com.ellerix.cloudcenter.stub.CloudStore;
import com.ellerix.commonbase.DataChangeTools;
import com.ellerix.commonbase.SignTools;
import com.ellerix.commonbase.domain.OrderPay;
import com.ellerix.partner.api.IMerchantInputService;
import com.ellerix.partner.api.request.BaseApplyBusinessRequest;
import com.ellerix.partner.api.request.wx.ApplyBusinessSubjectRequest;
import com.ellerix.paycenter.api.IRedpackService;
import com.ellerix.paycenter.api.request.AliParkingOrderRequest;
import com.ellerix.paycenter.stub.ZfbParkingServiceStub;
import com.ellerix.web.domain.AuthInfo;
import com.ellerix.web.domain.QueryOrderFeeVo;

import java.net.URI;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Callers from outside: merchant onboarding, the call center, the Alipay app, pay-station red-packet links.
 */
@SpringBootTest
@AutoConfigureMockMvc
class PartnerCallbackTest {

    @Autowired
    private MockMvc mvc;
    @Autowired
    private IMerchantInputService merchantInputService;
    @Autowired
    private CarOrderEnterService carOrderEnterService;
    @Autowired
    private OrderPayService orderPayService;
    /**
     * Payment stub that records each Alipay parking order by trade number; the payment test reads
     * the order back from it to build the pay notification.
     */
    @Autowired
    private ZfbParkingServiceStub zfbParking;
    @Autowired
    private IRedpackService redpackService;
    /**
     * Used directly to plant a value under a bare phone-number key, which shows that the
     * voice-check cache does not use that key.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;

    @Test
    void wechatApplicationWithUploadedFilesReachesThePartner() throws Exception {
        // The WeChat form carries each picture as the value that upload returns, so the uploads
        // must run before the submit.
        JSONObject form = new JSONObject();
        form.put("parkId", 1);
        // The number passed to upload is the picture type, sent as the type parameter: 2 for the
        // licence, 1 for both ID card sides, 3 for the two store pictures.
        form.put("licenseCopy", upload(2));
        form.put("idCardCopy", upload(1));
        form.put("idCardNational", upload(1));
        form.put("storeEntrancePic", upload(3));
        form.put("indoorPic", upload(3));
        // These text fields only need to be present; each gets its own name plus -1, for example
        // accountName-1.
        for (String field : new String[]{"contactName", "contactIdNumber", "mobilePhone", "contactEmail", "parkAddressName", "parkAddress",
                "licenseNumber", "legalPerson", "idCardName", "idCardNumber", "cardPeriodBegin", "cardPeriodEnd", "accountName",
                "accountBank", "bankAddressName", "bankName", "accountNumber"}) {
            form.put(field, field + "-1");
        }
        form.put("merchantName", "杭州东门停车管理有限公司");
        form.put("merchantShortname", "东门停车");
        form.put("servicePhone", "0571-88880001");
        form.put("parkAddressCode", "330000,330100,330106");
        form.put("bankAddressCode", "330000,330100,330106");

        // A successful submit answers code 200 and leaves the application in state AUDITING.
        mvc.perform(post("/input/wx/submit").contentType(MediaType.APPLICATION_JSON).content(form.toJSONString()))
                .andExpect(jsonPath("$.code").value("200"))
                .andExpect(jsonPath("$.data.state").value("AUDITING"));

        // Reads back what was sent to the partner: the data entry of the returned map holds the
        // ApplyBusinessSubjectRequest.
        BaseApplyBusinessRequest query = new BaseApplyBusinessRequest();
        query.setChannel(BaseApplyBusinessRequest.Channel.WX_CHANNEL.getChannel());
        query.setParkId(1);
        ApplyBusinessSubjectRequest sent = (ApplyBusinessSubjectRequest) ((Map<?, ?>) merchantInputService.searchMerchantInput(query).getData()).get("data");
        // The form never carries P001, only parkId 1, so the business code is filled in on the
        // server side from the park.
        assertEquals("P001", sent.getBusiness_code());
        assertEquals("东门停车", sent.getBusiness_info().getMerchant_shortname());
        assertEquals("0571-88880001", sent.getBusiness_info().getService_phone());
        // Only the media id before ### goes into the licence copy; the file-name part is dropped.
        assertEquals(form.getString("licenseCopy").split("###")[0], sent.getSubject_info().getBusiness_license_info().getLicense_copy());
        assertEquals("SUBJECT_TYPE_ENTERPRISE", sent.getSubject_info().getSubject_type());
    }

    /** Uploads an image of the given type, answers the form value "mediaId###fileName". */
    private String upload(int type) throws Exception {
        // A random UUID as content makes each uploaded picture different.
        MockMultipartFile image = new MockMultipartFile("image", "photo.jpg", "image/jpeg", UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        String body = mvc.perform(multipart("/input/wx/upload").file(image).param("type", String.valueOf(type)))
                .andExpect(jsonPath("$.code").value("200"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        // The mediaId field of the answer is the whole form value, file-name part included.
        return JSON.parseObject(body).getJSONObject("data").getString("mediaId");
    }

    @Test
    void onboardingRefusesMissingFieldsAndFindsYzApplication() throws Exception {
        // The Alipay channel answers 400 with the missing-parameter message when only parkId and
        // companyName are sent.
        mvc.perform(post("/input/ali/submit").contentType(MediaType.APPLICATION_JSON).content("{\"parkId\":2,\"companyName\":\"某公司\"}"))
                .andExpect(jsonPath("$.code").value("400"))
                .andExpect(jsonPath("$.msg").value("参数缺失"));
        // The YZ application needs only contact and address fields; afterwards getlink for the
        // same park finds it under channel YZ, with the stored linkName.
        mvc.perform(post("/input/yz/submit").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"parkId\":2,\"linkName\":\"李\",\"linkPhone\":\"13800000002\",\"parkAddressCode\":\"330000,330100,330106\","
                                + "\"parkAddressName\":\"浙江/杭州/西湖\",\"parkAddress\":\"文三路1号\"}"))
                .andExpect(jsonPath("$.code").value("200"));
        mvc.perform(post("/input/yz/getlink").param("parkId", "2"))
                .andExpect(jsonPath("$.data.channel").value("YZ"))
                .andExpect(jsonPath("$.data.data.linkName").value("李"));
    }

    @Test
    void voiceCheckKeepsTheLaneForTheConsole() throws Exception {
        // nanoTime % 10000 appends 1 to 4 digits: 1390000 plus 42 gives 139000042. The phone
        // number is therefore new for each run but not of fixed length.
        String phone = "1390000" + System.nanoTime() % 10000;
        // A known lane (park P001, inout code 8001, extension 01) answers success and echoes the
        // sign value 2001 as agent_number. The lane P001-IN1 is then kept for the phone number.
        mvc.perform(post("/voice/getVoiceCheckInfo").param("parkCode", "P001").param("phoneNum", phone)
                        .param("inoutCode", "8001").param("extension", "01").param("sign", "2001"))
                .andExpect(content().json("{\"result\":\"success\",\"data\":{\"agent_number\":\"2001\"}}"));
        mvc.perform(get("/voice/getPhoneNumInfo").param("phoneNum", phone))
                .andExpect(content().string(containsString("P001-IN1")));

        // The same phone reported from an unknown lane, here 9999 and 99, clears what was kept, so
        // the lookup answers the text null as data.
        mvc.perform(post("/voice/getVoiceCheckInfo").param("parkCode", "P001").param("phoneNum", phone)
                .param("inoutCode", "9999").param("extension", "99").param("sign", "2001"));
        mvc.perform(get("/voice/getPhoneNumInfo").param("phoneNum", phone))
                .andExpect(jsonPath("$.data").value("null"));

        // The console token is granted with code 200 for the given login name and password.
        mvc.perform(post("/voice/getCirToken").contentType(MediaType.APPLICATION_JSON).content("{\"loginName\":\"admin\",\"password\":\"123456\"}"))
                .andExpect(jsonPath("$.code").value("200"));
    }

    @Test
    void voiceCheckLeavesOtherCachedDataAlone() throws Exception {
        String phone = "1390001" + System.nanoTime() % 10000;
        // A foreign value stored under the plain phone number for one minute is not taken for lane
        // data, so the lane cache uses a different key.
        redisTemplate.opsForValue().set(phone, "other", 1, TimeUnit.MINUTES);
        mvc.perform(get("/voice/getPhoneNumInfo").param("phoneNum", phone)).andExpect(jsonPath("$.data").doesNotExist());
        mvc.perform(post("/voice/getVoiceCheckInfo").param("parkCode", "P001").param("phoneNum", phone)
                .param("inoutCode", "8001").param("extension", "01").param("sign", "2001"));
        // The voice check must not overwrite that value, and the lane it keeps is still found
        // afterwards.
        assertEquals("other", redisTemplate.opsForValue().get(phone));
        mvc.perform(get("/voice/getPhoneNumInfo").param("phoneNum", phone)).andExpect(content().string(containsString("P001-IN1")));
    }

    @Test
    void alipayCarFeePageOrderAndPayment() throws Exception {
        // Random five-digit plate, 10000 to 99999, so cars from earlier runs do not match.
        String plate = "浙K" + ThreadLocalRandom.current().nextInt(10000, 100000);
        enter(plate);

        // The Alipay page needs the auth code, the plate and the Alipay parking id; the later
        // order call names park P001 for the same car.
        MvcResult page = mvc.perform(get("/zfb/parking/query").param("auth_code", "ali-code-1").param("car_id", plate).param("parking_id", "ZFB-P001"))
                .andExpect(view().name("zfbparking/zfbparking"))
                .andExpect(content().string(containsString("东门停车场"))).andReturn();
        QueryOrderFeeVo fee = (QueryOrderFeeVo) page.getModelAndView().getModel().get("queryOrderFeeVo");
        // 115 minutes parked, as set by enter, comes out as 6.00 unpaid.
        assertEquals("6.00", fee.getUnpayPrice());
        String userId = (String) page.getModelAndView().getModel().get("userId");

        // The order call takes the order number and the user id from the page model.
        String body = mvc.perform(post("/zfb/parking/order").param("orderNum", fee.getOrderNum()).param("parkCode", "P001").param("userId", userId))
                .andExpect(jsonPath("$.code").value("200")).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        JSONObject payInfo = JSON.parseObject(JSON.parseObject(body).getString("data"));
        // The price is in cents, so 6.00 unpaid becomes 600; the payer is the Alipay user from the
        // page.
        assertEquals("600", payInfo.getString("price"));
        assertEquals(userId, payInfo.getString("payer"));

        // The notification carries the trade number and the extraInfo of the order the stub
        // recorded.
        AliParkingOrderRequest order = zfbParking.getOrders().get(payInfo.getString("tradeNo"));
        mvc.perform(post("/notify/pay/ret").contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(
                Map.of("bizContent", Map.of("tradeNo", order.getTradeNo(), "extraInfo", order.getExtraInfo())))))
                .andExpect(jsonPath("$.code").value("200"));
        // After the notification the same query shows 0.00 unpaid, so the payment was applied to
        // the car's order.
        mvc.perform(get("/zfb/parking/query").param("auth_code", "ali-code-1").param("car_id", plate).param("parking_id", "ZFB-P001"))
                .andExpect(model().attribute("queryOrderFeeVo", hasProperty("unpayPrice", is("0.00"))));
        // The success page for the trade offers an invoice.
        mvc.perform(get("/zfb/parking/success").param("parkCode", "P001").param("tradeNo", order.getTradeNo()))
                .andExpect(view().name("h5qrcode/pay_success")).andExpect(model().attribute("isInvoice", true));
    }

    @Test
    void alipayUnknownCarAndOrder() throws Exception {
        // A plate that never entered gets the error page with the car-not-in-park message instead
        // of a fee.
        mvc.perform(get("/zfb/parking/query").param("auth_code", "ali-code-1").param("car_id", "浙Z99999").param("parking_id", "ZFB-P001"))
                .andExpect(view().name("zfbparking/error")).andExpect(model().attribute("msg", "车辆不在场内"));
        // An unknown order number answers 404 with the order-not-found message.
        mvc.perform(post("/zfb/parking/order").param("orderNum", "NO-SUCH-ORDER").param("userId", "2088000000000001"))
                .andExpect(jsonPath("$.code").value("404")).andExpect(jsonPath("$.msg").value("订单不存在"));
    }

    @Test
    void redpackLinkWithGoodAndBadSignAndUnknownPark() throws Exception {
        // The map is mutable so the sign and the later changes can be put into it; the fields are
        // signed with the partner key.
        Map<String, Object> link = new HashMap<>(Map.of("pid", "test", "parkCode", "P001", "tradeNo", "T" + System.nanoTime(), "amount", "150",
                "timestamp", String.valueOf(System.currentTimeMillis())));
        link.put("sign", SignTools.getMySign(link, "test-secret"));
        // signIn opens the link without a session first; redpackModel is appended outside the
        // signed map.
        MockHttpSession customer = signIn("/redpack/send?" + DataChangeTools.createLinkString(link) + "&redpackModel=1");

        // The first open sends the red packet, which the pay center then finds by park and trade
        // number.
        mvc.perform(get("/redpack/send").params(params(link)).param("redpackModel", "1").session(customer))
                .andExpect(view().name("redpack/send_result"));
        assertEquals("200", redpackService.queryRedpack("P001", (String) link.get("tradeNo")).getCode());
        // Opening the same link again is refused as already claimed.
        mvc.perform(get("/redpack/send").params(params(link)).param("redpackModel", "1").session(customer))
                .andExpect(view().name("common_error")).andExpect(model().attribute("msg", "您已领取，请勿重复领取红包！"));

        // Changing the amount from 150 to 15000 without signing again fails the sign check.
        link.put("amount", "15000");
        mvc.perform(get("/redpack/send").params(params(link)).param("redpackModel", "1").session(customer))
                .andExpect(view().name("common_error")).andExpect(model().attribute("msg", "签名失败，请联系管理员！"));

        // The park is changed to P999 and signed anew, and the session's AuthInfo is edited in
        // place to the same park. The answer is then the unknown-park 404 rather than a sign
        // error.
        link.put("parkCode", "P999");
        link.put("sign", SignTools.getMySign(link, "test-secret"));
        ((AuthInfo) customer.getAttribute("authInfo")).setParkCode("P999");
        mvc.perform(get("/redpack/send").params(params(link)).param("redpackModel", "1").session(customer))
                .andExpect(jsonPath("$.code").value("404")).andExpect(jsonPath("$.msg").value("车场不存在"));
    }

    @Test
    void redpackTestLinkNeedsThePartnersSign() throws Exception {
        // The test-send link starts unsigned, and a literal sign value fails the check.
        Map<String, Object> link = new HashMap<>(Map.of("pid", "test", "parkCode", "P001", "tradeNo", "T" + System.nanoTime(), "amount", "100",
                "timestamp", String.valueOf(System.currentTimeMillis())));
        MockHttpSession customer = signIn("/redpack/test-send?" + DataChangeTools.createLinkString(link) + "&redpackModel=1");

        mvc.perform(get("/redpack/test-send").params(params(link)).param("sign", "sign").param("redpackModel", "1").session(customer))
                .andExpect(view().name("common_error")).andExpect(model().attribute("msg", "签名失败，请联系管理员！"));
        // The test-send path sends only with the sign made from the partner key.
        link.put("sign", SignTools.getMySign(link, "test-secret"));
        mvc.perform(get("/redpack/test-send").params(params(link)).param("redpackModel", "1").session(customer))
                .andExpect(view().name("redpack/send_result"));
    }

    @Test
    void robotRedpackLinkSendsTheOrdersChangeAndNeedsTheParkCode() throws Exception {
        // A paid cash order for a new car, with 1.50 of change in redpackRet; the robot link asks
        // for that amount.
        OrderPay cash = new OrderPay();
        cash.setOrderNum(enter("浙K" + ThreadLocalRandom.current().nextInt(10000, 100000)));
        cash.setTradeNo("T" + System.nanoTime());
        cash.setPayStatus(2);
        cash.setPaidPrice("10");
        cash.setRedpackRet("1.50");
        orderPayService.addOrderPay(cash);
        Map<String, Object> link = new HashMap<>(Map.of("pid", "test", "orderNum", cash.getOrderNum(), "parkCode", "P001", "amount", "1.50",
                "timestamp", String.valueOf(System.currentTimeMillis())));
        link.put("sign", SignTools.getMySign(link, "test-secret"));
        MockHttpSession customer = signIn("/redpack/robot-send?" + DataChangeTools.createLinkString(link));

        // The robot send pays out under the order's trade number.
        mvc.perform(get("/redpack/robot-send").params(params(link)).session(customer)).andExpect(view().name("redpack/send_result"));
        assertEquals("200", redpackService.queryRedpack("P001", cash.getTradeNo()).getCode());

        // Removing parkCode and signing again still fails the sign check, so parkCode must be part
        // of the link.
        link.remove("parkCode");
        link.put("sign", SignTools.getMySign(link, "test-secret"));
        mvc.perform(get("/redpack/robot-send").params(params(link)).session(customer))
                .andExpect(model().attribute("msg", "签名失败，请联系管理员！"));
    }

    /** A car entering P001 115 minutes ago; its order number. */
    private String enter(String plate) {
        CarEnterRequest enter = new CarEnterRequest();
        enter.setParkCode("P001");
        enter.setPlateNum(plate);
        // 115 * 60 moves the entry back 115 minutes on the CloudStore.now clock; the payment test
        // relies on that giving 6.00 owed.
        enter.setEnterTime(CloudStore.now() - 115 * 60L);
        // The data map of the entry result carries the new order number.
        return (String) carOrderEnterService.enter(enter).getData().get("orderNum");
    }

    /** Opens the link without a session, goes through the WeChat sign-in and back: the customer's session. */
    private MockHttpSession signIn(String page) throws Exception {
        // Both requests use the same MockHttpSession so the sign-in result stays in it. Later
        // requests reuse it, and the redpack test reads its authInfo attribute.
        MockHttpSession session = new MockHttpSession();
        // The first request must answer a redirect whose URL is the sign-in step; otherwise
        // getRedirectedUrl is null and URI.create throws.
        String oauth = mvc.perform(get(URI.create(page)).session(session)).andReturn().getResponse().getRedirectedUrl();
        // The sign-in step redirects back to the page.
        mvc.perform(get(URI.create(oauth)).session(session)).andExpect(status().is3xxRedirection());
        return session;
    }

    private static MultiValueMap<String, String> params(Map<String, Object> map) {
        // Each value becomes one String parameter through String.valueOf, in the map's iteration
        // order.
        LinkedMultiValueMap<String, String> params = new LinkedMultiValueMap<>();
        map.forEach((k, v) -> params.add(k, String.valueOf(v)));
        return params;
    }
}
