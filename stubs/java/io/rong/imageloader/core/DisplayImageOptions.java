// Stands in for RongCloud's bundled image loader (not served): what to show while loading, for no Uri, on failure.
package io.rong.imageloader.core;

public class DisplayImageOptions {
    final int imageResOnLoading;
    final int imageResForEmptyUri;
    final int imageResOnFail;

    private DisplayImageOptions(Builder b) {
        imageResOnLoading = b.imageResOnLoading;
        imageResForEmptyUri = b.imageResForEmptyUri;
        imageResOnFail = b.imageResOnFail;
    }

    /**
     * Keeps only these three image ids; the image loader's builder also takes cache, decoding and
     * display settings.
     */
    public static class Builder {
        private int imageResOnLoading;
        private int imageResForEmptyUri;
        private int imageResOnFail;

        public Builder showImageOnLoading(int resId) {
            imageResOnLoading = resId;
            return this;
        }

        public Builder showImageForEmptyUri(int resId) {
            imageResForEmptyUri = resId;
            return this;
        }

        public Builder showImageOnFail(int resId) {
            imageResOnFail = resId;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
