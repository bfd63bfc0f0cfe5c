// Stand-in for the customised RongCloud CallKit's GlideUtils: folder size and its human-readable form.
package io.rong.callkit.util;

import java.io.File;
import java.util.Locale;

public class GlideUtils {

    private GlideUtils() {
    }

    /** Total bytes of the files under dir (0 for a missing folder). */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /** For example 512 -> "512B", 2048 -> "2.00KB", 3145728 -> "3.00MB". */
    public static String byteConversionGBMBKB(long bytes) {
        final long kb = 1024;
        final long mb = kb * 1024;
        final long gb = mb * 1024;
        if (bytes >= gb) {
            return String.format(Locale.US, "%.2fGB", (double) bytes / gb);
        }
        if (bytes >= mb) {
            return String.format(Locale.US, "%.2fMB", (double) bytes / mb);
        }
        if (bytes >= kb) {
            return String.format(Locale.US, "%.2fKB", (double) bytes / kb);
        }
        return bytes + "B";
    }
}
