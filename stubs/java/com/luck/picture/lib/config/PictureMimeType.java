// Stand-in for PictureSelector 2.x's PictureMimeType: media kinds and mime-type helpers.
package com.luck.picture.lib.config;

import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Locale;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    public static boolean isVideo(String pictureType) {
        return pictureType != null && pictureType.startsWith("video");
    }

    /**
     * The mime type of a file, such as "image/jpeg" or "video/mp4": from its extension, else from
     * its first bytes; "" when neither tells.
     */
    public static String fileToType(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0 && dot < name.length() - 1) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type != null) {
                return type;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outMimeType != null) {
            return options.outMimeType;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            String type = URLConnection.guessContentTypeFromStream(in);
            return type != null ? type : "";
        } catch (IOException e) {
            return "";
        }
    }
}
