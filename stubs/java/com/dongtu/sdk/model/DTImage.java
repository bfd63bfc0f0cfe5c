// Stand-in for the Dongtu sticker SDK's DTImage (an image picked from the sticker store).
package com.dongtu.sdk.model;

public class DTImage {
    private final String image;
    private final String id;
    private final int width;
    private final int height;
    private final boolean animated;

    public DTImage(String image, String id, int width, int height, boolean animated) {
        this.image = image;
        this.id = id;
        this.width = width;
        this.height = height;
        this.animated = animated;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAnimated() {
        return animated;
    }
}
