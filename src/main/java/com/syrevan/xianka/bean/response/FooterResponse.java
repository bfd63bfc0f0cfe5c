/*
 * Holds one page of user rows: three int counters and a list of ListBean, each with nine String
 * fields ending in Date. Accessors only store and return values, and all types implement
 * Serializable.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class FooterResponse implements Serializable {

    /**
     * Counters read 0 when unset; none of them is checked against the list.
     */
    private int Total;
    private int Offset;
    private int Count;
    private List<ListBean> List;

    public int getTotal() {
        return Total;
    }

    /**
     * The parameter shadows the field, so this. is what writes the field; dropping it would assign
     * the parameter to itself.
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
     * Returns the stored reference, not a copy; it is null until setList runs.
     */
    public List<ListBean> getList() {
        return List;
    }

    public void setList(List<ListBean> List) {
        this.List = List;
    }

    /**
     * Same fields as FollowListResponse.FollowBean except Constell, with Date added, yet a
     * separate type, so rows of one cannot be put in the other's list.
     */
    public static class ListBean implements Serializable{

        private String Userid;
        private String Nickname;
        private String Icon;
        private String Age;
        private String Sex;
        private String Tag;
        private String Isauth;
        private String Isvip;
        /**
         * Date is plain text, named like java.util.Date but unrelated to it; any date handling
         * must parse it.
         */
        private String Date;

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

        public String getDate() {
            return Date;
        }

        public void setDate(String Date) {
            this.Date = Date;
        }
    }
}
