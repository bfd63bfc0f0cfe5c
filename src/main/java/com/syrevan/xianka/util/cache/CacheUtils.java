package com.syrevan.xianka.util.cache;

import android.content.Context;

import java.io.File;

/**
 * Paths for files the app writes into its cache dir.
 */
public class CacheUtils {

    /** The path for a new file of that name in the cache folder of its type; the folder is created. */
    public static String getCachePath(Context context, String fileName, StorageType type) {
        File dir = new File(context.getCacheDir(), type.getFolder());
        dir.mkdirs();
        return new File(dir, fileName).getAbsolutePath();
    }
}
