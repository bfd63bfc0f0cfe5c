/*
 * Builds the request signature. Parameters are sorted by key and concatenated as each key followed
 * by its value, the secret key is appended, and the UTF-8 bytes are passed to
 * CryptoUtils.md5Base64.
 */
package com.syrevan.xianka.util.moderation;

import com.syrevan.xianka.util.CryptoUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Map;

public class SignUtil {

    public static String sign(String secretKey, Map<String, String> params) throws UnsupportedEncodingException {
        String[] keys = params.keySet().toArray(new String[0]);
        // Sorting makes the result independent of the map's iteration order. For example, {b=2,
        // a=1} with secret k gives the string a1b2k.
        Arrays.sort(keys);

        StringBuffer sb = new StringBuffer();
        for (String key : keys) {
            // A null value contributes only its key.
            sb.append(key).append(params.get(key) == null ? "" : params.get(key));
        }
        sb.append(secretKey);
        return CryptoUtils.md5Base64(sb.toString().getBytes("UTF-8"));
    }
}
