// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

import java.security.SecureRandom;

public class UUIDTools {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random string of the given number of digits. */
    public static String getNonce_str(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
