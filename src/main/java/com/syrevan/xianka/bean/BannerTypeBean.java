/*
 * An immutable banner item: the constructor sets type, url and coverUrl once and the class has
 * only getters, so changing an item means building a new instance.
 */
package com.syrevan.xianka.bean;

/**
 * 顶部轮播的一项：type 1 为图片，2 为视频（coverUrl 为视频封面）
 */
public class BannerTypeBean {

    private int type;
    private String url;
    private String coverUrl;

    public BannerTypeBean(int type, String url, String coverUrl) {
        this.type = type;
        this.url = url;
        this.coverUrl = coverUrl;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
