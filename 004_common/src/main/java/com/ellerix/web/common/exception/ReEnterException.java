/*
 * Unchecked exception for a vehicle that enters again while paying after it has exited; its
 * message is the plate number.
 */
package com.ellerix.web.common.exception;

import java.io.Serializable;

/**
 *  用户出场后缴费时重复入场异常（自定义表达错误）
 */
public class ReEnterException extends RuntimeException implements Serializable {

	public ReEnterException(final String plateNum) {
		super(plateNum);
	}
}
