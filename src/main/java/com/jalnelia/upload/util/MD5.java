/*
 * Computes MD5 digests of a byte array, a UTF-8 string or a file and returns them as hex text.
 * Every path gets a fresh MessageDigest from newDigest, so calls share no digest state, and all of
 * them format the result through toHex.
 */
package com.jalnelia.upload.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex text. A file that can't be read gives "".
 */
public final class MD5 {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private MD5() {
    }

    public static String md5Bin(byte[] data) {
        MessageDigest digest = newDigest();
        return toHex(digest.digest(data));
    }

    public static String md5String(String text) {
        return md5Bin(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public static String md5File(String path) {
        MessageDigest digest = newDigest();
        try (InputStream in = new FileInputStream(path)) {
            // The file is read in 64 KiB chunks, so it is never held in memory whole.
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } catch (Exception e) {
            return "";
        }
        return toHex(digest.digest());
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift removes sign extension. Byte 0xAB is -85, which shifts to
            // -6 and masks to 10, giving 'a'. Its low nibble 0xb gives 'b'.
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
