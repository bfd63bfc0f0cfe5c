/*
 * Holds one page of results: three int counters and a list in which each ListBean joins one
 * UserinfoBean to a list of SkillinfoBean entries. All types are static nested Serializable beans
 * whose accessors only store and return values, with no checks or copies, so a getter yields null
 * or 0 for anything not set. Unlike the entry type in DynamicBeanResponse, a ListBean here carries
 * many skills rather than one.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class FindRecommendResponse implements Serializable {

    /**
     * The counters default to 0; nothing here ties them to the size of List.
     */
    private int Total;
    private int Offset;
    private int Count;
    private List<ListBean> List;

    public int getTotal() {
        return Total;
    }

    /**
     * The parameter shares the field's name, so this.Total is what stores it; the same pattern
     * holds for every setter in this file.
     */
    public void setTotal(int Total) {
        this.Total = Total;
    }

    public int getOffset() {
        return Offset;
    }

    public void setOffset(int Offset) {
        this.Offset = Offset;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int Count) {
        this.Count = Count;
    }

    /**
     * Returns the stored list itself; callers that change it change this response, and it is null
     * until setList runs.
     */
    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    /**
     * Static nested, so entries hold no link to the enclosing page object and can be passed around
     * alone.
     */
    public static class ListBean implements Serializable {

        private UserinfoBean Userinfo;
        /**
         * A list, so one user can appear with several skills; it is null if never set, and each
         * element is handled on its own.
         */
        private List<SkillinfoBean> Skillinfo;

        public UserinfoBean getUserinfo() {
            return Userinfo;
        }

        public void setUserinfo(UserinfoBean Userinfo) {
            this.Userinfo = Userinfo;
        }

        public List<SkillinfoBean> getSkillinfo() {
            return Skillinfo;
        }

        public void setSkillinfo(List<SkillinfoBean> Skillinfo) {
            this.Skillinfo = Skillinfo;
        }

        /**
         * Ten String fields, so Ordersum, Orderpraise and Praisecount are text; adding or
         * comparing them needs parsing, and an unset one is null rather than 0.
         */
        public static class UserinfoBean implements Serializable {

            private String Userid;
            private String Nickname;
            private String Usersex;
            private String Usericon;
            private String Uservip;
            private String Usertag;
            private String Userintro;
            private String Ordersum;
            private String Orderpraise;
            private String Praisecount;

            public String getUserid() {
                return Userid;
            }

            public void setUserid(String Userid) {
                this.Userid = Userid;
            }

            public String getNickname() {
                return Nickname;
            }

            public void setNickname(String Nickname) {
                this.Nickname = Nickname;
            }

            public String getUsersex() {
                return Usersex;
            }

            public void setUsersex(String Usersex) {
                this.Usersex = Usersex;
            }

            public String getUsericon() {
                return Usericon;
            }

            public void setUsericon(String Usericon) {
                this.Usericon = Usericon;
            }

            public String getUservip() {
                return Uservip;
            }

            public void setUservip(String Uservip) {
                this.Uservip = Uservip;
            }

            public String getUsertag() {
                return Usertag;
            }

            public void setUsertag(String Usertag) {
                this.Usertag = Usertag;
            }

            public String getUserintro() {
                return Userintro;
            }

            public void setUserintro(String Userintro) {
                this.Userintro = Userintro;
            }

            public String getOrdersum() {
                return Ordersum;
            }

            public void setOrdersum(String Ordersum) {
                this.Ordersum = Ordersum;
            }

            public String getOrderpraise() {
                return Orderpraise;
            }

            public void setOrderpraise(String Orderpraise) {
                this.Orderpraise = Orderpraise;
            }

            public String getPraisecount() {
                return Praisecount;
            }

            public void setPraisecount(String Praisecount) {
                this.Praisecount = Praisecount;
            }
        }

        /**
         * Seven String fields per skill; Gameprice and Showprice are separate fields, and neither
         * is derived from the other here.
         */
        public static class SkillinfoBean implements Serializable {

            private String Gameid;
            private String Gamename;
            private String Gameprice;
            private String Gamelevel;
            private String Gamearea;
            private String Gameoodrole;
            private String Showprice;

            public String getGameid() {
                return Gameid;
            }

            public void setGameid(String Gameid) {
                this.Gameid = Gameid;
            }

            public String getGamename() {
                return Gamename;
            }

            public void setGamename(String Gamename) {
                this.Gamename = Gamename;
            }

            public String getGameprice() {
                return Gameprice;
            }

            public void setGameprice(String Gameprice) {
                this.Gameprice = Gameprice;
            }

            public String getGamelevel() {
                return Gamelevel;
            }

            public void setGamelevel(String Gamelevel) {
                this.Gamelevel = Gamelevel;
            }

            public String getGamearea() {
                return Gamearea;
            }

            public void setGamearea(String Gamearea) {
                this.Gamearea = Gamearea;
            }

            public String getGameoodrole() {
                return Gameoodrole;
            }

            public void setGameoodrole(String Gameoodrole) {
                this.Gameoodrole = Gameoodrole;
            }

            /**
             * Returns the stored text unchanged; no formatting of the price happens here.
             */
            public String getShowprice() {
                return Showprice;
            }

            public void setShowprice(String Showprice) {
                this.Showprice = Showprice;
            }
        }
    }
}
