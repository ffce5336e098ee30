/*
 * Adds to Spring MVC's HandlerMethodArgumentResolver a setter through which implementations are
 * handed a RequestMappingHandlerAdapter.
 */
package com.ellerix.web.param;

import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

public interface IceHandlerMethodArgumentResolver extends HandlerMethodArgumentResolver {

    void setRequestMappingHandlerAdapter(RequestMappingHandlerAdapter requestMappingHandlerAdapter);
}
