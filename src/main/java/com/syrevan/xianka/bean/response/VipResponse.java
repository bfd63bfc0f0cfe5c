/*
 * Describes a VIP purchase screen: an info view, a payment-method code and a list of products.
 * ViewurlBean and ProductlistBean are plain nested value types, and the outer object holds one
 * view and a list of products by reference. ViewurlBean's fields use lower-case names while the
 * others start with capitals, and every field is reached only through accessors. Everything except
 * the view height is text.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

//************************************************************
//* 获取闪VIP
//************************************************************
public class VipResponse implements Serializable
{
    private ViewurlBean Viewurl;
    /**
     * A single code string, so compare it with equals against the listed codes; an unknown or null
     * value matches none of them.
     */
    private String Paymark; /** 支付标记 wx微信 ali阿里 bc百度 qq腾讯 tbl话费 */
    /**
     * Returned by reference and null until set.
     */
    private List<ProductlistBean> Productlist;

    public ViewurlBean getViewurl()
    {
        return Viewurl;
    }

    public void setViewurl(ViewurlBean viewurl)
    {
        Viewurl = viewurl;
    }

    public String getPaymark()
    {
        return Paymark;
    }

    public void setPaymark(String paymark)
    {
        Paymark = paymark;
    }

    public List<ProductlistBean> getProductlist()
    {
        return Productlist;
    }

    public void setProductlist(List<ProductlistBean> productlist)
    {
        Productlist = productlist;
    }

    public static class ViewurlBean implements Serializable
    {
        /**
         * status : 0
         * height : 915
         * title : 什么是VIP特权服务？
         */

        private String status;
        /**
         * An int that reads 0 when never set, and the only numeric field in this file.
         */
        private int height;
        private String title;
        private String url;

        public String getStatus()
        {
            return status;
        }

        public void setStatus(String status)
        {
            this.status = status;
        }

        public int getHeight()
        {
            return height;
        }

        public void setHeight(int height)
        {
            this.height = height;
        }

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getUrl()
        {
            return url;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }
    }

    public static class ProductlistBean implements Serializable
    {
        private String Porid; /** 产品ID */
        /**
         * Category and Paytype are codes kept as text, and they are independent of each other.
         */
        private String Category; /** (0,会员)(1,砸蛋券) */
        private String Title; /** 标题 */
        private String Subtitle; /** 副标题 */
        /**
         * Text keeps the price exactly as given; converting it to float or double can lose
         * exactness, since 0.1 has no exact binary form, whereas new BigDecimal(money) keeps it.
         */
        private String Money; /** 价格 */
        private String Paytype; /** 支付方式 iap苹果支付 other普通支付 */

        public String getPorid()
        {
            return Porid;
        }

        public void setPorid(String porid)
        {
            Porid = porid;
        }

        public String getCategory()
        {
            return Category;
        }

        public void setCategory(String category)
        {
            Category = category;
        }

        public String getTitle()
        {
            return Title;
        }

        public void setTitle(String title)
        {
            Title = title;
        }

        public String getSubtitle()
        {
            return Subtitle;
        }

        public void setSubtitle(String subtitle)
        {
            Subtitle = subtitle;
        }

        public String getMoney()
        {
            return Money;
        }

        public void setMoney(String money)
        {
            Money = money;
        }

        public String getPaytype()
        {
            return Paytype;
        }

        public void setPaytype(String paytype)
        {
            Paytype = paytype;
        }
    }
}
