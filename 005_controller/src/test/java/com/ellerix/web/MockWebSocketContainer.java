package com.ellerix.web;

import javax.servlet.ServletContext;
import javax.websocket.server.ServerContainer;

import org.mockito.Mockito;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;
import org.springframework.web.context.ServletContextAware;
import org.springframework.web.socket.server.standard.ServletServerContainerFactoryBean;

/**
 * MockMvc tests run without a servlet container, so there is no WebSocket container for WSConfig's
 * ServletServerContainerFactoryBean: give it a mock one there (a real server, whose context comes later, has its own).
 */
@Component
class MockWebSocketContainer implements BeanPostProcessor, ServletContextAware {

    private ServletContext servletContext;

    @Override
    public void setServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) {
        if (bean instanceof ServletServerContainerFactoryBean && servletContext != null && servletContext.getAttribute(ServerContainer.class.getName()) == null) {
            servletContext.setAttribute(ServerContainer.class.getName(), Mockito.mock(ServerContainer.class));
        }
        return bean;
    }
}
