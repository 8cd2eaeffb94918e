/*
 * Both public methods pass an algorithm name to digest. It hashes the UTF-8 bytes of the value and
 * writes each hash byte as two lowercase hex digits, so MD5 gives 32 characters and SHA-256 gives
 * 64.
 */
package com.melvolin.fintech.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests (lowercase) of UTF-8 strings.
 */
public class DigestUtil {

    public static String generateMD5(String value) {
        return digest("MD5", value);
    }

    public static String generateSHA256(String value) {
        return digest("SHA-256", value);
    }

    private static String digest(String algorithm, String value) {
        try {
            byte[] hash = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x formats a negative byte as its unsigned value, so -1 becomes "ff" and 10
                // becomes "0a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and SHA-256 are algorithms every Java platform must provide, so this is wrapped
            // as unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }
}
