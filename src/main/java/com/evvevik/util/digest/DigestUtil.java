/*
 * Hashes text with MD5 and renders the 16-byte result as 32 lower-case hex digits.
 */
package com.evvevik.util.digest;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Message digests of text.
 */
public final class DigestUtil {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes of the text.
     */
    public static String digest(String text) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this path is rethrown unchecked
            // rather than handled.
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // High nibble first: byte 0xA3 gives 'a' then '3'; the mask after the shift drops the
            // sign bits of negative bytes.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
