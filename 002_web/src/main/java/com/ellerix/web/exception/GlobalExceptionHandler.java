/*
 * Turns exceptions escaping any controller into an ObjectResponse body instead of an error page,
 * via Spring's @RestControllerAdvice. Each handler logs one pipe-separated line, usually the
 * request URI, the client address from HttpTools.getIpAddr and one detail, and then picks a
 * response code. Spring calls the handler whose declared exception type is closest to the thrown
 * one, so the Exception handler at the end only receives what no other handler matches. The
 * validation handlers pass their joined constraint messages to the client, and most of the other
 * handlers send a fixed code or fixed text rather than the exception message.
 */
package com.ellerix.web.exception;

import com.fasterxml.jackson.databind.exc.MismatchedInputException;
import com.ellerix.commonbase.constants.CodeConstantsEnum;
import com.ellerix.commonbase.domain.response.ObjectResponse;
import com.ellerix.commonbase.exception.ResponseBodyException;
import com.ellerix.common.exception.base.BaseException;
import com.ellerix.commonbase.HttpTools;

import java.nio.file.AccessDeniedException;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.text.ParseException;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.support.DefaultMessageSourceResolvable;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.validation.BindException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MethodArgumentNotValidException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

@RestControllerAdvice
public class GlobalExceptionHandler {
    
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);

    /**
     * Raised when no handler method accepts the request's Content-Type; only that type is logged,
     * and the client gets the bare ERROR_403 code.
     */
    @ExceptionHandler(HttpMediaTypeNotSupportedException.class)
    public ObjectResponse<Void> httpMediaTypeNotSupportedException(HttpServletRequest request, HttpMediaTypeNotSupportedException e) {
        log.warn("不支持的请求内容|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), e.getContentType());
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_403);
    }
    
    /**
     * The offending HTTP method is logged; the reply reuses only the numeric part of ERROR_403 and
     * pairs it with a fixed message.
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public ObjectResponse<Void> httpRequestMethodNotSupportedException(HttpServletRequest request,
                                                                       HttpRequestMethodNotSupportedException e) {
        log.warn("不支持的HTTP请求方式|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), e.getMethod());
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_403.getCode(), "不支持的HTTP请求方式");
    }

    /**
     * Only the missing parameter's name is logged; the response carries the plain ERROR_400 code
     * with no hint of which parameter was missing.
     */
    @ExceptionHandler(value = MissingServletRequestParameterException.class)
    public ObjectResponse<String> handleMissingServletRequestParameterException(HttpServletRequest request,
                                                                                MissingServletRequestParameterException e) {
        log.warn("缺少请求参数|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), e.getParameterName());
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_400);
    }

    @ExceptionHandler(value = MethodArgumentTypeMismatchException.class)
    public ObjectResponse<Void> methodArgumentTypeMismatchException(HttpServletRequest request,
                                                                    MethodArgumentTypeMismatchException e) {
        // Logs the parameter name, its declared type and the type Spring tried to convert to, e.g.
        // ?id=abc against a Long parameter logs id, class java.lang.Long, class java.lang.Long.
        log.warn("请求参数类型有误|{}|{}|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), e.getParameter().getParameterName(), e.getParameter().getParameterType(), e.getRequiredType());
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_400);
    }

    @ExceptionHandler(value = MethodArgumentNotValidException.class)
    public ObjectResponse<Void> methodArgumentNotValidException(HttpServletRequest request, MethodArgumentNotValidException e) {
        // Joins the default message of every field and object error with commas, e.g. "must not be
        // null,size must be between 1 and 10"; an error without a default message adds the text
        // null to the join.
        String message = e.getBindingResult().getAllErrors().stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .collect(Collectors.joining(","));
        log.warn("参数校验未通过|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), message);
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), message);
    }
    
    /**
     * Covers validation or conversion failures when request parameters are bound onto an object;
     * the join and the response are the same as for the request-body case.
     */
    @ExceptionHandler(value = BindException.class)
    public ObjectResponse<Void> bindException(HttpServletRequest request, BindException e) {
        String message = e.getAllErrors().stream()
                .map(DefaultMessageSourceResolvable::getDefaultMessage)
                .collect(Collectors.joining(","));
        log.warn("参数校验未通过|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), message);
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), message);
    }

    /**
     * Raised by method-level validation, such as constraints on single parameters; the messages
     * come from each ConstraintViolation, in the iteration order of the violation set.
     */
    @ExceptionHandler(value = ConstraintViolationException.class)
    public ObjectResponse<String> constraintViolationException(HttpServletRequest request, ConstraintViolationException e) {
        String message = e.getConstraintViolations().stream()
                .map(ConstraintViolation::getMessage)
                .collect(Collectors.joining(","));
        log.warn("参数校验未通过|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), message);
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), message);
    }

    /**
     * Jackson's error when the JSON body cannot be mapped to the target type; its message is
     * logged, but the client only receives fixed text.
     */
    @ExceptionHandler(value = MismatchedInputException.class)
    public ObjectResponse<Void> mismatchedInputException(HttpServletRequest request, MismatchedInputException e) {
        log.warn("请求内容丢失|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), e.getMessage());
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "请求内容无效");
    }

    @ExceptionHandler(value = HttpMessageNotReadableException.class)
    public ObjectResponse<String> httpMessageNotReadableException(HttpServletRequest request, HttpMessageNotReadableException e) {
        // Keeps only the text before the first colon for the log, e.g. "JSON parse error:
        // Unexpected character..." is logged as "JSON parse error"; a blank message, or one whose
        // colon is absent or at index 0, is logged whole.
        String message = e.getMessage();
        if (StringUtils.isNotBlank(message)) {
            int index = message.indexOf(":");
            if (index > 0) {
                message = message.substring(0, index);
            }
        }
        log.warn("请求内容不全|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), message);
        // The client never sees the parser detail, only the fixed text.
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_400.getCode(), "请求内容不全");
    }

    /**
     * Checked java.text parse failures escaping a handler, such as from a SimpleDateFormat.parse
     * call; logged with their message and answered with plain ERROR_400.
     */
    @ExceptionHandler(value = ParseException.class)
    public ObjectResponse<String> handleParseException(HttpServletRequest request, ParseException e) {
        log.warn("参数转换失败|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), e.getMessage());
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_400);
    }

    /**
     * This is java.nio.file.AccessDeniedException, the file-system exception type, so only that
     * type reaches this handler; it is answered with ERROR_401.
     */
    @ExceptionHandler(value = AccessDeniedException.class)
    public ObjectResponse<Void> accessDeniedException(HttpServletRequest request, AccessDeniedException e) {
        log.warn("请求无权访问|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), e.getMessage());
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_401);
    }

    /**
     * Carries its own error code and message, and both are passed straight to the client, so
     * whatever text the throwing code puts in the exception becomes the visible response message.
     */
    @ExceptionHandler(value = ResponseBodyException.class)
    public ObjectResponse<Void> responseBodyException(HttpServletRequest request, ResponseBodyException e) {
        log.warn("业务处理异常|{}|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), e.getErrCode(), e.getMessage());
        return ObjectResponse.failed(e.getErrCode(), e.getMessage());
    }

    /**
     * The only handler without the request parameter, so its log line has no URI or client
     * address; the exception's code and args are handed to ObjectResponse.failed in place of a
     * message.
     */
    @ExceptionHandler(value = BaseException.class)
    public ObjectResponse<Object> baseException(BaseException e) {
        log.warn("base异常|{}|{}|{}", e.getMessage(), e.getCode(), e.getArgs());
        return ObjectResponse.failed(e.getCode(), e.getArgs());
    }

    @ExceptionHandler(value = SQLIntegrityConstraintViolationException.class)
    public ObjectResponse<Void> sqlIntegrityConstraintViolationException(HttpServletRequest request, SQLException e) {
        log.error("SQL执行异常|{}|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), e.getErrorCode(), e);
        // No SQL detail reaches the client; it only gets ERROR_405.
        return ObjectResponse.failed(CodeConstantsEnum.ERROR_405);
    }

    /**
     * Fallback for any exception that no closer handler above matches; it is logged at error level
     * with its stack trace, since e is the argument after the two placeholders, and the client
     * gets the generic ERROR code.
     */
    @ExceptionHandler(value = Exception.class)
    public ObjectResponse<Void> exception(HttpServletRequest request, Exception e) {
        log.error("请求处理异常|{}|{}", request.getRequestURI(), HttpTools.getIpAddr(request), e);
        return ObjectResponse.failed(CodeConstantsEnum.ERROR);
    }
}
