/*
 * Gson response model that maps the JSON array "related_games" to a list of beans; the list stays
 * null if that field is absent.
 */
package com.cmcm.cmgame.gamedata.response;

import com.cmcm.cmgame.gamedata.bean.CmRelatedGameBean;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RelatedGamesResponse extends BaseResponse {
    @SerializedName("related_games")
    private List<CmRelatedGameBean> relatedGames;

    public List<CmRelatedGameBean> getRelatedGames() {
        return relatedGames;
    }
}
