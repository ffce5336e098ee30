// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.util;

public class StringUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
