/*
 * Checks platform endpoints through MockMvc. /initSentinelConfig must write flow rules to a
 * ZooKeeper node that Sentinel then loads, and the camera stream and template preview pages must
 * render.
 */
package com.ellerix.web;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryOneTime;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Ops and dev endpoints: Sentinel rules in ZooKeeper, camera video, template preview.
 */
@SpringBootTest
@AutoConfigureMockMvc
class PlatformTest {

    /**
     * ZooKeeper node holding the web flow rules that Sentinel reads.
     */
    private static final String FLOW_NODE = "/sentinel_rule_config/web-flow";

    @Autowired
    private MockMvc mvc;

    @Test
    void initSentinelConfigWritesRulesToZookeeperAndSentinelLoadsThem() throws Exception {
        // Needs a ZooKeeper on the local default port, with one retry after 500 ms.
        try (CuratorFramework zk = CuratorFrameworkFactory.newClient("127.0.0.1:2181", new RetryOneTime(500))) {
            zk.start();
            // Deleting the node first makes the test prove that the endpoint writes it anew.
            if (zk.checkExists().forPath(FLOW_NODE) != null) {
                zk.delete().forPath(FLOW_NODE);
            }
            // Sentinel drops the rule after the node goes away; this polls up to 50 times at 100
            // ms, so 5 seconds.
            for (int i = 0; i < 50 && FlowRuleManager.hasConfig("/h5/pay/prepay"); i++) {
                Thread.sleep(100);
            }
            assertTrue(!FlowRuleManager.hasConfig("/h5/pay/prepay"));

            mvc.perform(get("/initSentinelConfig")).andExpect(content().string("success"));

            assertTrue(new String(zk.getData().forPath(FLOW_NODE)).contains("/h5/pay/prepay"));
            // Loading is asynchronous as well, so the same 5-second poll waits for the rule to
            // appear.
            for (int i = 0; i < 50 && !FlowRuleManager.hasConfig("/h5/pay/prepay"); i++) {
                Thread.sleep(100);
            }
            // The first loaded rule must carry a count of 50.
            assertEquals(50.0, FlowRuleManager.getRules().get(0).getCount());
        }
    }

    @Test
    void livingShowsTheDevicesStreamUrl() throws Exception {
        mvc.perform(get("/lv/living").param("deviceNo", "CAM-77"))
                .andExpect(view().name("lv_test"))
                .andExpect(content().string(containsString("CAM-77")));
        mvc.perform(get("/lv/fps").param("deviceNo", "CAM-77").param("type", "1"))
                .andExpect(jsonPath("$.code").value("200"));
    }

    @Test
    void templatePreviewAndLiveness() throws Exception {
        // The root path gives a plain liveness answer.
        mvc.perform(get("/")).andExpect(content().string("hello web"));
        // The preview renders the Alipay page with sample data, including a sample plate.
        mvc.perform(get("/index/zfbparking"))
                .andExpect(view().name("zfbparking/zfbparking"))
                .andExpect(content().string(containsString("京A123456")));
    }
}
