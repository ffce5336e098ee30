package com.ellerix.web;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ellerix.partner.api.IMerchantInputService;
import com.ellerix.partner.api.request.BaseApplyBusinessRequest;
import com.ellerix.partner.api.request.wx.ApplyBusinessSubjectRequest;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;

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

    @Test
    void wechatApplicationWithUploadedFilesReachesThePartner() throws Exception {
        JSONObject form = new JSONObject();
        form.put("parkId", 1);
        form.put("licenseCopy", upload(2));
        form.put("idCardCopy", upload(1));
        form.put("idCardNational", upload(1));
        form.put("storeEntrancePic", upload(3));
        form.put("indoorPic", upload(3));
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

        mvc.perform(post("/input/wx/submit").contentType(MediaType.APPLICATION_JSON).content(form.toJSONString()))
                .andExpect(jsonPath("$.code").value("200"))
                .andExpect(jsonPath("$.data.state").value("AUDITING"));

        BaseApplyBusinessRequest query = new BaseApplyBusinessRequest();
        query.setChannel(BaseApplyBusinessRequest.Channel.WX_CHANNEL.getChannel());
        query.setParkId(1);
        ApplyBusinessSubjectRequest sent = (ApplyBusinessSubjectRequest) ((java.util.Map<?, ?>) merchantInputService.searchMerchantInput(query).getData()).get("data");
        assertEquals("P001", sent.getBusiness_code());
        assertEquals("东门停车", sent.getBusiness_info().getMerchant_shortname());
        assertEquals("0571-88880001", sent.getBusiness_info().getService_phone());
        assertEquals(form.getString("licenseCopy").split("###")[0], sent.getSubject_info().getBusiness_license_info().getLicense_copy());
        assertEquals("SUBJECT_TYPE_ENTERPRISE", sent.getSubject_info().getSubject_type());
    }

    /** Uploads an image of the given type, answers the form value "mediaId###fileName". */
    private String upload(int type) throws Exception {
        MockMultipartFile image = new MockMultipartFile("image", "photo.jpg", "image/jpeg", UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8));
        String body = mvc.perform(multipart("/input/wx/upload").file(image).param("type", String.valueOf(type)))
                .andExpect(jsonPath("$.code").value("200"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(body).getJSONObject("data").getString("mediaId");
    }

    @Test
    void onboardingRefusesMissingFieldsAndFindsYzApplication() throws Exception {
        mvc.perform(post("/input/ali/submit").contentType(MediaType.APPLICATION_JSON).content("{\"parkId\":2,\"companyName\":\"某公司\"}"))
                .andExpect(jsonPath("$.code").value("400"))
                .andExpect(jsonPath("$.msg").value("参数缺失"));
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
        String phone = "1390000" + System.nanoTime() % 10000;
        mvc.perform(post("/voice/getVoiceCheckInfo").param("parkCode", "P001").param("phoneNum", phone)
                        .param("inoutCode", "8001").param("extension", "01").param("sign", "2001"))
                .andExpect(content().json("{\"result\":\"success\",\"data\":{\"agent_number\":\"2001\"}}"));
        mvc.perform(get("/voice/getPhoneNumInfo").param("phoneNum", phone))
                .andExpect(content().string(containsString("P001-IN1")));

        mvc.perform(post("/voice/getVoiceCheckInfo").param("parkCode", "P001").param("phoneNum", phone)
                .param("inoutCode", "9999").param("extension", "99").param("sign", "2001"));
        mvc.perform(get("/voice/getPhoneNumInfo").param("phoneNum", phone))
                .andExpect(jsonPath("$.data").value("null"));

        mvc.perform(post("/voice/getCirToken").contentType(MediaType.APPLICATION_JSON).content("{\"loginName\":\"admin\",\"password\":\"123456\"}"))
                .andExpect(jsonPath("$.code").value("200"));
    }
}
