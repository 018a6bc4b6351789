/*
 * Static hashing helpers: md5 returns the 16-byte digest and hexlify renders bytes as hex, so
 * hexlify(md5(x)) gives a 32-character string.
 */
package com.netease.ntunisdk.core.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SecurityUtils {

    private SecurityUtils() {
    }

    public static byte[] md5(byte[] input) {
        try {
            return MessageDigest.getInstance("MD5").digest(input);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lower-case hex, two characters a byte.
     */
    public static String hexlify(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 15 after the shift drops the sign extension, so byte -1 gives "ff"
            // rather than a negative digit.
            builder.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return builder.toString();
    }
}
