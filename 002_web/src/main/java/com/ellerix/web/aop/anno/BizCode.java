/*
 * Describes one business error entry, made of a code, a message and optional solution text, for
 * nesting inside other annotations such as Open's bizCode list.
 */
package com.ellerix.web.aop.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface BizCode {
    String code();

    String msg();

    String solution() default "";
}
