/*
 * Map cluster item that pairs a LatLng position with a user id, a skill id and an image URL, all
 * fixed at construction and exposed only through getters.
 */
package com.syrevan.xianka.bean;

import com.amap.api.maps.model.LatLng;
import com.syrevan.xianka.wdiget.MapCluster.ClusterItem;

public class RegionItem implements ClusterItem {
    private LatLng mLatLng;
    private String userid;//用户id
    private String imgUrl;//用户头像
    private String skillid;//技能id

    /**
     * The argument order differs from the field order: skillid comes before iconurl, and the last
     * argument is stored as imgUrl.
     */
    public RegionItem(LatLng latLng, String userid, String skillid, String iconurl) {
        this.mLatLng = latLng;
        this.userid=userid;
        this.skillid=skillid;
        this.imgUrl=iconurl;


    }
    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    public String getUserid() {
        return userid;
    }


    public String getSkillid() {
        return skillid;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
