/*
 * Field annotation that describes one spreadsheet column: its header name, width, horizontal
 * alignment and date pattern.
 */
package com.ellerix.web.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.poi.ss.usermodel.HorizontalAlignment;

/**
 * Runtime retention lets code read these settings through reflection while the program runs.
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ExcelField {
	String name() default "";

	/**
	 * 设置列宽
	 * 
	 * @return int
	 */
	int width() default 0;
	/**
	 * 设置列的对齐方式
	 * 
	 * @return HorizontalAlignment
	 */
	HorizontalAlignment align() default HorizontalAlignment.LEFT;

	/**
	 * 日期格式化
	 * 
	 */
	String dateformat() default "yyyy-MM-dd HH:mm:ss";
}
