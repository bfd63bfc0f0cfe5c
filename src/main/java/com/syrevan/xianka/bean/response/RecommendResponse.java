/*
 * A serializable list of recommended users, where each FocuspushBean carries a user id, icon,
 * nickname and game name.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class RecommendResponse implements Serializable {

    private List<FocuspushBean> Focuspush;

    /**
     * The getter returns the list itself, not a copy, so changes a caller makes to it show up in
     * this object.
     */
    public List<FocuspushBean> getFocuspush() {
        return Focuspush;
    }

    public static class FocuspushBean implements Serializable {

        private String Userid;
        private String Icon;
        private String Nickname;
        private String Gamename;

        public String getUserid() {
            return Userid;
        }

        public String getIcon() {
            return Icon;
        }

        public String getNickname() {
            return Nickname;
        }

        public String getGamename() {
            return Gamename;
        }
    }
}
