// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

public class ToolsUtil {
    /** True when the value is null or its text is blank. */
    public static boolean isNull(Object o) {
        return o == null || o.toString().trim().isEmpty();
    }

    public static boolean isNotNull(Object o) {
        return !isNull(o);
    }

    /** The number in the text, 0 when it is null or blank. */
    public static double parseDouble(Object o) {
        return isNull(o) ? 0 : Double.parseDouble(o.toString().trim());
    }

    public static float parseFloat(Object o) {
        return isNull(o) ? 0 : Float.parseFloat(o.toString().trim());
    }
}
