/*
 * Servlet filter that writes one log line for each request and one for its response, except for
 * URIs matching a configured Ant-style ignore pattern, which pass through untouched. The request
 * body is read from HttpServletRequestDecorator's cache, and the response is wrapped in
 * HttpServletResponseDecorator, whose getContentAsByteArray is read in the finally block after the
 * rest of the chain has run. Logged bodies are cut to truncLength bytes plus a marker, and
 * multipart uploads are logged as field name, file name and size. Both settings come from
 * ice.web.filter.logging-http properties.
 */
package com.ellerix.web.filter;

import com.alibaba.fastjson.JSON;
import com.ellerix.common.utils.HttpTools;
import com.ellerix.web.wrapper.HttpServletRequestDecorator;
import com.ellerix.web.wrapper.HttpServletResponseDecorator;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.util.AntPathMatcher;

public class LoggingHttpFilter implements Filter {

    private static final Logger log = LoggerFactory.getLogger(LoggingHttpFilter.class);

    /**
     * Number of body bytes kept per log line before the truncation marker; 2048 when the property
     * is unset.
     */
    @Value("${ice.web.filter.logging-http.trunc-length:2048}")
    private int truncLength;
    /**
     * Comma-separated Ant patterns from one property; an empty property still yields a one-element
     * array holding an empty string, because splitting an empty string returns that string whole.
     */
    @Value("#{'${ice.web.filter.logging-http.ignore-path:}'.split(',')}")
    private String[] ignorePaths;

    /**
     * Captures the quoted filename value of a Content-Disposition header, e.g. a.png from
     * form-data; name="f"; filename="a.png"; the value may not contain quotes or line-breaking
     * whitespace.
     */
    private static final Pattern PATTERN_FORM_FILE_NAME = Pattern.compile("filename=\"([^\\f\\n\\r\\t\\v\"]+)\"");
    /**
     * Marker appended after truncation: a space and six dots, 7 bytes in UTF-8.
     */
    private static final byte[] SUFFIX_TRUNC = " ......".getBytes(StandardCharsets.UTF_8);
    private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        // 提前忽略
        if (request instanceof HttpServletRequest) {
            HttpServletRequest httpServletRequest = (HttpServletRequest) request;
            // Ignored URIs go on down the chain with the original, unwrapped request and response,
            // so neither log line is written for them.
            if (ignorePaths != null && ignorePaths.length > 0) {
                for (int i = 0; i < ignorePaths.length; i++) {
                    String ignorePath = ignorePaths[i];
                    if (PATH_MATCHER.match(ignorePath, httpServletRequest.getRequestURI())) {
                        chain.doFilter(request, response);
                        return;
                    }
                }
            }
        }

