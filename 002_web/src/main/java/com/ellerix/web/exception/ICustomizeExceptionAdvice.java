package com.ellerix.web.exception;

/**
 * Marker type with no members.
 */
public interface ICustomizeExceptionAdvice {
}
