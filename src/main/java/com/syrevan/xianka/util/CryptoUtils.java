/*
 * Static helpers for Base64 and hex conversion, MD5 digests and AES-CBC with zero padding. The hex
 * pair, aesEncryptHex and aesDecryptHex, wrap the byte-level AES methods and turn any failure into
 * an empty string, while the byte-level methods print and return null.
 */
package com.syrevan.xianka.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    public static String base64Encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String string) {
        return Base64.decode(string, Base64.NO_WRAP);
    }

    /**
     * If the platform lacks the algorithm, an empty array comes back instead of an exception, so
     * md5Bytes and md5Hex then yield an empty result.
     */
    private static byte[] digest(byte[] data, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    public static String AES_TRANSFORMATION = "AES/ECB/NoPadding";
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Each byte becomes two uppercase digits, high nibble first; the shift plus the 0xF mask
     * discards sign extension, so (byte) 0xA5 gives "A5", not a negative index.
     */
    public static String toHex(byte[] bytes) {
        char[] chars = new char[bytes.length << 1];
        int charIndex = 0;
        for (int i = 0; i < bytes.length; i++) {
            chars[charIndex++] = HEX_DIGITS[(bytes[i] >>> 4) & 0xF];
            chars[charIndex++] = HEX_DIGITS[bytes[i] & 0xF];
        }
        return new String(chars);
    }

    /**
     * Odd length or any non-hex character throws IllegalArgumentException. The input is
     * upper-cased first so lowercase digits also parse: "1f" gives {0x1F}.
     */
    public static byte[] fromHex(String hexString) {
        int length = hexString.length();
        if ((length % 2) != 0) {
            throw new IllegalArgumentException("长度不是偶数");
        }

        char[] hex = hexString.toUpperCase().toCharArray();
        byte[] bytes = new byte[length >>> 1];

        for (int i = 0; i < length; i += 2) {
            bytes[i >> 1] = (byte) ((hexCharToInt(hex[i]) << 4) | (hexCharToInt(hex[i + 1])));
        }

        return bytes;
    }

    private static int hexCharToInt(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }

        if (c >= 'A' && c <= 'F') {
            return c - 'A' + 0x0A;
        }

        throw new IllegalArgumentException();
    }

    public static String md5Hex(String string) {
        // getBytes() uses the platform default charset, so the digest of non-ASCII text depends on
        // it.
        return md5Hex(string.getBytes());
    }

    public static String md5Hex(byte[] data) {
        return toHex(md5Bytes(data));
    }


    public static byte[] md5Bytes(byte[] data) {
        return digest(data, "MD5");
    }

    /**
     * UTF-8 编码后 AES/CBC 加密并转为十六进制
     */
    public static String aesEncryptHex(String string, String secret) {
        try {
            // A secret of 16 chars or more is cut to its first 16 for the IV, while the full
            // secret is the key. A failed encrypt returns null, which makes toHex throw; that is
            // caught and becomes "".
            String encryptKey = secret;
            if (encryptKey.length() > 15) {
                encryptKey = encryptKey.substring(0, 16);
            }
            return toHex(aesEncryptBytes(string.getBytes("utf-8"), secret, encryptKey));
        } catch (Exception e) {
            return "";
        }
    }


    public static byte[] aesEncryptBytes(byte[] data, String secret, String iv) {//加密
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // Zero padding: the length rounds up to the next block multiple, so 20 bytes with a
            // 16-byte block become 32. A length already on a multiple, including 0, gets no extra
            // block.
            int blockSize = cipher.getBlockSize();
            //用0去填充
            int plaintextLength = data.length;
            if (plaintextLength % blockSize != 0) {
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }
            // New arrays start zero-filled, so every byte past data.length is padding.
            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(data, 0, plaintext, 0, data.length);

            // Lengths are not checked here. A key that is not 16, 24 or 32 bytes, or an IV that is
            // not 16 bytes, makes init throw, and the method returns null.
            SecretKeySpec keyspec = new SecretKeySpec(secret.getBytes(), "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes());

            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(plaintext);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Any failure is rethrown unchecked, unlike digest, which returns an empty array.
     */
    public static String md5Base64(byte[] data) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return Encoder.encode(md.digest(data));
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    public static String aesDecrypt(String encryptHex, String secret, String iv) throws Exception {//解密
        try {
            byte[] encrypted = fromHex(encryptHex);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // Only the first 32 bytes of the secret form the key, and only the first 16 of the iv
            // form the IV. Shorter input throws inside the try, so null is returned.
            SecretKeySpec keyspec = new SecretKeySpec(secret.getBytes(), 0, 32, "AES");
            IvParameterSpec ivspec = new IvParameterSpec(iv.getBytes(), 0, 16);
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] original = cipher.doFinal(encrypted);
            int end = original.length;
            // Trailing zero bytes are cut to undo the zero padding. This also drops any zeros that
            // ended the original plaintext.
            while (end > 0 && original[end - 1] == 0) {
                end--;
            }
            return new String(original, 0, end);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String aesDecryptHex(String string, String secret) {
        try {
            // The key is the secret written twice, so a 16-char secret gives 32 bytes. The IV is
            // the secret's first 16 chars. A null from aesDecrypt passes straight through; only a
            // thrown exception, such as a null secret, gives "".
            String decodeKey = secret;
            if (decodeKey.length() > 15) {
                decodeKey = decodeKey.substring(0, 16);
            }
            return aesDecrypt(string, secret + secret, decodeKey);
        } catch (Exception e) {
            return "";
        }
    }

}
