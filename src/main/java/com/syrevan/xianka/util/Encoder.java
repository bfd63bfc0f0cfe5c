/*
 * Takes each byte's high four bits, then its low four bits, as one hex digit each, so 0x3F gives
 * "3f" and n bytes give 2n characters.
 */
package com.syrevan.xianka.util;

/**
 * Bytes as lower-case hex.
 */
public class Encoder {

    public static String encode(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
