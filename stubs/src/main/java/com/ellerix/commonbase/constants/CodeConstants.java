// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.constants;

public class CodeConstants {
    /** Description of a response code, null when the code is unknown. */
    public static String getName(String code) {
        for (CodeConstantsEnum e : CodeConstantsEnum.values()) {
            if (e.getCode().equals(code)) {
                return e.getDesc();
            }
        }
        return null;
    }
}
