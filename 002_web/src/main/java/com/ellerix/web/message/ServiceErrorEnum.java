/*
 * Enumerates service error kinds, each holding a ServiceErrorMeta built from a shared prefix and
 * its own sub-code.
 */
package com.ellerix.web.message;

public enum ServiceErrorEnum {
    /**
     * isp.service-unknown-error
     */
    ISP_UNKNOWN_ERROR("isp.service-unknown-error"),
    /**
     * isv.invalid-parameter
     */
    ISV_PARAM_ERROR("isv.invalid-parameter"),
    /**
     * isv.method_not_allowed
     */
    ISV_METHOD_NOT_ALLOWED("isv.method_not_allowed"),
    /**
     * isv.common-error
     */
    ISV_COMMON_ERROR("isv.common-error"),
    ;

    private ServiceErrorMeta errorMeta;

    private ServiceErrorEnum(String subCode) {
        // Every constant passes the same "isp.error_" prefix, so constants differ only by
        // sub-code; the meta is created once, when the enum initializes.
        this.errorMeta = new ServiceErrorMeta("isp.error_", subCode);
    }

    public ServiceErrorMeta getErrorMeta() {
        return errorMeta;
    }
}
