// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MoneyTool {
    /** "12.34" (yuan) to "1234" (fen). */
    public static String fromYuanToFen(String yuan) {
        return new BigDecimal(yuan).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }
}
