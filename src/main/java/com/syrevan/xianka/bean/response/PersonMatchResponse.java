/*
 * A serializable page of matched users: Total is an int count and each ListBean row holds id,
 * icon, nickname, sex, age and city as strings, plus a Skilllist of games with icon and name.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class PersonMatchResponse implements Serializable {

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
        private String Usericon;
        private String Nickname;
        /**
         * The names here are Usericon, Usersex and Userage, not Icon, Sex and Age as in
         * PersonLikeResponse.ListBean, so rows of the two classes cannot be swapped or read by
         * shared code without mapping.
         */
        private String Usersex;
        private String Userage;
        private String Usercity;
        /**
         * A row without skills keeps this list null rather than empty, so check for null before
         * iterating or counting it.
         */
        private List<SkilllistBean> Skilllist;

        public String getUserid() {
            return Userid;
        }

        public String getUsericon() {
            return Usericon;
        }

        public String getNickname() {
            return Nickname;
        }

        public String getUsersex() {
            return Usersex;
        }

        public String getUserage() {
            return Userage;
        }

        public String getUsercity() {
            return Usercity;
        }

        public List<SkilllistBean> getSkilllist() {
            return Skilllist;
        }

        public static class SkilllistBean implements Serializable {

            private String Gameicon;
            private String Gamename;

            public String getGameicon() {
                return Gameicon;
            }

            public String getGamename() {
                return Gamename;
            }
        }
    }
}
