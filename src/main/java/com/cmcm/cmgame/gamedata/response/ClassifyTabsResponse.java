/*
 * Gson response model whose JSON "data" field is deserialized into the classify-tabs info returned
 * by its getter.
 */
package com.cmcm.cmgame.gamedata.response;

import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.google.gson.annotations.SerializedName;

public class ClassifyTabsResponse extends BaseResponse {
    @SerializedName("data")
    private CmGameClassifyTabsInfo tabsInfo;

    public CmGameClassifyTabsInfo getTabsInfo() {
        return tabsInfo;
    }
}
