/*
 * Declares ICustomizeExceptionAdvice, an empty interface with no methods or constants.
 */
package com.ellerix.web.exception;

public interface ICustomizeExceptionAdvice {
}
