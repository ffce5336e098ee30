// Stands in for the maker's older utility library (common): base exception carrying a code and message arguments.
package com.ellerix.common.exception.base;

import lombok.Getter;

@Getter
public class BaseException extends RuntimeException {
    private final String code;
    private final Object[] args;

    public BaseException(String code, Object... args) {
        super(code);
        this.code = code;
        this.args = args;
    }
}
