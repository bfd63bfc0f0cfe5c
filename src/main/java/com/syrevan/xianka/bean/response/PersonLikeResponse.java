/*
 * A serializable page of users: Total is an int count and List holds ListBean rows with user id,
 * icon, nickname, tag, sex and age.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class PersonLikeResponse implements Serializable {

    /**
     * Total is a separate field from List, so it can differ from List.size(); paging code can
     * compare the two to see whether more rows remain.
     */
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
        private String Tag;
        /**
         * Sex and Age are strings, so comparing ages needs parsing first.
         */
        private String Sex;
        private String Age;

        public String getUserid() {
            return Userid;
        }

        public String getIcon() {
            return Icon;
        }

        public String getNickname() {
            return Nickname;
        }

        public String getTag() {
            return Tag;
        }

        public String getSex() {
            return Sex;
        }

        public String getAge() {
            return Age;
        }
    }
}
