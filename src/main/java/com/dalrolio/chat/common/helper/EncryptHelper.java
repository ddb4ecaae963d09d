/*
 * Computes MD5 digests of a string or of a file's bytes as lowercase hex. A null or unreadable
 * input and any exception all give null.
 */
package com.dalrolio.chat.common.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class EncryptHelper {

    /**
     * 字符串的 md5（小写十六进制），null 或出错时返回 null
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // The text is hashed as UTF-8 bytes, so the same string gives the same digest on any
            // device.
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 文件内容的 md5，文件不可读时返回 null
     */
    public static String calculateMD5(File file) {
        // Missing files and directories both give null before any read.
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the file, which stops the loop; each chunk feeds the
            // digest in order.
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // b & 0xff turns the signed byte into 0 to 255, so -1 becomes "ff"; a 16-byte MD5
            // gives 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
