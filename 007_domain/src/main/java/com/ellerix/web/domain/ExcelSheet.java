/*
 * Type annotation that names a worksheet and picks a predefined POI colour for the header
 * background, light green unless set.
 */
package com.ellerix.web.domain;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.apache.poi.hssf.util.HSSFColor;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ExcelSheet {
	/**
	 * 设置Excel的Sheet名称
	 * 
	 * @return String
	 */
	String name() default "";

	/**
	 * 设置表头背景色
	 * 
	 * @return HSSFColor.HSSFColorPredefined
	 */
	HSSFColor.HSSFColorPredefined headColor() default HSSFColor.HSSFColorPredefined.LIGHT_GREEN;
}
