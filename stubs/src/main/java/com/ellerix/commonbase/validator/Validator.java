// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase.validator;

import com.ellerix.commonbase.annotation.NotNull;

import java.lang.reflect.Field;

public class Validator {
    /** True when obj is set and every @NotNull field declared by its class is set (a CharSequence also non-empty). */
    public static boolean validate(Object obj) {
        if (obj == null) {
            return false;
        }
        try {
            for (Field f : obj.getClass().getDeclaredFields()) {
                if (f.isAnnotationPresent(NotNull.class)) {
                    f.setAccessible(true);
                    Object v = f.get(obj);
                    if (v == null || (v instanceof CharSequence && ((CharSequence) v).length() == 0)) {
                        return false;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }
}
