// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.exception;

import lombok.Getter;

@Getter
public class ResponseBodyException extends RuntimeException {
    private final String errCode;

    public ResponseBodyException(String errCode, String msg) {
        super(msg);
        this.errCode = errCode;
    }
}
