/*
 * Turns an image file into Base64 text, decodes a file path into a Bitmap, and decodes a
 * comma-prefixed Base64 string into a Bitmap. Each method returns null when its input is empty or
 * cannot be read or decoded.
 */
package com.syrevan.xianka.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import io.rong.common.RLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片相关工具类
 */
public class ImageUtils {
    private static final Map<String, String> CACHE = new HashMap<>();

    public static String fileToBase64(String path) {
        if (TextUtils.isEmpty(path))
            return null;
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The buffer is sized by available() and filled by a single read call. DEFAULT flags
            // make the Base64 output contain line breaks.
            byte[] bytes = new byte[in.available()];
            in.read(bytes);
            base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * 从本地路径获取图片
     */
    public static Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.Options bitmapOption = new BitmapFactory.Options();

        try {
            // Only the URI's path is used, so this suits file-path URIs. decodeFile returns null
            // for a missing or undecodable file. The catch handles thrown errors, such as a null
            // uri, and logs the uri.
            bitmap = BitmapFactory.decodeFile(uri.getPath(), bitmapOption);
        } catch (Exception e) {
            RLog.e("AsyncImageView", "getBitmap Exception : " + uri);
            bitmap = null;
        }

        return bitmap;
    }
    /**
     * base64 to  bitmap
     *
     * @param data
     * @return
     */
    public static Bitmap base64ToBitmap(String data) {
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // The text after the first comma is decoded, as in "data:image/png;base64,<payload>".
            // Input with no comma throws an index error, which is caught, so null is returned.
            bitmapArray = Base64.decode(data.split(",")[1], Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,   bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }


}
