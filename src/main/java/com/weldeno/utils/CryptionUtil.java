/*
 * String hashing and encoding helpers; both encode the input as UTF-8 first, so the same text
 * gives the same output on every device.
 */
package com.weldeno.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5、Base64
 */
public class CryptionUtil {

    /**
     * 32位小写MD5
     */
    public static String encodeMd5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each of the 16 digest bytes becomes two lowercase hex digits, giving 32
                // characters; masking turns a byte such as -1 into 255, printed as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    public static String enBase64(String str) {
        // NO_WRAP leaves out line breaks, so the result is a single line.
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
