/*
 * Unchecked exception signalling that a car park is full; its message carries the park code.
 */
package com.ellerix.web.common.exception;

import java.io.Serializable;

/**
 *  停车场满位异常（自定义表达错误）
 */
public class ParkFullException extends RuntimeException implements Serializable {

	public ParkFullException(final String parkCode) {
		super(parkCode);
	}
}
