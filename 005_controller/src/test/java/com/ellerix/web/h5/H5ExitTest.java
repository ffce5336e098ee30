/*
 * Exercises the customer exit and entry pages end to end. Cars are put in park through
 * CarOrderEnterService or the plateless entry page, and customers sign in through
 * H5PayTest.signIn. Effects are read back from the data-center command log, the pay-center stub,
 * the plateless record table and the cloud store; commands counts gate openings by command name
 * and plate. Free exits go through the signed SwitchTo that the exit page hands out. Paid exits go
 * through a pay notification built from the order the stub recorded.
 */
package com.ellerix.web.h5;

import static com.ellerix.web.h5.H5PayTest.PARK;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.fastjson.JSON;
import com.ellerix.cloudcenter.api.CarOrderEnterService;
import com.ellerix.cloudcenter.api.OrderService;
import com.ellerix.cloudcenter.api.request.CarEnterRequest;
import com.ellerix.cloudcenter.stub.CloudStore;
import com.ellerix.commonbase.MD5encryptTool;
import com.ellerix.commonbase.ResultTools;
import com.ellerix.datacenter.stub.DataCenterLog;
import com.ellerix.paycenter.stub.PayCenterServiceStub;
import com.ellerix.web.common.utils.SignTools;
import com.ellerix.web.dao.NoplateRecordDao;
import com.ellerix.web.domain.EnterVo;
import com.ellerix.web.domain.NoplateRecord;
import com.ellerix.web.domain.QueryOrderFeeVo;
import com.ellerix.web.domain.SwitchTo;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Customer exit and entry: exit scan and gate, offline exit QR, plateless entry, intercom column pay.
 */
@SpringBootTest
@AutoConfigureMockMvc
class H5ExitTest {
    /**
     * Exit lane of park P001 used by every exit page here.
     */
    static final String EXIT = "P001-OUT1";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private CarOrderEnterService carOrderEnterService;
    @Autowired
    private OrderService orderService;
    @Autowired
    private CloudStore store;
    @Autowired
    private DataCenterLog dataCenter;
    @Autowired
    private PayCenterServiceStub payCenter;
    @Autowired
    private NoplateRecordDao noplateRecordDao;

    static String newPlate() {
        // Random five-digit plate so each test's car is new.
        return "浙E" + ThreadLocalRandom.current().nextInt(10000, 100000);
    }

    /** A car that entered P001 that many minutes ago and now stands at the exit lane (it entered last). */
    String carAtExit(int minutesAgo) {
        String plate = newPlate();
        CarEnterRequest request = new CarEnterRequest();
        request.setParkCode(PARK);
        request.setPlateNum(plate);
        // Times 60 turns minutes into the clock's units: 5 minutes comes out free, while 115
        // minutes owes a fee.
        request.setEnterTime(CloudStore.now() - minutesAgo * 60L);
        carOrderEnterService.enter(request);
        return plate;
    }

    long commands(String name, String plate) {
        // Each logged command is an array whose first element is the name and whose second is the
        // payload; the payload matches when its JSON text contains the plate.
        return dataCenter.getCommands().stream().filter(c -> name.equals(c[0]) && JSON.toJSONString(c[1]).contains(plate)).count();
    }

    /** The signed switch of the free exit page. */
    SwitchTo freeExitSwitch(String plate) throws Exception {
        // The page must first be opened without a session to go through sign-in.
        MockHttpSession session = H5PayTest.signIn(mvc, "/h5/pay/exit?parkCode=" + PARK + "&channelId=" + EXIT);
        // The free page puts the switch into the model as a JSON string carrying plate, expiry and
        // sign.
        String json = (String) mvc.perform(get("/h5/pay/exit").param("parkCode", PARK).param("channelId", EXIT).session(session))
                .andExpect(view().name("h5enterexit/free")).andReturn().getModelAndView().getModel().get("switchTo");
        SwitchTo switchTo = JSON.parseObject(json, SwitchTo.class);
        // Checks that the exit lane picked the car that entered last.
        assertEquals(plate, switchTo.getPlateNum());
        return switchTo;
    }

