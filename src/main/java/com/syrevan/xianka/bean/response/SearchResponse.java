/*
 * A serializable search page: Total is an int and List holds rows with user id, icon, nickname and
 * Vostatus.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class SearchResponse implements Serializable {

    private int Total;
    private List<ListBean> List;

    public int getTotal() {
        return Total;
    }

    public List<ListBean> getList() {
        return List;
    }

    public static class ListBean implements Serializable {

        private String Userid;
        private String Icon;
        private String Nickname;
        /**
         * Vostatus is a string, so a status check compares text and has to handle null when the
         * value was never set.
         */
        private String Vostatus;

        public String getUserid() {
            return Userid;
        }

        public String getIcon() {
            return Icon;
        }

        public String getNickname() {
            return Nickname;
        }

        public String getVostatus() {
            return Vostatus;
        }
    }
}
