// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.google.gson.JsonParseException;

public class ResultTools {

    public static <T> ObjectResponse<T> success() {
        return ObjectResponse.success(null);
    }

    @SuppressWarnings("rawtypes")
    public static ObjectResponse success(Object data) {
        return ObjectResponse.success(data);
    }

    public static <T> ObjectResponse<T> fail(CodeConstantsEnum e) {
        return ObjectResponse.failed(e);
    }

    public static <T> ObjectResponse<T> fail(String code, String msg) {
        return ObjectResponse.failed(code, msg);
    }

    public static boolean isSuccess(ObjectResponse<?> response) {
        return response != null && CodeConstantsEnum.SUCCESS.getCode().equals(response.getCode());
    }

    /** The response {code, msg} as a JSON string. */
    public static String setResponse(String code, String msg) {
        return setResponse(code, msg, null);
    }

    public static String setResponse(String code, String msg, Object data) {
        return JsonTools.toString(new ObjectResponse<>(code, msg, data));
    }

    /** Parses a JSON response body; null when it is not one. */
    @SuppressWarnings("rawtypes")
    public static ObjectResponse getObjectResponse(String json) {
        try {
            return DataChangeTools.gson2bean(json, ObjectResponse.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
