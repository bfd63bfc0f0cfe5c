// Stand-in for PictureSelector 2.x's LocalMedia: one picked image or video.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private long duration;
    private int mimeType;
    private String pictureType;
    private boolean cut;
    private String cutPath;
    private boolean compressed;
    private String compressPath;

    /**
     * @param duration in milliseconds, 0 for images
     * @param mimeType PictureMimeType.ofImage() or ofVideo()
     * @param pictureType the mime type, such as "image/jpeg"
     */
    public LocalMedia(String path, long duration, int mimeType, String pictureType) {
        this.path = path;
        this.duration = duration;
        this.mimeType = mimeType;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public int getMimeType() {
        return mimeType;
    }

    public String getPictureType() {
        return pictureType;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }

    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }
}
