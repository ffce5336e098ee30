/*
 * Contract for turning either a failed servlet request or a code-and-message pair into an error
 * response object.
 */
package com.ellerix.web.result;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ServiceResultBuilder {
    Object buildError(HttpServletRequest request, HttpServletResponse response, Throwable throwable);

    Object buildError(String code, String message);
}
