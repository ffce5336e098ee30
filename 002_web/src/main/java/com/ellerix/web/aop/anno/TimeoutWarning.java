package com.ellerix.web.aop.anno;

import com.ellerix.common.constants.LogWarnTypeEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 超时预警
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TimeoutWarning {

    /**
     * Milliseconds; a call warns only when elapsed time is strictly greater than this.
     */
    long DEFAULT_TIMEOUT = 5000;

    LogWarnTypeEnum DEFAULT_WARN_TYPE = LogWarnTypeEnum.监控埋点;

    /**
     * 监控超时时阈值
     *
     * @return
     */
    long timeout() default DEFAULT_TIMEOUT;

    /**
     * 监控埋点日志 分类
     *
     * @return
     */
    LogWarnTypeEnum warnType();

    /**
     * 监控埋点日志 message
     *
     * @return
     */
    String message();

    /**
     * 注解 自动打印 超时监控日志内容，无需业务中编写
     * <p>
     * 如：[监控埋点] alarmType[{}] {}
     *
     * @return
     */
    String content() default "";

    /**
     * content 日志内容过程
     *
     * @return
     */
    String[] contentArgs() default {};
}
