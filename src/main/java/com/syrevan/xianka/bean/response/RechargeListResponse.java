/*
 * A serializable recharge catalogue: a Paymark string plus a list of products, each with id,
 * title, money and pay type as strings.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

public class RechargeListResponse implements Serializable {

    private String Paymark;
    private List<ProductlistBean> Productlist;

    public String getPaymark() {
        return Paymark;
    }

    public List<ProductlistBean> getProductlist() {
        return Productlist;
    }

    public static class ProductlistBean implements Serializable {

        private String Porid;
        private String Title;
        /**
         * Money is text; converting it, for example with new BigDecimal(getMoney()), throws on
         * null or non-numeric values, so validate it first.
         */
        private String Money;
        private String Paytype;

        public String getPorid() {
            return Porid;
        }

        public String getTitle() {
            return Title;
        }

        public String getMoney() {
            return Money;
        }

        public String getPaytype() {
            return Paytype;
        }
    }
}
