/*
 * Gson model of one game: its id, name, square icon, page URL and optional per-game ad slots. It
 * is Serializable, so a whole GameInfo can be passed as a Serializable extra. H5Extend is
 * Serializable as well, since serializing a GameInfo would otherwise fail on that field.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One H5 game of the SDK server's list.
 */
public class GameInfo implements Serializable {
    @SerializedName("game_id")
    private String gameId;
    private String name;
    @SerializedName("icon_url_square")
    private String iconUrlSquare;
    @SerializedName("game_url")
    private String gameUrl;
    /**
     * Null when the game has no "h5_extend" object, so check it before reading the slot ids.
     */
    @SerializedName("h5_extend")
    private H5Extend h5Extend;

    public String getGameId() {
        return gameId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrlSquare() {
        return iconUrlSquare;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public H5Extend getH5Extend() {
        return h5Extend;
    }

    /** The game's own ad slots; an empty one falls back to the app's. */
    public static class H5Extend implements Serializable {
        @SerializedName("reward_video_id")
        private String rewardVideoID;
        @SerializedName("full_video_id")
        private String fullVideoID;
        @SerializedName("express_interaction_id")
        private String expressInteractionID;

        public String getRewardVideoID() {
            return rewardVideoID;
        }

        public String getFullVideoID() {
            return fullVideoID;
        }

        public String getExpressInteractionID() {
            return expressInteractionID;
        }
    }
}
