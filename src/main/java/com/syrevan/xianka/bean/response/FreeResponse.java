/*
 * Bundles several lists, each typed by an entry class nested in another response, together with
 * one int Realize, so one object can carry them together.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class FreeResponse implements Serializable {
    /**
     * Java serialization of this object succeeds only if every element in these lists is itself
     * serializable.
     */
    private List<HomeMenuResponse> Menu;
    private List<SkillListResponse.ListBean> Rent;
    private List<HomeVideoResponse.ListBean> Video;
    private List<LetterResponse.ListBean> Wish;
    /**
     * The only scalar field; it reads 0 when unset.
     */
    private int Realize;
    private List<FindVideoResponse.ListBean> Discover;

    /**
     * Each getter returns the stored list itself, not a copy; unset lists are null.
     */
    public List<HomeMenuResponse> getMenu() {
        return Menu;
    }

    public void setMenu(List<HomeMenuResponse> menu) {
        Menu = menu;
    }

    public List<SkillListResponse.ListBean> getRent() {
        return Rent;
    }

    public void setRent(List<SkillListResponse.ListBean> rent) {
        Rent = rent;
    }

    public List<HomeVideoResponse.ListBean> getVideo() {
        return Video;
    }

    public void setVideo(List<HomeVideoResponse.ListBean> video) {
        Video = video;
    }

    public List<LetterResponse.ListBean> getWish() {
        return Wish;
    }

    public void setWish(List<LetterResponse.ListBean> wish) {
        Wish = wish;
    }

    public int getRealize() {
        return Realize;
    }

    public void setRealize(int realize) {
        Realize = realize;
    }

    public List<FindVideoResponse.ListBean> getDiscover() {
        return Discover;
    }

    public void setDiscover(List<FindVideoResponse.ListBean> discover) {
        Discover = discover;
    }
}
