/*
 * Serializable page of bills. Total, Offset and Count are ints, stored alongside a list of
 * BillBean, and each BillBean combines a user record, a skill record and an order record. These
 * nested records resemble those in BillDetailResponse but are distinct classes, and their order
 * record is smaller: one Orderstatus string and four long timestamps, with no pay time and no
 * refund or appeal text. Values are stored as given, and nothing here checks that Count matches
 * the list size or that Offset stays below Total.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class BillListResponse implements Serializable {
    private int Total;
    private int Offset;
    private int Count;
    /**
     * The field is named List, the same as the java.util.List type. List<BillBean> still resolves
     * as a type because type and variable names are looked up separately, but inside this class a
     * bare List in an expression means this field.
     */
    private List<BillBean> List;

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

    /**
     * Returns the stored reference, which is null until setList is called.
     */
    public List<BillBean> getList() {
        return List;
    }

    public void setList(List<BillBean> List) {
        this.List = List;
    }

    /**
     * Groups three nested records per bill, and any of them is null until it is set.
     */
    public static class BillBean implements Serializable{

        private UserinfoBean Userinfo;
        private SkillinfoBean Skillinfo;
        private OrderinfoBean Orderinfo;

        public UserinfoBean getUserinfo() {
            return Userinfo;
        }

        public void setUserinfo(UserinfoBean Userinfo) {
            this.Userinfo = Userinfo;
        }

        public SkillinfoBean getSkillinfo() {
            return Skillinfo;
        }

        public void setSkillinfo(SkillinfoBean Skillinfo) {
            this.Skillinfo = Skillinfo;
        }

        public OrderinfoBean getOrderinfo() {
            return Orderinfo;
        }

        public void setOrderinfo(OrderinfoBean Orderinfo) {
            this.Orderinfo = Orderinfo;
        }

        /**
         * It has the same three fields as the user records in BillDetailResponse but is a separate
         * class, so the values cannot be passed between the two types.
         */
        public static class UserinfoBean implements Serializable {

            private String Usericon;
            private String Userid;
            private String Username;

            public String getUserid() {
                return Userid;
            }

            public void setUserid(String userid) {
                // The parameter userid differs from the field Userid only in case, so the
                // assignment reaches the field and not the parameter.
                Userid = userid;
            }

            public String getUsericon() {
                return Usericon;
            }

            public void setUsericon(String Usericon) {
                this.Usericon = Usericon;
            }

            public String getUsername() {
                return Username;
            }

            public void setUsername(String username) {
                Username = username;
            }
        }

        /**
         * It has the same string game fields as the skill record in BillDetailResponse, again with
         * Gameid declared apart from the rest and handled the same way.
         */
        public static class SkillinfoBean implements Serializable {

            private String Gameicon;
            private String Gamename;
            private String Gametime;
            private String Gameprice;
            private String Gamecount;

            private String Gameid;

            public String getGameid() {
                return Gameid;
            }

            /**
             * This is the same case-only parameter rule: gameid writes Gameid.
             */
            public void setGameid(String gameid) {
                Gameid = gameid;
            }

            public String getGameicon() {
                return Gameicon;
            }

            public void setGameicon(String Gameicon) {
                this.Gameicon = Gameicon;
            }

            public String getGamename() {
                return Gamename;
            }

            public void setGamename(String Gamename) {
                this.Gamename = Gamename;
            }

            public String getGametime() {
                return Gametime;
            }

            public void setGametime(String Gametime) {
                this.Gametime = Gametime;
            }

            public String getGameprice() {
                return Gameprice;
            }

            public void setGameprice(String Gameprice) {
                this.Gameprice = Gameprice;
            }

            public String getGamecount() {
                return Gamecount;
            }

            public void setGamecount(String Gamecount) {
                this.Gamecount = Gamecount;
            }
        }

        /**
         * Reduced order record with one Orderstatus string in place of the two status strings in
         * the detail response, and no Paytime.
         */
        public static class OrderinfoBean implements Serializable {

            private String Orderid;
            /**
             * Unset long times read as 0, not null.
             */
            private long Ordertime;
            /**
             * Serivetime keeps this spelling in the field and in its accessors alike.
             */
            private long Serivetime;
            private long Refundtime;
            private long Appealtime;
            private String Orderstatus;

            public String getOrderid() {
                return Orderid;
            }

            public void setOrderid(String Orderid) {
                this.Orderid = Orderid;
            }

            public long getOrdertime() {
                return Ordertime;
            }

            public void setOrdertime(long Ordertime) {
                this.Ordertime = Ordertime;
            }

            public long getSerivetime() {
                return Serivetime;
            }

            public void setSerivetime(long Serivetime) {
                this.Serivetime = Serivetime;
            }

            public long getRefundtime() {
                return Refundtime;
            }

            public void setRefundtime(long Refundtime) {
                this.Refundtime = Refundtime;
            }

            public long getAppealtime() {
                return Appealtime;
            }

            public void setAppealtime(long Appealtime) {
                this.Appealtime = Appealtime;
            }

            public String getOrderstatus() {
                return Orderstatus;
            }

            public void setOrderstatus(String Orderstatus) {
                this.Orderstatus = Orderstatus;
            }
        }
    }
}
