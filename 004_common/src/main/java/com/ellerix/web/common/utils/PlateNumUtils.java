/*
 * Generates temporary plate numbers from a Redis-backed counter shared by every process using the
 * same Redis, prefixing a zero-padded sequence with "临A".
 */
package com.ellerix.web.common.utils;

import java.util.concurrent.TimeUnit;

import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.support.atomic.RedisAtomicInteger;

public class PlateNumUtils {
    /**
     * Looked up once when the class loads, so the Spring context must already hold a bean named
     * redisTemplate.
     */
    private static RedisTemplate redisTemplate = (RedisTemplate) SpringContextUtils.getBean("redisTemplate");
    
    public static  String genPlateNum() {
        Integer noPlateNum = incr("no_plate_num", Long.MAX_VALUE);
        StringBuilder sb = new StringBuilder();
        sb.append(noPlateNum);
        // Pads to at least five digits: 42 becomes "临A00042", while 123456 stays six digits as
        // "临A123456".
        while(sb.length()<5) {
            sb.insert(0,"0");
        }
        sb.insert(0,"临A");
        return sb.toString();
    }

    private static Integer incr(String key, long liveTime){
        RedisAtomicInteger noplateNum = new RedisAtomicInteger(key,redisTemplate.getConnectionFactory());
        Integer increment = noplateNum.incrementAndGet();
        // The expiry is only set once the counter passes 999998 or reads 0, and then to
        // Long.MAX_VALUE seconds.
        if ((null == increment || increment > 999998 || increment == 0) && liveTime>0){ //初始设置过期时间
            noplateNum.expire(liveTime, TimeUnit.SECONDS);//单位秒
        }
        return increment;
    }
}
