/*
 * Reports this service's HTTP endpoints once, at context refresh. It reads the request mappings
 * held by Spring MVC and builds API metadata from them under the application name. From that
 * metadata it derives a route description and publishes it to a RabbitMQ queue. Scanning happens
 * only when "ice.route.scan" is true.
 */
package com.ellerix.web.route;

import com.google.common.collect.Lists;
import com.ellerix.common.domain.route.ServiceRouteInfo;
import com.ellerix.mq.constants.Constant;
import com.ellerix.mq.sender.RabbitSender;
import com.ellerix.web.bean.ServiceApiInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.env.Environment;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

public class RequestMappingScan implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger log = LoggerFactory.getLogger(RequestMappingScan.class);
    private static final ApiMetaBuilder apiMetaBuilder = new ApiMetaBuilder();
    @Autowired
    private RabbitSender rabbitSender;
    /**
     * The flag is static, so it is shared by all instances. After the first scan, later refresh
     * events, including those from other contexts, return early.
     */
    private static boolean runFlag=false;


    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        ApplicationContext applicationContext = event.getApplicationContext();
        Environment env = applicationContext.getEnvironment();
        // A missing property counts as false, so scanning has to be switched on explicitly.
        boolean routeScan =env.getProperty("ice.route.scan", Boolean.class, false);
        if (!routeScan||runFlag) {
            return;
        }
        // The flag is set before any building or sending starts, so a scan that fails is not tried
        // again on a later refresh.
        runFlag=true;
        // An application with no spring.application.name is reported as "application".
        String serviceId = env.getProperty("spring.application.name", "application");
        RequestMappingHandlerMapping mapping = applicationContext.getBean(RequestMappingHandlerMapping.class);
        ServiceApiInfo serviceApiInfo = apiMetaBuilder.getServiceApiInfo(serviceId, mapping);
        ServiceRouteInfoBuilder serviceRouteInfoBuilder = new ServiceRouteInfoBuilder(env);
        ServiceRouteInfo build = serviceRouteInfoBuilder.build(serviceApiInfo);
        // The built route info is sent to "common.route.scan.queue" through the injected sender.
        rabbitSender.sendMessage("","common.route.scan.queue",build,0L, Lists.newArrayList(Constant.platformMq));

    }

}
