/*
 * A serializable gift list in which Giftinfo holds one GiftinfoBean per gift, each with an icon, a
 * name and an amount.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class GetGiftResponse implements Serializable {

    private List<GiftinfoBean> Giftinfo;

    public List<GiftinfoBean> getGiftinfo() {
        return Giftinfo;
    }

    public static class GiftinfoBean implements Serializable {

        private String Icon;
        private String Name;
        /**
         * Amount is a string, so numeric use needs parsing and handling of null or non-numeric
         * text.
         */
        private String Amount;

        public String getIcon() {
            return Icon;
        }

        public String getName() {
            return Name;
        }

        public String getAmount() {
            return Amount;
        }
    }
}
