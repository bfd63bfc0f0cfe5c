// Stand-in for PictureSelector 2.x's PictureFileUtils: clears the files the picker stand-in wrote.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class PictureFileUtils {

    private PictureFileUtils() {
    }

    /**
     * Deletes the copies, crops and compressed files that PictureSelector.obtainMultipleResult
     * wrote under the app's cache directory (the folder name is the one PictureSelector uses).
     */
    public static void deleteCacheDirFile(Context context) {
        if (context == null) {
            return;
        }
        deleteTree(new File(context.getCacheDir(), "picture_selector"));
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
