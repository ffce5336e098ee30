// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.util;

import com.ellerix.commonbase.ResultTools;
import com.ellerix.commonbase.constants.CodeConstants;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;

public class ResponseUtils {

    public static <T> ObjectResponse<T> returnErrorResponse(String code) {
        return ObjectResponse.failed(code, CodeConstants.getName(code));
    }

    public static <T> ObjectResponse<T> returnErrorResponse(String code, String msg) {
        return ObjectResponse.failed(code, msg);
    }

    public static <T> ObjectResponse<T> returnSuccessResponse() {
        return ObjectResponse.success(null);
    }

    @SuppressWarnings("rawtypes")
    public static ObjectResponse returnSuccessResponse(Object data) {
        return ObjectResponse.success(data);
    }

    /** Throws the response's code and message as a ResponseBodyException unless it is a success. */
    public static void notError(ObjectResponse<?> response) {
        if (!ResultTools.isSuccess(response)) {
            if (response == null) {
                throw new ResponseBodyException(CodeConstantsEnum.ERROR.getCode(), CodeConstantsEnum.ERROR.getDesc());
            }
            throw new ResponseBodyException(response.getCode(), response.getMsg());
        }
    }
}
