/*
 * Registers MyBatis-Plus with Spring: mapper interfaces under com.ellerix.web.dao are scanned, and
 * a pagination interceptor bean is provided.
 */
package com.ellerix.web.common.config;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * @description: mybatis-plus配置
 **/
@Configuration
@MapperScan(basePackages = "com.ellerix.web.dao")
public class MybatisPlusConfig {

    /**
     * mybatis-plus分页插件
     */
    @Bean
    public PaginationInterceptor paginationInterceptor() {
        // One shared interceptor instance, built with its default settings, serves all paged
        // mapper queries.
        return new PaginationInterceptor();
    }
}
