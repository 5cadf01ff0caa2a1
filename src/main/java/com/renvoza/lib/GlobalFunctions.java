/*
 * Hex formatting of byte arrays, plus an earlier-of-two-dates helper that tolerates null.
 */
package com.renvoza.lib;

import java.util.Date;

/**
 * Small helpers shared by the library.
 */
public class GlobalFunctions {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Bytes as uppercase hex, two characters per byte, e.g. {0x0a, (byte) 0xff} gives "0AFF".
     */
    public static String getHexString(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift is needed because bytes are signed: (byte) 0xFF >> 4 is -1,
            // and & 0x0F turns it into 15, which is 'F'.
            out[2 * i] = HEX[(bytes[i] >> 4) & 0x0F];
            out[2 * i + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }

    /**
     * The earlier of two dates. A null date is ignored; both null gives null.
     */
    public static Date min(Date a, Date b) {
        if (a == null)
            return b;
        if (b == null)
            return a;
        // When the two dates are equal, b is returned.
        return a.before(b) ? a : b;
    }
}
