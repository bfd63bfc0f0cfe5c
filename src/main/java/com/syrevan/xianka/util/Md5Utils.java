/*
 * Computes MD5 over a string's UTF-8 bytes or over raw bytes and passes the digest to
 * Encoder.encode for its text form.
 */
package com.syrevan.xianka.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * Md5工具类
 */
public class Md5Utils {

    /**
     * 对 UTF-8 的字符串进行 MD5 编码。
     */
    public static String md5String(String string) {
        // Null, empty or whitespace-only strings give null rather than a digest.
        if (string == null || string.trim().length() < 1) {
            return null;
        }
        try {
            return md5Hex(string.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 对一段二进制数据进行 MD5 编码
     */
    public static String md5Hex(byte[] data) {
        try {
            // Any failure, including a missing MD5 provider, is rethrown unchecked.
            MessageDigest md = MessageDigest.getInstance("MD5");
            return Encoder.encode(md.digest(data));
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

}
