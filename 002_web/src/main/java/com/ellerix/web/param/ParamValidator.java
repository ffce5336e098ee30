/*
 * A single-method contract for checking a business parameter, typed as any Object.
 */
package com.ellerix.web.param;

public interface ParamValidator {
    void validateBizParam(Object o);
}
