/*
 * Holds one page of user rows: three int counters and a list of FollowBean, each a set of nine
 * String profile fields. The types only store and return values, implement Serializable and add no
 * checks.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class FollowListResponse implements Serializable {

    /**
     * Ints default to 0 when unset; nothing enforces that the list size matches Total or Count.
     */
    private int Total;
    private int Offset;
    private int Count;
    private List<FollowBean> List;

    public int getTotal() {
        return Total;
    }

    /**
     * this. is needed because the parameter has the field's name; without it the field keeps its
     * old value.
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
     * Gives back the stored list itself, so edits through it reach this response; it is null until
     * set.
     */
    public List<FollowBean> getList() {
        return List;
    }

    public void setList(List<FollowBean> List) {
        this.List = List;
    }

    /**
     * Age, Isauth and Isvip are strings like every field here, so flag and age checks compare
     * text.
     */
    public static class FollowBean implements Serializable{

        private String Userid;
        private String Nickname;
        private String Icon;
        private String Age;
        private String Sex;
        private String Tag;
        /**
         * Constell appears here but not in FooterResponse.ListBean, which has Date instead; the
         * two row types are not interchangeable.
         */
        private String Constell;
        private String Isauth;
        private String Isvip;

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

        public String getIcon() {
            return Icon;
        }

        public void setIcon(String Icon) {
            this.Icon = Icon;
        }

        public String getAge() {
            return Age;
        }

        public void setAge(String Age) {
            this.Age = Age;
        }

        public String getSex() {
            return Sex;
        }

        public void setSex(String Sex) {
            this.Sex = Sex;
        }

        public String getTag() {
            return Tag;
        }

        public void setTag(String Tag) {
            this.Tag = Tag;
        }

        public String getConstell() {
            return Constell;
        }

        public void setConstell(String Constell) {
            this.Constell = Constell;
        }

        public String getIsauth() {
            return Isauth;
        }

        public void setIsauth(String Isauth) {
            this.Isauth = Isauth;
        }

        public String getIsvip() {
            return Isvip;
        }

        public void setIsvip(String Isvip) {
            this.Isvip = Isvip;
        }
    }
}
