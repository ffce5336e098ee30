// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

/** Unique numbers: the time to the millisecond, a per-process sequence and random digits. */
public class CodeTools {
    private static final AtomicInteger SEQ = new AtomicInteger();

    public static String GenerateTradeNo() {
        return next();
    }

    public static String GenerateDiscountNo() {
        return next();
    }

    public static String GenerateOrderNum() {
        return next();
    }

    private static String next() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date())
                + String.format("%03d%03d", SEQ.getAndIncrement() % 1000, ThreadLocalRandom.current().nextInt(1000));
    }
}
