/*
 * Static helpers for hashing text and reading the clock.
 */
package com.lenovo.game.advertise;

import org.apache.commons.codec.digest.DigestUtils;

public class ToolApi {

    /**
     * Lower-case hex MD5 of the text's UTF-8 bytes.
     */
    public static String md5UTF8(String text) {
        return DigestUtils.md5Hex(text);
    }

    /**
     * The current time in UTC milliseconds, the clock the ads' start and end times are given in.
     */
    public static long getUTCCurrentMillis() {
        // The epoch count is the same in every time zone, so no conversion is needed.
        return System.currentTimeMillis();
    }
}
