package com.ellerix.web.aop.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口是⾸先要加下⽂档注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Open {

    /**
     * 功能名称
     *
     * @return
     */
    String value();

    /**
     * 版本号
     *
     * @return
     */
    String version() default "";

    /**
     * 免验证注解
     * <p>
     * 默认必需验证
     *
     * @return
     */
    boolean ignoreValidate() default false;

    /**
     * 是否需要验证权限
     *
     * @return
     */
    boolean permission() default false;

    /**
     * 是否需要验权令牌
     *
     * @return
     */
    boolean needToken() default false;

    /**
     * 是否合并返回结果
     *
     * @return
     */
    boolean mergeResult() default true;

    /**
     * 是否异步回调通知
     *
     * @return
     */
    boolean notifyUrl() default false;

    /**
     * 错误信息
     *
     * @return
     */
    BizCode[] bizCode() default {};

    /**
     * 请求demo
     *
     * @return
     */
    String requestDemo() default "";
}
