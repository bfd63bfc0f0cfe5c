/*
 * A serializable record page: Total is an int, Sum is a string and List holds rows with title,
 * datetime, number and unit, all as strings.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class RecordResponse implements Serializable {

    private int Total;
    /**
     * Sum is text while Total is an int, so Sum must be parsed before any arithmetic.
     */
    private String Sum;
    private List<ListBean> List;

    public int getTotal() {
        return Total;
    }

    public String getSum() {
        return Sum;
    }

    public List<ListBean> getList() {
        return List;
    }

    public static class ListBean implements Serializable {

        private String Title;
        private String Datetime;
        /**
         * Number and Unit are separate strings; a display has to join them itself.
         */
        private String Number;
        private String Unit;

        public String getTitle() {
            return Title;
        }

        public String getDatetime() {
            return Datetime;
        }

        public String getNumber() {
            return Number;
        }

        public String getUnit() {
            return Unit;
        }
    }
}
