// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Base64Tools {
    public static String decode(String s) {
        return new String(Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
    }
}
