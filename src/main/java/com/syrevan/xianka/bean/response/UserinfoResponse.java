/*
 * Wraps one user's profile in a nested bean that holds identity, presence, pricing, VIP and expert
 * data as separate fields. Nearly every value, including counts, flags and prices, is kept as
 * text; only Onlinetime is an int. Callers therefore compare flags with string equality and parse
 * counts and prices before arithmetic, allowing for null in any field that was never set. The
 * outer object only carries the bean, so getUserinfo returns null until setUserinfo has been
 * called.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

//************************************************************
//* 查看用户数据
//************************************************************
public class UserinfoResponse implements Serializable
{
    private UserinfoBean Userinfo;

    public UserinfoBean getUserinfo()
    {
        return Userinfo;
    }

    public void setUserinfo(UserinfoBean userinfo)
    {
        Userinfo = userinfo;
    }

    /**
     * Shares its simple name with the UserinfoBean nested in WishInfoResponse, but the two are
     * distinct types and cannot be assigned to each other, so qualify each one by its outer class.
     */
    public static class UserinfoBean implements Serializable
    {
        private String Userid; /** 用户ID */
        /**
         * Holds one of several codes, so a switch on the string covers each case; a null Status
         * makes such a switch throw NullPointerException.
         */
        private String Status; /** 状态 0停用 1正常 2私聊 3通话中 4游戏中 */
        private String Icon; /** 头像 */
        private String Nickname; /** 昵称 */
        private String Bindnumber; /** 闪号 */
        /**
         * Takes three codes, not two, so a test such as !"0".equals(sex) also matches "2".
         */
        private String Sex; /** 性别 0女 1男 2保密 */
        /**
         * Returned by reference, so modifying the returned list changes this bean.
         */
        private List<String> Tag; /** 个性标签 */
        private String Intro; /** 签名 */
        private String Job; /** 职业 */
        private String City; /** 城市 */
        /**
         * Birthday, Horoscope and Age are stored independently, and setting one does not update
         * the others.
         */
        private String Birthday; /** 生日 */
        private String Horoscope; /** 星座 */
        private String Age; /** 年龄 */
        /**
         * Follow and Fans are counts held as text; Integer.parseInt on them throws
         * NumberFormatException when they are null or empty.
         */
        private String Follow; /** 关注数 */
        private String Fans; /** 粉丝数 */
        /**
         * Holds three prices in one string separated by "|". String.split takes a regular
         * expression, so split("\\|") is needed: "5|9|12" gives ["5","9","12"], with index 0 for
         * the shortest duration, while split("|") would split between every character.
         */
        private String Vorates; /** 视频价格 60|120|180 分钟价格 */
        /**
         * Whether video is offered is held apart from its price, so a price string can be present
         * while this reads "0".
         */
        private String Vostatus; /** 视频状态 0禁用 1开启 */
        /**
         * Uses the same "|"-separated layout and split rule as Vorates.
         */
        private String Virates; /** 语音价格 60|120|180 分钟价格 */
        private String Vistatus; /** 语音状态 0禁用 1开启 */
        private String Chatstatus; /** 私聊状态 0禁用 1开启 */
        /**
         * Held apart from Chatstatus; the two flags are independent fields, and no code here
         * combines them.
         */
        private String Chatforbid; /** 全拉黑状态 1是 0否 */
        private String Isauth; /** 真人认证 1是 0否 */
        private String Isfollow; /** 当前用户是否已经关注 */
        private String Viprecord; /** 会员记录 */
        /**
         * Isvip and Vipexpired are separate fields, and nothing here checks the expiry against the
         * current time, so a caller reading both decides how they combine.
         */
        private String Isvip; /** 是否闪VIP */
        private String Vipexpired; /** 到期时间 */
        /**
         * Isonline is text while Onlinetime below is an int; an Onlinetime that was never set
         * reads as 0.
         */
        private String Isonline; /** 是否在线 */
        private int Onlinetime; /** 在线时间 */
        /**
         * Ismaster, Mastervalue, Ordernumber and Orderpraise are independent text fields, and
         * nothing here ties the last three to Ismaster.
         */
        private String Ismaster; /** 是否大神 */
        private String Mastervalue; /** 专家值 */
        private String Ordernumber; /** 被预订次数 */
        private String Orderpraise; /** 专家好评 */
        /**
         * Both counts are text, so parse them before comparing with zero.
         */
        private String Secretphoto; /** 秘密照片数量 */
        private String Secretvideo; /** 秘密视频数量 */
        /**
         * Text with no stated scale, so parse it before using it as a progress value.
         */
        private String Completratio; /** 资料完成度 */
        /**
         * Kept apart from the Vorates and Virates price strings, and nothing here derives one from
         * another.
         */
        private String Selfmoney; /** 自我定价 */

        public String getUserid()
        {
            return Userid;
        }

        public void setUserid(String userid)
        {
            Userid = userid;
        }

        public String getStatus()
        {
            return Status;
        }

        public void setStatus(String status)
        {
            Status = status;
        }

        public String getIcon()
        {
            return Icon;
        }

        public void setIcon(String icon)
        {
            Icon = icon;
        }

        public String getNickname()
        {
            return Nickname;
        }

        public void setNickname(String nickname)
        {
            Nickname = nickname;
        }

        public String getBindnumber()
        {
            return Bindnumber;
        }

        public void setBindnumber(String bindnumber)
        {
            Bindnumber = bindnumber;
        }

        public String getSex()
        {
            return Sex;
        }

        public void setSex(String sex)
        {
            Sex = sex;
        }

        public List<String> getTag()
        {
            return Tag;
        }

        public void setTag(List<String> tag)
        {
            Tag = tag;
        }

        public String getIntro()
        {
            return Intro;
        }

        public void setIntro(String intro)
        {
            Intro = intro;
        }

        public String getJob()
        {
            return Job;
        }

        public void setJob(String job)
        {
            Job = job;
        }

        public String getCity()
        {
            return City;
        }

        public void setCity(String city)
        {
            City = city;
        }

        public String getBirthday()
        {
            return Birthday;
        }

        public void setBirthday(String birthday)
        {
            Birthday = birthday;
        }

        public String getHoroscope()
        {
            return Horoscope;
        }

        public void setHoroscope(String horoscope)
        {
            Horoscope = horoscope;
        }

        public String getAge()
        {
            return Age;
        }

        public void setAge(String age)
        {
            Age = age;
        }

        public String getFollow()
        {
            return Follow;
        }

        public void setFollow(String follow)
        {
            Follow = follow;
        }

        public String getFans()
        {
            return Fans;
        }

        public void setFans(String fans)
        {
            Fans = fans;
        }

        public String getVorates()
        {
            return Vorates;
        }

        public void setVorates(String vorates)
        {
            Vorates = vorates;
        }

        public String getVostatus()
        {
            return Vostatus;
        }

        public void setVostatus(String vostatus)
        {
            Vostatus = vostatus;
        }

        public String getVirates()
        {
            return Virates;
        }

        public void setVirates(String virates)
        {
            Virates = virates;
        }

        public String getVistatus()
        {
            return Vistatus;
        }

        public void setVistatus(String vistatus)
        {
            Vistatus = vistatus;
        }

        public String getChatstatus()
        {
            return Chatstatus;
        }

        public void setChatstatus(String chatstatus)
        {
            Chatstatus = chatstatus;
        }

        public String getChatforbid()
        {
            return Chatforbid;
        }

        public void setChatforbid(String chatforbid)
        {
            Chatforbid = chatforbid;
        }

        public String getIsauth()
        {
            return Isauth;
        }

        public void setIsauth(String isauth)
        {
            Isauth = isauth;
        }

        public String getIsfollow()
        {
            return Isfollow;
        }

        public void setIsfollow(String isfollow)
        {
            Isfollow = isfollow;
        }

        public String getViprecord()
        {
            return Viprecord;
        }

        public void setViprecord(String viprecord)
        {
            Viprecord = viprecord;
        }

        public String getIsvip()
        {
            return Isvip;
        }

        public void setIsvip(String isvip)
        {
            Isvip = isvip;
        }

        public String getVipexpired()
        {
            return Vipexpired;
        }

        public void setVipexpired(String vipexpired)
        {
            Vipexpired = vipexpired;
        }

        public String getIsonline()
        {
            return Isonline;
        }

        public void setIsonline(String isonline)
        {
            Isonline = isonline;
        }

        /**
         * Returns a primitive, so it never yields null, unlike the other getters in this bean.
         */
        public int getOnlinetime()
        {
            return Onlinetime;
        }

        public void setOnlinetime(int onlinetime)
        {
            Onlinetime = onlinetime;
        }

        public String getIsmaster()
        {
            return Ismaster;
        }

        public void setIsmaster(String ismaster)
        {
            Ismaster = ismaster;
        }

        public String getMastervalue()
        {
            return Mastervalue;
        }

        public void setMastervalue(String mastervalue)
        {
            Mastervalue = mastervalue;
        }

        public String getOrdernumber()
        {
            return Ordernumber;
        }

        public void setOrdernumber(String ordernumber)
        {
            Ordernumber = ordernumber;
        }

        public String getOrderpraise()
        {
            return Orderpraise;
        }

        public void setOrderpraise(String orderpraise)
        {
            Orderpraise = orderpraise;
        }

        public String getSecretphoto()
        {
            return Secretphoto;
        }

        public void setSecretphoto(String secretphoto)
        {
            Secretphoto = secretphoto;
        }

        public String getSecretvideo()
        {
            return Secretvideo;
        }

        public void setSecretvideo(String secretvideo)
        {
            Secretvideo = secretvideo;
        }

        public String getCompletratio()
        {
            return Completratio;
        }

        public void setCompletratio(String completratio)
        {
            Completratio = completratio;
        }

        public String getSelfmoney()
        {
            return Selfmoney;
        }

        public void setSelfmoney(String selfmoney)
        {
            Selfmoney = selfmoney;
        }
    }
}
