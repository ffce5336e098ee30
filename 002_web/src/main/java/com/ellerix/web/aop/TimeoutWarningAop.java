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

        // Start time is taken before proceed so the measured span covers only the advised method.
        final long startTime = System.currentTimeMillis();
        try {
            // Arguments are passed through unchanged, so the target receives exactly what the
            // caller sent.
            return joinPoint.proceed(joinPoint.getArgs());
        } finally {
            // Runs in finally, so calls that throw are still timed and can still raise a timeout
            // warning.
            loggingWarn(joinPoint, System.currentTimeMillis() - startTime);
        }
    }

    private void loggingWarn(ProceedingJoinPoint joinPoint, long elapsedTime) {
        // Any failure while building the warning is caught here, so logging never replaces the
        // method's own result or exception.
        try {
            // Fallback when no annotation can be read; mirrors TimeoutWarning.DEFAULT_TIMEOUT.
            long timeout = 5000;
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
                // A blank content falls back to the built-in template; user contentArgs are then
                // discarded for the three computed ones.
                if (StringUtils.isBlank(content)) {
                    content = "[监控埋点] alarmType[{}] {}: {}";
                    contentArgs = new Object[]{warnType, message, elapsedTime};
                }
                // With a custom content, only the annotation's contentArgs fill its placeholders;
                // elapsed time is not added.
                log.warn(content, contentArgs);
            }
        } catch (Exception e) {
            log.error("超时监控埋点日志输出失败: {}", e.getMessage(), e);
        }

    }
}
