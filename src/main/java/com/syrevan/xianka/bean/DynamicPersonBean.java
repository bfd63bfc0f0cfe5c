/*
 * Holds one dynamic entry: ids, type, title, location, topic, like and follow values, a date-time,
 * one skill record and a list of content records, plus a local boolean flag. The skill and content
 * types are the nested types of DynamicBeanResponse, so this class shares their shape instead of
 * defining its own, and a change to those nested types changes what this bean carries. Every value
 * except the flag is a plain String, so counts and yes/no values arrive as text and nothing here
 * parses them.
 */
package com.syrevan.xianka.bean;

import com.syrevan.xianka.bean.response.DynamicBeanResponse;

import java.util.List;

public class DynamicPersonBean {

    private String Id;
    private String userid;
    private String Type;
    private String Title;
    private String Location;
    /**
     * This is the same nested type as in DynamicBeanResponse, so a value can be assigned across
     * without conversion.
     */
    private DynamicBeanResponse.DynamicBean.SkillinfoBean Skillinfo;
    private String Topic;
    private String Likes;
    private String Islike;
    private String Isfollow;
    private String Datetime;
    /**
     * getContentinfo returns this list reference as stored, so a caller that modifies the list
     * also changes this bean.
     */
    private List<DynamicBeanResponse.DynamicBean.ContentinfoBean> Contentinfo;

    /**
     * 特殊标记
     */
    private boolean isShowData;

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        // The parameter id differs from the field Id only in case, so this plain assignment writes
        // the field.
        Id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public DynamicBeanResponse.DynamicBean.SkillinfoBean getSkillinfo() {
        return Skillinfo;
    }

    public void setSkillinfo(DynamicBeanResponse.DynamicBean.SkillinfoBean skillinfo) {
        Skillinfo = skillinfo;
    }

    public String getTopic() {
        return Topic;
    }

    public void setTopic(String topic) {
        Topic = topic;
    }

    public String getLikes() {
        return Likes;
    }

    public void setLikes(String likes) {
        Likes = likes;
    }

    public String getIslike() {
        return Islike;
    }

    public void setIslike(String islike) {
        Islike = islike;
    }

    public String getIsfollow() {
        return Isfollow;
    }

    public void setIsfollow(String isfollow) {
        Isfollow = isfollow;
    }

    public String getDatetime() {
        return Datetime;
    }

    public void setDatetime(String datetime) {
        Datetime = datetime;
    }

    public List<DynamicBeanResponse.DynamicBean.ContentinfoBean> getContentinfo() {
        return Contentinfo;
    }

    public void setContentinfo(List<DynamicBeanResponse.DynamicBean.ContentinfoBean> contentinfo) {
        Contentinfo = contentinfo;
    }

    public boolean isShowData() {
        return isShowData;
    }

    public void setShowData(boolean showData) {
        isShowData = showData;
    }
}
