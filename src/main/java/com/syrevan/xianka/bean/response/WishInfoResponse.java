/*
 * Describes one wish together with its author, the current user's like state and the users who
 * liked it. Three nested value types carry the parts: an author bean, the wish bean and the like
 * entries, all with plain accessors. The author type is its own class, not the one in
 * UserinfoResponse, and holds only four fields. Like state appears twice, once at the top level
 * and once inside the wish; the two are separate fields, and nothing here keeps them in step.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

//************************************************************
//* 查看愿望
//************************************************************
public class WishInfoResponse implements Serializable
{
    private UserinfoBean Userinfo; /** 用户数据 */
    private WishBean Wish; /** 愿望数据 */
    /**
     * Independent of WishBean's Islike, so setting either leaves the other unchanged.
     */
    private String Islike; /** 当前回复是否已经点赞 */
    /**
     * Likes in WishBean is a separate text count, and no code ties it to the size of this list, so
     * the two can differ.
     */
    private List<LikeBean> Like; /** 点赞用户 */

    public UserinfoBean getUserinfo()
    {
        return Userinfo;
    }

    public void setUserinfo(UserinfoBean userinfo)
    {
        Userinfo = userinfo;
    }

    public WishBean getWish()
    {
        return Wish;
    }

    public void setWish(WishBean wish)
    {
        Wish = wish;
    }

    public String getIslike()
    {
        return Islike;
    }

    public void setIslike(String islike)
    {
        Islike = islike;
    }

    public List<LikeBean> getLike()
    {
        return Like;
    }

    public void setLike(List<LikeBean> like)
    {
        Like = like;
    }

    /**
     * Shares its simple name with UserinfoResponse.UserinfoBean but is a separate class with only
     * these four fields, so one cannot be assigned to the other.
     */
    public static class UserinfoBean implements Serializable
    {
        /**
         * userid : 81
         * isvip : 1
         */

        private String userid;
        private String icon;
        private String nickname;
        private String isvip;

        public String getUserid()
        {
            return userid;
        }

        public void setUserid(String userid)
        {
            this.userid = userid;
        }

        public String getIcon()
        {
            return icon;
        }

        public void setIcon(String icon)
        {
            this.icon = icon;
        }

        public String getNickname()
        {
            return nickname;
        }

        public void setNickname(String nickname)
        {
            this.nickname = nickname;
        }

        public String getIsvip()
        {
            return isvip;
        }

        public void setIsvip(String isvip)
        {
            this.isvip = isvip;
        }
    }

    public static class WishBean implements Serializable
    {
        private String Id; /** 愿望序号 */
        private String Userid; /** 用户序号 */
        private String Content; /** 内容 */
        /**
         * Text, so parse it before arithmetic; Integer.parseInt throws NumberFormatException on a
         * null or empty value.
         */
        private String Rates; /** 价格 */
        /**
         * A flag held as text; the author fields in UserinfoBean are stored whatever its value,
         * since nothing here clears them.
         */
        private String Privacy; /** 匿名 */
        private String Likes; /** 点赞数 */
        private String Islike; /** 当前回复是否已经点赞 */

        public String getId()
        {
            return Id;
        }

        public void setId(String id)
        {
            Id = id;
        }

        public String getUserid()
        {
            return Userid;
        }

        public void setUserid(String userid)
        {
            Userid = userid;
        }

        public String getContent()
        {
            return Content;
        }

        public void setContent(String content)
        {
            Content = content;
        }

        public String getRates()
        {
            return Rates;
        }

        public void setRates(String rates)
        {
            Rates = rates;
        }

        public String getPrivacy()
        {
            return Privacy;
        }

        public void setPrivacy(String privacy)
        {
            Privacy = privacy;
        }

        public String getLikes()
        {
            return Likes;
        }

        public void setLikes(String likes)
        {
            Likes = likes;
        }

        public String getIslike()
        {
            return Islike;
        }

        public void setIslike(String islike)
        {
            Islike = islike;
        }
    }

    /**
     * Each entry carries only an id and an avatar; the nickname and VIP flag live only in the
     * author bean.
     */
    public static class LikeBean implements Serializable
    {
        private String Userid; /** 点赞用户序号 */
        private String Icon; /** 用户头像 */

        public String getUserid()
        {
            return Userid;
        }

        public void setUserid(String userid)
        {
            Userid = userid;
        }

        public String getIcon()
        {
            return Icon;
        }

        public void setIcon(String icon)
        {
            Icon = icon;
        }
    }
}
