/*
 * Writes this application's Sentinel flow, degrade and parameter-flow rules from classpath JSON
 * files into ZooKeeper nodes under /sentinel_rule_config. There is one node per rule kind, named
 * after spring.application.name, matching the paths ZookeeperDataSourceInit reads. Each write
 * opens its own Curator client, creates the node if it is absent, sets the data, pauses three
 * seconds and closes. An exception stops the remaining writes and is only printed.
 */
package com.ellerix.web.service.sentinel;

import com.ellerix.commonbase.FileTools;

import java.io.InputStream;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.ExponentialBackoffRetry;
import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;

@Component
public class ZookeeperConfigSender {

    @Value("${spring.application.name}")
    private String applicationName;

    /**
     * Used for ExponentialBackoffRetry: a base sleep of 1000 ms and at most 3 retries.
     */
    private static final int RETRY_TIMES = 3;
    private static final int SLEEP_TIME = 1000;

    public void send(String remoteAddress) {
        String groupId = "sentinel_rule_config";
        String flowDataId = applicationName + "-flow";
        String degradeDataId = applicationName + "-degrade";
        String paramFlowDataId = applicationName + "-param-flow";
        try {
            // With the application name "web", this gives "/sentinel_rule_config/web-flow".
            String zkNodePath = this.getPath(groupId, flowDataId);
            setZkData(remoteAddress, zkNodePath, "sentinel/FlowRule.json");

            zkNodePath = this.getPath(groupId, degradeDataId);
            setZkData(remoteAddress, zkNodePath, "sentinel/DegradeRule.json");

            zkNodePath = this.getPath(groupId, paramFlowDataId);
            setZkData(remoteAddress, zkNodePath, "sentinel/ParamFlowRule.json");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setZkData(String remoteAddress, String zkNodePath, String jsonPath) throws Exception {
        ClassPathResource classPathResource = new ClassPathResource(jsonPath);
        InputStream inputStream = classPathResource.getInputStream();
        String flowRuleStr = new String(FileTools.readInputStream(inputStream), "utf-8");
        // A new client is built and started for each node, so each call pays its own connection
        // cost.
        CuratorFramework zkClient = CuratorFrameworkFactory.newClient(remoteAddress, new ExponentialBackoffRetry(SLEEP_TIME, RETRY_TIMES));
        zkClient.start();
        Stat stat = zkClient.checkExists().forPath(zkNodePath);
        if (stat == null) {
            // Missing parent nodes are created as containers. The node itself is persistent and
            // starts with null data, which the next line overwrites.
            zkClient.create().creatingParentContainersIfNeeded().withMode(CreateMode.PERSISTENT).forPath(zkNodePath, null);
        }
        zkClient.setData().forPath(zkNodePath, flowRuleStr.getBytes());
        try {
            // The client is closed only after a fixed 3-second pause. An interrupt is printed, and
            // the close still runs.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        zkClient.close();
    }

    /**
     * Joins the two parts so that each has exactly one leading slash; for example, ("group",
     * "/id") gives "/group/id". Trailing slashes are not removed.
     */
    private static String getPath(String groupId, String dataId) {
        String path = "";
        if (groupId.startsWith("/")) {
            path += groupId;
        } else {
            path += "/" + groupId;
        }
        if (dataId.startsWith("/")) {
            path += dataId;
        } else {
            path += "/" + dataId;
        }

        return path;
    }
}
