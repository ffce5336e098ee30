// Stands in for the maker's utility library (commonbase).
package com.ellerix.commonbase;

import java.io.IOException;
import java.io.InputStream;

public class FileTools {
    public static byte[] readInputStream(InputStream in) throws IOException {
        try (InputStream is = in) {
            return is.readAllBytes();
        }
    }
}
