/*
 * Holds the host app's server-side settings as parsed from the SDK server's JSON, with
 * @SerializedName mapping snake_case keys onto fields. GameManager hands out an instance of it,
 * and the ad code reads the nested Pangle and GDT slot ids and the template feed size from it. The
 * nested holders are plain data with no behaviour of their own.
 */
package com.cmcm.cmgame;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The host app's settings as the SDK server keeps them: its ad slots, switches and config.
 */
public class CmGameAppInfo {
    @SerializedName("show_vip")
    private boolean showVip;
    @SerializedName("show_reward")
    private boolean showReward;
    private Map<String, Object> config;
    /**
     * Initialised here so that an instance made by the constructor, such as GameManager's empty
     * fallback, gives an empty TTAdInfo rather than null; the same holds for gdtAdInfo below.
     */
    @SerializedName("tt_ad_info")
    private TTAdInfo ttAdInfo = new TTAdInfo();
    @SerializedName("gdt_ad_info")
    private GdtAdInfo gdtAdInfo = new GdtAdInfo();

    public boolean isShowVip() {
        return showVip;
    }

    public boolean isShowReward() {
        return showReward;
    }

    public Map<String, Object> getConfig() {
        return config;
    }

    public TTAdInfo getTtAdInfo() {
        return ttAdInfo;
    }

    public GdtAdInfo getGdtAdInfo() {
        return gdtAdInfo;
    }

    /** Pangle (今日头条) ad slots. */
    public static class TTAdInfo {
        @SerializedName("reward_video_id")
        public String rewardVideoId;
        @SerializedName("full_video_id")
        public String fullVideoId;
        @SerializedName("express_interaction_id")
        public String expressInteractionId;
        @SerializedName("express_banner_id")
        public String expressBannerId;
        @SerializedName("native_banner_id")
        public String nativeBannerId;
        @SerializedName("interaction_id")
        public String interactionId;
        @SerializedName("game_list_feed_id")
        public String gameListFeedId;
        @SerializedName("game_list_express_feed_id")
        public String gameListExpressFeedId;
        @SerializedName("game_end_feed_id")
        public String gameEndFeedId;
        /**
         * Has no default, unlike the outer ad-info fields, so readers must allow for null when the
         * server omits it.
         */
        @SerializedName("express_view_size")
        public ExpressViewSize expressViewSize;
    }

    /** The size (dp) asked for template feed ads. */
    public static class ExpressViewSize {
        /**
         * Read from keys named "width" and "height"; each stays 0 when its key is missing.
         */
        private float width;
        private float height;

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }

    /** GDT (广点通) ad slots. */
    public static class GdtAdInfo {
        @SerializedName("app_id")
        private String appId;
        @SerializedName("reward_code_id")
        private String rewardCodeId;
        @SerializedName("banner_code_id")
        private String bannerCodeId;
        @SerializedName("interaction_code_id")
        private String interactionCodeId;

        public String getAppId() {
            return appId;
        }

        public String getRewardCodeId() {
            return rewardCodeId;
        }

        public String getBannerCodeId() {
            return bannerCodeId;
        }

        public String getInteractionCodeId() {
            return interactionCodeId;
        }
    }
}
