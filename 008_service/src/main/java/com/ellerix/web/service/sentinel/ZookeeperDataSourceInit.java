/*
 * At bean startup, connects Sentinel's flow, parameter-flow, degrade and system rule managers to
 * ZooKeeper nodes, so rules stored there take effect in this process. The ZooKeeper address comes
 * from the Dubbo registry setting, with its scheme and query removed. Each data source parses the
 * node's text with fastjson into a list of the matching rule type, and its property is registered
 * with that rule type's manager. Paths follow /sentinel_rule_config/<application name>-<kind>. The
 * system node has no counterpart in ZookeeperConfigSender.
 */
package com.ellerix.web.service.sentinel;

import com.alibaba.csp.sentinel.datasource.ReadableDataSource;
import com.alibaba.csp.sentinel.datasource.zookeeper.ZookeeperDataSource;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRule;
import com.alibaba.csp.sentinel.slots.block.degrade.DegradeRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.FlowRuleManager;
import com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowRule;
import com.alibaba.csp.sentinel.slots.block.flow.param.ParamFlowRuleManager;
import com.alibaba.csp.sentinel.slots.system.SystemRule;
import com.alibaba.csp.sentinel.slots.system.SystemRuleManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class ZookeeperDataSourceInit {
    private static final Logger log = LoggerFactory.getLogger(ZookeeperDataSourceInit.class);
    @Value("${spring.application.name}")
    private String applicationName;
    @Value("${dubbo.zookeeper.address}")
    private String zkAddress;

    @PostConstruct
    public void init() {
        String remoteAddress = zkAddress.replace("zookeeper://", "");
        // 去掉地址中的参数部分
        if (remoteAddress.indexOf("?") > -1) {
            remoteAddress = remoteAddress.substring(0, remoteAddress.indexOf("?"));
        }
        // These must match the paths that ZookeeperConfigSender.getPath builds from the same group
        // and application name, or the written rules are never read.
        String flowPath = "/sentinel_rule_config/" + applicationName + "-flow";
        String paramFlowPath = "/sentinel_rule_config/" + applicationName + "-param-flow";
        String degradePath = "/sentinel_rule_config/" + applicationName + "-degrade";
        String systemPath = "/sentinel_rule_config/" + applicationName + "-system";

        // The data source reads the node and keeps watching it. Each new value goes through this
        // parser into the list handed to the manager.
        ReadableDataSource<String, List<FlowRule>> flowRuleDataSource = new ZookeeperDataSource<>(remoteAddress, flowPath,
                source -> {
                    List<FlowRule> flowRules = JSON.parseObject(source, new TypeReference<List<FlowRule>>() {
                    });
                    return flowRules;
                });
        // register2Property makes FlowRuleManager follow the data source's property, so an update
        // to the node replaces the loaded flow rules.
        FlowRuleManager.register2Property(flowRuleDataSource.getProperty());

        ReadableDataSource<String, List<ParamFlowRule>> paramFlowRuleDataSource = new ZookeeperDataSource<>(remoteAddress, paramFlowPath,
                source -> {
                    List<ParamFlowRule> paramFlowRules = JSON.parseObject(source, new TypeReference<List<ParamFlowRule>>() {
                    });
                    return paramFlowRules;
                });
        // Parameter-flow rules have their own manager, separate from plain flow rules.
        ParamFlowRuleManager.register2Property(paramFlowRuleDataSource.getProperty());

        ReadableDataSource<String, List<DegradeRule>> degradeRuleDataSource = new ZookeeperDataSource<>(remoteAddress, degradePath,
                source -> {
                    List<DegradeRule> degradeRules = JSON.parseObject(source, new TypeReference<List<DegradeRule>>() {
                    });
                    return degradeRules;
                });
        // The degrade rules are wired in the same way, from their own node.
        DegradeRuleManager.register2Property(degradeRuleDataSource.getProperty());

        ReadableDataSource<String, List<SystemRule>> systemRuleDataSource = new ZookeeperDataSource<>(remoteAddress, systemPath,
                source -> {
                    List<SystemRule> systemRules = JSON.parseObject(source, new TypeReference<List<SystemRule>>() {
                    });
                    return systemRules;
                });
        // System rules are only ever read here. The sender writes nothing to this path, so its
        // content has to come from elsewhere.
        SystemRuleManager.register2Property(systemRuleDataSource.getProperty());

    }

    private <T> String encodeJson(T t) {
        return JSON.toJSONString(t);
    }
}
