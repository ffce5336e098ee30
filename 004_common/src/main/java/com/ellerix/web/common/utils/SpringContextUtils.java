/*
 * Stores the Spring ApplicationContext in a static field when Spring calls setApplicationContext,
 * so code outside the container can then look up beans by name.
 */
package com.ellerix.web.common.utils;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 静态获取Spring容器中的bean
 */
@Component
public class SpringContextUtils implements ApplicationContextAware {
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) {
        applicationContext = context;
    }

    /**
     * Works only after Spring has created this component; before that the static context is null
     * and the call throws NullPointerException.
     */
    public static Object getBean(String name) {
        return applicationContext.getBean(name);
    }
}
