/*
 * Serializable page of skill entries. Each entry is a flat record that combines user fields (id,
 * icon, order, praise, city, online) with game fields (id, name, price) and a skill level. Unlike
 * the bill responses, user and game data are not split into nested records, so one SkillBean is
 * one row. The paging fields Total, Offset and Count are ints, stored as given with no
 * cross-checks.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class ClassifySkillResponse implements Serializable {

    private int Total;
    private int Offset;
    private int Count;
    /**
     * The field is named List like java.util.List. In a type position the name still resolves to
     * the interface, and in expressions it resolves to this field.
     */
    private List<SkillBean> List;

    public int getTotal() {
        return Total;
    }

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

    public List<SkillBean> getList() {
        return List;
    }

    /**
     * Stores the caller's list reference without copying it, so later changes to that list show
     * through getList.
     */
    public void setList(List<SkillBean> List) {
        this.List = List;

    }

    public static class SkillBean implements Serializable {

        private String Userid;
        private String Usericon;
        /**
         * Userorder and Userpraise are strings, so sorting or comparing them as numbers needs
         * parsing.
         */
        private String Userorder;
        private String Userpraise;
        private String Usercity;
        /**
         * Isonline is a String rather than a boolean, so its values are text and it is null when
         * unset instead of defaulting to false.
         */
        private String Isonline;
        private String Gameid;
        private String Gamename;
        private String Gameprice;
        private String Skilllevel;

        public String getUserid() {
            return Userid;
        }

        public void setUserid(String Userid) {
            this.Userid = Userid;
        }

        public String getUsericon() {
            return Usericon;
        }

        public void setUsericon(String Usericon) {
            this.Usericon = Usericon;
        }

        public String getUserorder() {
            return Userorder;
        }

        public void setUserorder(String Userorder) {
            this.Userorder = Userorder;
        }

        public String getUserpraise() {
            return Userpraise;
        }

        public void setUserpraise(String Userpraise) {
            this.Userpraise = Userpraise;
        }

        public String getUsercity() {
            return Usercity;
        }

        public void setUsercity(String Usercity) {
            this.Usercity = Usercity;
        }

        public String getIsonline() {
            return Isonline;
        }

        public void setIsonline(String Isonline) {
            this.Isonline = Isonline;
        }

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

        public String getSkilllevel() {
            return Skilllevel;
        }

        public void setSkilllevel(String Skilllevel) {
            this.Skilllevel = Skilllevel;
        }
    }
}