        // Declared before the try so that the catch and finally blocks can still report the URI
        // and elapsed time; they stay empty strings when the request is not HTTP or when a step
        // fails before they are set.
        long begin = System.currentTimeMillis();
        String requestURI = "";
        String requestAddr = "";
        // Marks whether control has reached the rest of the chain, which decides in the catch
        // block whether an exception belongs to request processing or to logging.
        boolean chained = false;
        try {

            //请求日志记录器初始化
            HttpServletRequestDecorator requestWrapper = null;
            // A request already wrapped by an earlier pass is reused rather than wrapped twice; a
            // non-HTTP request leaves requestWrapper null and skips the request log.
            if (request instanceof HttpServletRequestDecorator) {
                requestWrapper = (HttpServletRequestDecorator) request;
            } else if (request instanceof HttpServletRequest) {
                requestWrapper = new HttpServletRequestDecorator((HttpServletRequest) request);
                // The wrapper replaces the request variable, so the chain below receives it and
                // not the original.
                request = requestWrapper;
            }

            //请求日志记录
            if (requestWrapper != null) {
                requestURI = requestWrapper.getRequestURI();
                requestAddr = HttpTools.getIpAddr((HttpServletRequest) request);

                // The body comes from the wrapper's cache and is cut before decoding; a blank
                // request encoding falls back to UTF-8.
                byte[] requestBytes = truncBytes(requestWrapper.getCacheBody());
                String requestBody = new String(requestBytes, StringUtils.isBlank(requestWrapper.getCharacterEncoding()) ? StandardCharsets.UTF_8 : Charset.forName(requestWrapper.getCharacterEncoding()));

                // Pipe-separated fields: URI, client address, method, dispatcher type, content
                // type, parameter summary and part summary, then the body; empty summaries leave
                // adjacent pipes.
                String content = requestURI +
                        "|" + requestAddr +
                        "|" + requestWrapper.getMethod() +
                        "|" + requestWrapper.getDispatcherType() +
                        "|" + requestWrapper.getContentType() +
                        "|" + buildParameterLog(requestWrapper) +
                        "|" + buildPartLog(requestWrapper);
                log.info(content + "|" + requestBody);
            }

            //响应日志记录器初始化
            if (response instanceof HttpServletResponse && !(response instanceof HttpServletResponseDecorator)) {
                response = new HttpServletResponseDecorator((HttpServletResponse) response);
            }

            //责任链继续
            chained = true;
            chain.doFilter(request, response);

        } catch (Exception e) {
            log.error("日志记录器出错|{}|{}|{}ms", requestURI, System.currentTimeMillis() - begin, e);
            // 请求处理的异常交还容器；日志记录出错时请求照常处理
            if (chained) {
                throw e;
            }
            chain.doFilter(request, response);
        } finally {

            //响应日志
            if (response instanceof HttpServletResponseDecorator) {
                HttpServletResponseDecorator responseWrapper = (HttpServletResponseDecorator) response;

                String disposition = responseWrapper.getHeader("Content-Disposition");

                String responseBody = null;
                // A download whose header starts exactly with attachment;filename= is logged by
                // name only, e.g. attachment;filename=report.xlsx logs FILE:report.xlsx; a header
                // with a space after the semicolon does not match, and its bytes are logged
                // instead.
                if (StringUtils.startsWith(disposition, "attachment;filename=")) {
                    disposition = disposition.replaceFirst("attachment;filename=", "");
                    responseBody = "FILE:" + disposition;
                } else {
                    byte[] responseBytes = truncBytes(responseWrapper.getContentAsByteArray());
                    // Response bytes are decoded as UTF-8 whatever the response charset is.
                    responseBody = new String(responseBytes, StandardCharsets.UTF_8);
                }
                log.info("{}|{}|{}|{}ms", requestURI, responseWrapper.getContentType(), responseBody, System.currentTimeMillis() - begin);
            }
        }
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        log.info("LoggingFilter 初始化");
        log.info("设定日志字符串最大输出长度为: {}", truncLength);
        log.info("设定忽略日志记录路径: {}", Arrays.toString(ignorePaths));
    }

    @Override
    public void destroy() {
        log.info("LoggingFilter 销毁");
    }

    private String buildQueryLog(HttpServletRequest request) {
        if (request.getParameterMap() != null && !request.getParameterMap().isEmpty()) {
            return "[query:" + request.getQueryString() + "]";
        }
        return "";
    }

    /**
     * Serializes the whole parameter map, whose values are string arrays, with fastjson, e.g.
     * ?id=1 gives [parameter:{"id":["1"]}]; a request without parameters gives an empty string.
     */
    private String buildParameterLog(HttpServletRequest request) {
        if (request.getParameterMap() != null && !request.getParameterMap().isEmpty()) {
            return "[parameter:" + JSON.toJSONString(request.getParameterMap()) + "]";
        }
        return "";
    }

    private String buildPartLog(HttpServletRequest request) throws IOException, ServletException {
        String contentType = request.getContentType();
        // Only multipart content types are inspected, matched as substrings so that a trailing
        // boundary parameter does not matter; any other type, or a null content type, gives an
        // empty string.
        if (StringUtils.containsAny(contentType, "multipart/form-data", "multipart/mixed")) {
            if (request.getParts() != null && !request.getParts().isEmpty()) {
                Collection<Part> parts = request.getParts();
                // Each file part becomes name=filename:size in bytes, e.g. avatar=a.png:1024;
                // plain fields have no filename, map to null and are filtered out, so a form
                // without files logs [part:[]].
                List<String> partList = parts.stream().map(part -> {
                    String disposition = part.getHeader("Content-Disposition");
                    Matcher matcher = PATTERN_FORM_FILE_NAME.matcher(disposition);
                    if (matcher.find()) {
                        String fileName = matcher.group(1);
                        return part.getName() + "=" + fileName + ":" + part.getSize();
                    }
                    return null;
                }).filter(Objects::nonNull).collect(Collectors.toList());
                return "[part:" + JSON.toJSONString(partList) + "]";
            }
        }
        return "";
    }

    private byte[] truncBytes(byte[] source) {
        // Cuts only when the source exceeds truncLength plus the marker length; with 2048 and the
        // 7-byte marker, a 2055-byte body is kept whole, while a 3000-byte body becomes its first
        // 2048 bytes plus the marker, 2055 bytes in all.
        int maxLength = truncLength + SUFFIX_TRUNC.length;
        if (source.length > maxLength) {
            byte[] truncated = new byte[maxLength];
            System.arraycopy(source, 0, truncated, 0, truncLength);
            System.arraycopy(SUFFIX_TRUNC, 0, truncated, truncLength, SUFFIX_TRUNC.length);
            return truncated;
        }
        return source;
    }
}
