/*
 * Contract exposing an error's sub-code and sub-message.
 */
package com.ellerix.web.message;

public interface ServiceError {
    public abstract String getSub_code();

    public abstract String getSub_msg();
}
