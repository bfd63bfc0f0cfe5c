// Stand-in for PictureSelector 2.x's PictureSelector: picks through Android's own content picker and turns the result into LocalMedia items.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PictureSelector {
    private static final String TAG = "PictureSelector";
    // PictureFileUtils.deleteCacheDirFile clears this folder of the cache directory.
    private static final String CACHE_DIR = "picture_selector";
    private static final int MAX_EDGE = 2048;
    private static final int COMPRESS_EDGE = 1280;

    /** The options of the last request, read when its result comes back. */
    static PictureSelectionModel pending;
    private static WeakReference<Context> lastContext;

    private final WeakReference<Activity> activity;
    private final WeakReference<Fragment> fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = new WeakReference<>(activity);
        this.fragment = new WeakReference<>(fragment);
        Context context = activity != null ? activity : (fragment != null ? fragment.getContext() : null);
        if (context != null) {
            lastContext = new WeakReference<>(context.getApplicationContext());
        }
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    Activity getActivity() {
        return activity.get();
    }

    Fragment getFragment() {
        return fragment.get();
    }

    /**
     * Reads the picker's result: each picked Uri (or the camera's picture) is copied into the
     * cache, then cropped to the requested aspect ratio and compressed when the request asked
     * for it. Items given through selectionMedia come first. A null Intent gives an empty list.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // PictureSelector reads back a list that its own gallery put into the result Intent; here
        // the list is built from the Intent's Uris, so copying, cropping and compressing all
        // happen during this call, on the caller's thread.
        List<LocalMedia> result = new ArrayList<>();
        Context context = lastContext != null ? lastContext.get() : null;
        // Unlike the library, an empty list also comes back when no selector has recorded a
        // Context in this process or that application Context has been collected.
        if (data == null || context == null) {
            return result;
        }
        PictureSelectionModel request = pending;
        // With no pending request, as after the process was recreated between the request and its
        // result, every item is kept with no limit, crop or compress; pending is not cleared here,
        // so a later result reuses the last request's options.
        boolean multiple = request == null || request.isMultiple();
        int max = request == null ? Integer.MAX_VALUE : (multiple ? request.maxSelectNum : 1);
        if (request != null && multiple) {
            result.addAll(request.selectionMedia);
        }
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        dir.mkdirs();

        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }

        List<LocalMedia> picked = new ArrayList<>();
        if (uris.isEmpty()) {
            // A camera intent without an output Uri returns only a small thumbnail Bitmap in the
            // "data" extra, so a photo taken here is that thumbnail, while PictureSelector saves
            // the full-size shot.
            LocalMedia shot = fromCameraThumbnail(data.getExtras(), dir);
            if (shot != null) {
                picked.add(shot);
            }
        }
        for (Uri uri : uris) {
            LocalMedia media = fromUri(context, uri, dir);
            if (media != null) {
                picked.add(media);
            }
        }
        for (LocalMedia media : picked) {
            if (result.size() >= max) {
                break;
            }
            if (request != null && media.getMimeType() == PictureMimeType.ofImage()) {
                if (request.enableCrop) {
                    // PictureSelector lets the user frame the crop on a crop screen; here a centre
                    // crop to the aspect ratio is cut without asking.
                    crop(media, request, dir);
                }
                if (request.compress) {
                    compress(media, request, dir);
                }
            }
            result.add(media);
        }
        return result;
    }

    private static LocalMedia fromCameraThumbnail(Bundle extras, File dir) {
        Object shot = extras != null ? extras.get("data") : null;
        if (!(shot instanceof Bitmap)) {
            return null;
        }
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        if (!write((Bitmap) shot, Bitmap.CompressFormat.JPEG, 100, file)) {
            return null;
        }
        return new LocalMedia(file.getAbsolutePath(), 0, PictureMimeType.ofImage(), "image/jpeg");
    }

    private static LocalMedia fromUri(Context context, Uri uri, File dir) {
        ContentResolver resolver = context.getContentResolver();
        String type = null;
        try {
            type = resolver.getType(uri);
        } catch (RuntimeException e) {
            Log.w(TAG, "no type for " + uri, e);
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (type == null && ext != null && !ext.isEmpty()) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.ROOT));
        }
        if (type == null) {
            type = "";
        }
        String path;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            String suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            if (suffix == null) {
                suffix = (ext != null && !ext.isEmpty()) ? ext : "tmp";
            }
            File copy = new File(dir, "pick_" + System.nanoTime() + "." + suffix);
            try (InputStream in = resolver.openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                if (in == null) {
                    return null;
                }
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException | SecurityException e) {
                Log.w(TAG, "cannot read " + uri, e);
                copy.delete();
                return null;
            }
            path = copy.getAbsolutePath();
        }
        if (type.isEmpty()) {
            type = PictureMimeType.fileToType(new File(path));
        }
        boolean video = PictureMimeType.isVideo(type);
        long duration = video ? videoDuration(path) : 0;
        return new LocalMedia(path, duration, video ? PictureMimeType.ofVideo() : PictureMimeType.ofImage(), type);
    }

    private static long videoDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value != null ? Long.parseLong(value) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Centre crop to the requested aspect ratio (the whole picture when none was set). */
    private static void crop(LocalMedia media, PictureSelectionModel request, File dir) {
        Bitmap source = decode(media.getPath(), MAX_EDGE);
        if (source == null) {
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (request.aspectRatioX > 0 && request.aspectRatioY > 0) {
            if ((long) width * request.aspectRatioY > (long) height * request.aspectRatioX) {
                cropWidth = Math.max(1, height * request.aspectRatioX / request.aspectRatioY);
            } else {
                cropHeight = Math.max(1, width * request.aspectRatioY / request.aspectRatioX);
            }
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        boolean png = "image/png".equalsIgnoreCase(media.getPictureType());
        File file = new File(dir, "crop_" + System.nanoTime() + (png ? ".png" : ".jpg"));
        if (write(cropped, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, file)) {
            media.setCut(true);
            media.setCutPath(file.getAbsolutePath());
        }
    }

    /** Scales the (cropped) picture down to COMPRESS_EDGE and saves it as JPEG at the requested quality. */
    private static void compress(LocalMedia media, PictureSelectionModel request, File dir) {
        String from = media.isCut() ? media.getCutPath() : media.getPath();
        Bitmap source = decode(from, COMPRESS_EDGE * 2);
        if (source == null) {
            return;
        }
        int edge = Math.max(source.getWidth(), source.getHeight());
        if (edge > COMPRESS_EDGE) {
            source = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() * COMPRESS_EDGE / edge),
                    Math.max(1, source.getHeight() * COMPRESS_EDGE / edge), true);
        }
        int quality = Math.min(100, Math.max(1, request.compressQuality));
        File file = new File(dir, "compress_" + System.nanoTime() + ".jpg");
        if (write(source, Bitmap.CompressFormat.JPEG, quality, file)) {
            media.setCompressed(true);
            media.setCompressPath(file.getAbsolutePath());
        }
    }

    private static Bitmap decode(String path, int maxEdge) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxEdge) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    private static boolean write(Bitmap bitmap, Bitmap.CompressFormat format, int quality, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.w(TAG, "cannot write " + file, e);
            file.delete();
            return false;
        }
    }
}