    @Test
    void exitWithNothingOwedOpensGate() throws Exception {
        String plate = carAtExit(5);
        SwitchTo switchTo = freeExitSwitch(plate);
        // Posting the unchanged signed switch opens the gate.
        mvc.perform(post("/exit/open").contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(switchTo)))
                .andExpect(jsonPath("$.code").value("200"));
        // The gate is opened through a noplateExit command even for a car with a plate, and
        // exactly once.
        assertEquals(1, commands("noplateExit", plate));
        mvc.perform(get("/exit/openret/open_success").param("parkCode", PARK).param("channelId", EXIT))
                .andExpect(view().name("h5enterexit/open_success"));
    }

    @Test
    void resultPagesAreOnlyTheKnownOnes() throws Exception {
        // Only known result names render. open_fail renders, but enter_waiting answers 404 under
        // /exit/openret, although it is a page name in the entry flow.
        mvc.perform(get("/exit/openret/open_fail").param("parkCode", PARK).param("channelId", EXIT)).andExpect(view().name("h5enterexit/open_fail"));
        mvc.perform(get("/exit/openret/enter_waiting").param("parkCode", PARK)).andExpect(jsonPath("$.code").value("404"));
        MockHttpSession session = H5PayTest.signIn(mvc, "/h5/pay/inpark?parkCode=" + PARK);
        // The entry result pages need the signed-in session, and free is not one of them.
        mvc.perform(get("/noplate/enter/openret/enter_fail").param("noplateRecordId", "1").session(session)).andExpect(view().name("h5enterexit/enter_fail"));
        mvc.perform(get("/noplate/enter/openret/free").session(session)).andExpect(jsonPath("$.code").value("404"));
        // The same rule holds for the /index and /enterexit prefixes: a known name renders and fee
        // answers 404.
        mvc.perform(get("/index/error")).andExpect(view().name("zfbparking/error"));
        mvc.perform(get("/index/fee")).andExpect(jsonPath("$.code").value("404"));
        mvc.perform(get("/enterexit/invoice_ret")).andExpect(view().name("invoice/invoice_ret"));
        mvc.perform(get("/enterexit/fee")).andExpect(jsonPath("$.code").value("404"));
    }

    @Test
    void openRefusesTamperedOrExpiredSwitch() throws Exception {
        String plate = carAtExit(5);
        SwitchTo switchTo = freeExitSwitch(plate);
        // A changed plate no longer matches the sign, so the answer is 401.
        switchTo.setPlateNum(newPlate());
        mvc.perform(post("/exit/open").contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(switchTo)))
                .andExpect(jsonPath("$.code").value("401"));
        switchTo.setPlateNum(plate);
        // An expiry one second in the past fails even with a fresh sign from SignTools.sign.
        switchTo.setExpiresTime(String.valueOf(System.currentTimeMillis() - 1000));
        switchTo.setSign(SignTools.sign(switchTo));
        mvc.perform(post("/exit/open").contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(switchTo)))
                .andExpect(jsonPath("$.code").value("401"));
        // Neither refused attempt sent a gate command.
        assertEquals(0, commands("noplateExit", plate));
    }

    @Test
    void offlineExitQrWithGoodAndBadSign() throws Exception {
        String plate = newPlate();
        // The car is not entered beforehand; the QR itself carries the enter time and the price.
        long enterTime = CloudStore.now() - 115 * 60;
        // The sign is the MD5 of the fields in this order with the park key appended; the server
        // must build the same string for the check to pass.
        String sign = MD5encryptTool.getMD5("parkCode=" + PARK + "&plateNum=" + plate + "&enterTime=" + enterTime + "&price=1&key=k-P001");
        String page = "/h5/pay/exitDynamicQR?parkCode=" + PARK + "&plateNum=" + plate + "&enterTime=" + enterTime + "&price=1&sign=" + sign;
        MockHttpSession session = H5PayTest.signIn(mvc, page);
        mvc.perform(get("/h5/pay/exitDynamicQR").param("parkCode", PARK).param("plateNum", plate).param("enterTime", "" + enterTime)
                .param("price", "1").param("sign", sign).session(session)).andExpect(view().name("h5qrcode/unpaid"))
                .andExpect(model().attribute("queryOrderFeeVo", hasProperty("totalAmount", is("0.01"))));
        // Opening the QR also puts the car in park.
        assertTrue(ResultTools.isSuccess(orderService.findInPark(plate, PARK)));
        // Price 2 with the sign made for price 1 is refused.
        mvc.perform(get("/h5/pay/exitDynamicQR").param("parkCode", PARK).param("plateNum", plate).param("enterTime", "" + enterTime)
                .param("price", "2").param("sign", sign).session(session))
                .andExpect(view().name("common_error")).andExpect(model().attribute("msg", "签名失败，请联系管理员！"));
    }

    @Test
    void platelessEntryOpensGateAndRefusesSecondEntry() throws Exception {
        String page = "/noplate/enter/index?parkCode=" + PARK + "&channelId=P001-IN1";
        MockHttpSession session = H5PayTest.signIn(mvc, page);
        EnterVo enterVo = (EnterVo) mvc.perform(get("/noplate/enter/index").param("parkCode", PARK).param("channelId", "P001-IN1").session(session))
                .andExpect(view().name("h5enterexit/enter_waiting")).andReturn().getModelAndView().getModel().get("enterVo");
        // A plateless car gets a generated temporary plate with this prefix.
        assertTrue(enterVo.getPlateNum().startsWith("临A"));
        mvc.perform(post("/noplate/enter/open").param("noplateRecordId", "" + enterVo.getNoplateRecordId()).session(session))
                .andExpect(jsonPath("$.code").value("200"));
        // Status 2 marks the record as entered after the gate opened.
        assertEquals("2", noplateRecordDao.selectById(enterVo.getNoplateRecordId()).getStatus());
        assertEquals(1, commands("noplateEnter", enterVo.getPlateNum()));
        // A second entry while the car is still in park answers 500.
        mvc.perform(get("/noplate/enter/index").param("parkCode", PARK).param("channelId", "P001-IN1").session(session))
                .andExpect(jsonPath("$.code").value("500"));
    }

    @Test
    void platelessCarThatPaysAtExitLeavesAndCanEnterAgain() throws Exception {
        String page = "/noplate/enter/index?parkCode=" + PARK + "&channelId=P001-IN1";
        MockHttpSession session = H5PayTest.signIn(mvc, page);
        EnterVo enterVo = (EnterVo) mvc.perform(get(URI.create(page)).session(session)).andReturn().getModelAndView().getModel().get("enterVo");
        mvc.perform(post("/noplate/enter/open").param("noplateRecordId", "" + enterVo.getNoplateRecordId()).session(session));
        // Backdating the stored entry by 115 minutes, edited in place, makes the car owe a fee at
        // the exit.
        store.inPark(enterVo.getPlateNum(), 1L).setEnterTime(CloudStore.now() - 115 * 60);
        QueryOrderFeeVo vo = (QueryOrderFeeVo) mvc.perform(get("/h5/pay/exit").param("parkCode", PARK).param("channelId", EXIT).session(session))
                .andExpect(view().name("h5qrcode/unpaid")).andReturn().getModelAndView().getModel().get("queryOrderFeeVo");
        // The prepay link string from the unpaid page creates the pay-center order. It must run
        // before the notification, which reads that order's extraInfo.
        mvc.perform(get(URI.create("/h5/pay/prepay?" + vo.getUnifiedOrderVoLinkStr())).session(session)).andExpect(jsonPath("$.code").value("200"));
        String notification = JSON.toJSONString(Map.of("bizContent",
                Map.of("tradeNo", vo.getTradeNo(), "extraInfo", payCenter.getOrders().get(vo.getTradeNo()).getExtraInfo())));
        mvc.perform(post("/notify/pay/ret").contentType(MediaType.APPLICATION_JSON).content(notification)).andExpect(jsonPath("$.code").value("200"));
        // The paid notification opens the exit gate.
        assertEquals(1, commands("noplateExit", enterVo.getPlateNum()));
        NoplateRecord record = noplateRecordDao.selectById(enterVo.getNoplateRecordId());
        // Status 3 marks the record as exited, with the exit lane recorded.
        assertEquals("3", record.getStatus());
        assertEquals(EXIT, record.getExitChannelId());
        // Once the car has exited, the same entry page offers entry again.
        mvc.perform(get(URI.create(page)).session(session)).andExpect(view().name("h5enterexit/enter_waiting"));
    }

    String scanPay(String serial, String payCode) throws Exception {
        // The pay code goes into the payload Base64-encoded.
        String data = Base64.getEncoder().encodeToString(payCode.getBytes(StandardCharsets.UTF_8));
        // The device serial appears both as userData and as machineSn.
        String body = "{\"params\":{\"userData\":\"" + serial + "\",\"data\":{\"machineSn\":\"" + serial + "\",\"data\":\"" + data + "\"}}}";
        // The whole JSON is sent as the name of a single empty form parameter.
        return mvc.perform(post("/scan-code/pay").param(body, "")).andReturn().getResponse().getContentAsString();
    }

    @Test
    void intercomPayOfWechatPayCodeOpensGate() throws Exception {
        String plate = carAtExit(115);
        // This serial is tied to the exit lane where the car stands; an unknown serial answers 404
        // below.
        String answer = scanPay("SCAN-P001-OUT1", "134567890123456789");
        assertEquals("200", JSON.parseObject(answer).getString("code"), answer);
        // The scanned code is charged as a WX-MICRO order for the car at that lane.
        assertTrue(payCenter.getOrders().values().stream().anyMatch(o -> "WX-MICRO".equals(o.getSelectTradeType()) && o.getExtraInfo().contains(plate)));
        // The gate command may come after the answer, so the test polls up to 100 times at 100 ms,
        // 10 seconds in all.
        for (int i = 0; i < 100 && commands("noplateExit", plate) == 0; i++) {
            Thread.sleep(100);
        }
        assertEquals(1, commands("noplateExit", plate));
        assertEquals("404", JSON.parseObject(scanPay("NO-SUCH-DEVICE", "134567890123456789")).getString("code"));
    }
}
