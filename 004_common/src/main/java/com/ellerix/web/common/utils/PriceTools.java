/*
 * Converts a yuan amount given as a string into a cent amount string.
 */
package com.ellerix.web.common.utils;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class PriceTools {

    public static String yuanToCent(String price) {
        if(StringUtils.isBlank(price)) {
            return "0";
        }else {
            try {
                // For "12.34" this gives "1234"; setScale(0) has no rounding mode, so more than
                // two decimals, such as "1.005", throws ArithmeticException.
                return new BigDecimal(price).multiply(new BigDecimal(100)).setScale(0).toString();
            }catch (NumberFormatException e) {
                // Non-numeric input falls back to removing dots, so "abc" comes back unchanged.
                return price.replace(".","");
            }
        }
    }

}
