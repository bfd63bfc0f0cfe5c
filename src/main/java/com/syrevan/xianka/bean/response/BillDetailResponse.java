/*
 * Serializable detail of one bill, split into four nested records: two user records, one skill
 * record and one order record. The two user types have identical fields but are separate classes.
 * Every nested class also implements Serializable, which Java serialization needs so that writing
 * the outer object does not fail on its parts. The order record keeps its timestamps as longs and
 * everything else as strings, and the outer class only stores and returns references, with no
 * copying and no null checks.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class BillDetailResponse implements Serializable {

    /**
     * Any of the four parts is null until it is set, and the getters return the stored reference
     * as it is.
     */
    private XuserinfoBean Xuserinfo;
    private JuserinfoBean Juserinfo;
    private SkillinfoBean Skillinfo;
    private OrderinfoBean Orderinfo;

    public XuserinfoBean getXuserinfo() {
        return Xuserinfo;
    }

    public void setXuserinfo(XuserinfoBean Xuserinfo) {
        this.Xuserinfo = Xuserinfo;
    }

    public JuserinfoBean getJuserinfo() {
        return Juserinfo;
    }

    public void setJuserinfo(JuserinfoBean Juserinfo) {
        this.Juserinfo = Juserinfo;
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
     * XuserinfoBean and JuserinfoBean declare identical fields but are separate classes. A value
     * of one cannot be assigned to the other, and a change to one must be repeated in the other.
     */
    public static class XuserinfoBean implements Serializable {

        private String Usericon;
        private String Userid;
        private String Username;

        public String getUserid() {
            return Userid;
        }

        public void setUserid(String userid) {
            // The parameter userid differs from the field Userid only in case, so the unqualified
            // assignment writes the field. If the parameter were renamed to Userid, the line would
            // assign the parameter to itself and leave the field unchanged.
            Userid = userid;
        }

        public String getUsername() {
            return Username;
        }

        public void setUsername(String username) {
            Username = username;
        }

        public String getUsericon() {
            return Usericon;
        }

        public void setUsericon(String Usericon) {
            this.Usericon = Usericon;
        }
    }

    public static class JuserinfoBean implements Serializable {

        private String Usericon;
        private String Userid;
        private String Username;

        public String getUserid() {
            return Userid;
        }

        public void setUserid(String userid) {
            // The same case-only rule applies as in XuserinfoBean: the assignment reaches the
            // field only while the parameter keeps its lower-case name.
            Userid = userid;
        }

        public String getUsername() {
            return Username;
        }

        public void setUsername(String username) {
            Username = username;
        }

        public String getUsericon() {
            return Usericon;
        }

        public void setUsericon(String Usericon) {
            this.Usericon = Usericon;
        }
    }

    /**
     * All game fields are strings, including count, price and time, so any arithmetic or
     * comparison on them needs parsing by the caller first.
     */
    public static class SkillinfoBean implements Serializable {

        private String Gameicon;
        private String Gamecount;
        private String Gameprice;
        private String Gametime;
        private String Gamename;

        private String Gameid;

        public String getGameid() {
            return Gameid;
        }

        public void setGameid(String gameid) {
            // This setter relies on the parameter name gameid differing in case from the field
            // Gameid.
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

        public void setGamename(String gamename) {
            // Gamename follows the same case-only parameter rule, while the other setters here use
            // this-qualified assignment.
            Gamename = gamename;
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
     * Order record holding one id, two status strings, five long timestamps, a money string, and
     * refund and appeal text grouped by X and J prefixes. None of these fields is checked against
     * another.
     */
    public static class OrderinfoBean implements Serializable {

        private String Orderid;
        private String Supplyorderstatus;
        /**
         * The times are primitive longs, so an unset time reads as 0 rather than null, and a
         * reader that needs to tell the two apart must treat 0 as absent.
         */
        private long Ordertime;
        private long Paytime;
        /**
         * The field is spelled Serivetime and its accessors use the same spelling, so all three
         * must be renamed together.
         */
        private long Serivetime;
        private long Refundtime;
        private long Appealtime;
        /**
         * The Xrefund and Jrefund fields form two parallel reason/content pairs. Nothing links the
         * pairs, so either one may be set alone.
         */
        private String Xrefundreason;
        private String Xrefundcontent;
        private String Jrefundreason;
        private String Jrefundcontent;
        /**
         * Refuseremoney is a String, not a number, so any arithmetic on it needs parsing first.
         */
        private String Refuseremoney;
        /**
         * The appeal groups repeat the refund pattern and add a URL string to each of the Xappeal
         * and Jappeal sets.
         */
        private String Xappealurl;
        private String Xappealreason;
        private String Xappealcontent;
        private String Jappealurl;
        private String Jappealreason;
        private String Jappealcontent;
        /**
         * Needorderstatus and Supplyorderstatus are independent strings, and nothing here keeps
         * the two consistent.
         */
        private String Needorderstatus;

        public String getOrderid() {
            return Orderid;
        }

        public void setOrderid(String Orderid) {
            this.Orderid = Orderid;
        }

        public String getNeedorderstatus() {
            return Needorderstatus;
        }

        public void setNeedorderstatus(String needorderstatus) {
            // The case-only parameter rule applies again: needorderstatus writes Needorderstatus.
            Needorderstatus = needorderstatus;
        }

        public String getSupplyorderstatus() {
            return Supplyorderstatus;
        }

        public void setSupplyorderstatus(String Supplyorderstatus) {
            this.Supplyorderstatus = Supplyorderstatus;
        }

        public long getOrdertime() {
            return Ordertime;
        }

        public void setOrdertime(long Ordertime) {
            this.Ordertime = Ordertime;
        }

        public long getPaytime() {
            return Paytime;
        }

        public void setPaytime(long Paytime) {
            this.Paytime = Paytime;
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

        public String getXrefundreason() {
            return Xrefundreason;
        }

        public void setXrefundreason(String Xrefundreason) {
            this.Xrefundreason = Xrefundreason;
        }

        public String getXrefundcontent() {
            return Xrefundcontent;
        }

        public void setXrefundcontent(String Xrefundcontent) {
            this.Xrefundcontent = Xrefundcontent;
        }

        public String getJrefundreason() {
            return Jrefundreason;
        }

        public void setJrefundreason(String Jrefundreason) {
            this.Jrefundreason = Jrefundreason;
        }

        public String getJrefundcontent() {
            return Jrefundcontent;
        }

        public void setJrefundcontent(String Jrefundcontent) {
            this.Jrefundcontent = Jrefundcontent;
        }

        public String getRefuseremoney() {
            return Refuseremoney;
        }

        public void setRefuseremoney(String Refuseremoney) {
            this.Refuseremoney = Refuseremoney;
        }

        public String getXappealurl() {
            return Xappealurl;
        }

        public void setXappealurl(String Xappealurl) {
            this.Xappealurl = Xappealurl;
        }

        public String getXappealreason() {
            return Xappealreason;
        }

        public void setXappealreason(String Xappealreason) {
            this.Xappealreason = Xappealreason;
        }

        public String getXappealcontent() {
            return Xappealcontent;
        }

        public void setXappealcontent(String Xappealcontent) {
            this.Xappealcontent = Xappealcontent;
        }

        public String getJappealurl() {
            return Jappealurl;
        }

        public void setJappealurl(String Jappealurl) {
            this.Jappealurl = Jappealurl;
        }

        public String getJappealreason() {
            return Jappealreason;
        }

        public void setJappealreason(String Jappealreason) {
            this.Jappealreason = Jappealreason;
        }

        public String getJappealcontent() {
            return Jappealcontent;
        }

        public void setJappealcontent(String Jappealcontent) {
            this.Jappealcontent = Jappealcontent;
        }
    }
}
