package com.belvirio.tcat;

import java.io.UnsupportedEncodingException;

/**
 * String helpers for the fixed-size character fields of the .tcat file.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Decodes the bytes up to the first NUL, or the whole array when it holds none, as UTF-8.
     */
    public static String getNullTerminatedString(byte[] bytes) throws UnsupportedEncodingException {
        int length = 0;
        while (length < bytes.length && bytes[length] != 0) {
            length++;
        }
        return new String(bytes, 0, length, "UTF-8");
    }
}
