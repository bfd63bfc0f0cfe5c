/*
 * Gson model of the tab list: each tab has an id, a display name and the ids of its games, in the
 * reply's order.
 */
package com.cmcm.cmgame.gamedata.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The game center's pages (challenge, welfare, lottery), each with its games.
 */
public class CmGameClassifyTabsInfo {
    /**
     * Null when the reply has no "tabs" key, as Gson leaves absent fields unset.
     */
    private List<Tab> tabs;

    public List<Tab> getTabs() {
        return tabs;
    }

    public static class Tab {
        private String id;
        private String name;
        @SerializedName("game_ids")
        private List<String> gameIds;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<String> getGameIds() {
            return gameIds;
        }
    }
}
