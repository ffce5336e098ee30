/*
 * Times each method annotated with TimeoutWarning and writes a warn-level log when the call takes
 * longer than its threshold. process() records the start time, runs the target and, in a finally
 * block, passes the elapsed milliseconds to loggingWarn(). Because of the finally block, slow
 * calls are logged even when they throw. loggingWarn() takes the threshold and log text from the
 * method's annotation and starts from the annotation's constants when none is found.
 */
package com.ellerix.web.aop;

import com.ellerix.common.constants.LogWarnTypeEnum;
import com.ellerix.web.aop.anno.TimeoutWarning;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class TimeoutWarningAop {

    private static final Logger log = LoggerFactory.getLogger(TimeoutWarningAop.class);


    @Pointcut("@annotation(com.ellerix.web.aop.anno.TimeoutWarning)")
    public void pointcut() {
    }

    @Around("pointcut()")
    public Object process(final ProceedingJoinPoint joinPoint) throws Throwable {

        final long startTime = System.currentTimeMillis();
        try {
            // The original arguments are passed through unchanged, and the target's result or
            // exception reaches the caller as is.
            return joinPoint.proceed(joinPoint.getArgs());
        } finally {
            // Example: with the default 5000 ms threshold, a call that takes 5200 ms is logged,
            // and one that takes 5000 ms is not, because the comparison is strict.
            loggingWarn(joinPoint, System.currentTimeMillis() - startTime);
        }
    }

    private void loggingWarn(ProceedingJoinPoint joinPoint, long elapsedTime) {
        try {
            long timeout = TimeoutWarning.DEFAULT_TIMEOUT;
            LogWarnTypeEnum warnType = TimeoutWarning.DEFAULT_WARN_TYPE;
            String message = null;
            String content = null;
            Object[] contentArgs = null;

            final Signature signature = joinPoint.getSignature();
            if (signature instanceof MethodSignature) {
                MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
                TimeoutWarning annotation = methodSignature.getMethod().getAnnotation(TimeoutWarning.class);
                if (annotation != null) {
                    timeout = annotation.timeout();
                    warnType = annotation.warnType();
                    message = annotation.message();
                    content = annotation.content();
                    contentArgs = annotation.contentArgs();
                }
            }

            // 超时日志收集
            if (elapsedTime > timeout) {
                // Without custom content, a default template is filled with the warn type, the
                // message and the elapsed milliseconds.
                if (StringUtils.isBlank(content)) {
                    content = "[监控埋点] alarmType[{}] {}: {}";
                    contentArgs = new Object[]{warnType, message, elapsedTime};
                }
                // Custom content takes the annotation's fixed contentArgs strings as its
                // placeholder values, not any runtime values.
                log.warn(content, contentArgs);
            }
        } catch (Exception e) {
            // A failure while logging is caught here, so it does not replace the target's result
            // or exception.
            log.error("超时监控埋点日志输出失败: {}", e.getMessage(), e);
        }

    }
}
