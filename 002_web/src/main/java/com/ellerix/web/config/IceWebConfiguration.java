/*
 * Spring configuration that registers a global exception handler, but only when the servlet API is
 * present and no GlobalExceptionHandler or ICustomizeExceptionAdvice bean exists, plus a custom
 * locale resolver.
 */
package com.ellerix.web.config;

import com.ellerix.web.exception.GlobalExceptionHandler;
import com.ellerix.web.exception.ICustomizeExceptionAdvice;
import com.ellerix.web.message.I18nLocaleResolver;

import javax.servlet.ServletException;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.LocaleResolver;

/**
 * @Description: 全局异常处理配置类
 */
@Configuration
public class IceWebConfiguration {


    /**
     * 全局异常处理
     */
    @Bean
    @ConditionalOnMissingBean({ GlobalExceptionHandler.class, ICustomizeExceptionAdvice.class })
    @ConditionalOnClass({ ServletException.class })
    public GlobalExceptionHandler globalExceptionHandler() {
        // Declaring either conditioned bean type elsewhere makes this default step aside.
        return new GlobalExceptionHandler();
    }


    /**
     * The method name makes the bean name localeResolver, the name DispatcherServlet looks up;
     * this bean has no conditions.
     */
    @Bean
    public LocaleResolver localeResolver() {
        return new I18nLocaleResolver();
    }

}
