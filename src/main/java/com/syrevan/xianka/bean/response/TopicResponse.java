/*
 * Describes a single topic entry with its id, icon, title and participant count, all held as text
 * behind plain accessors.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

//************************************************************
//* 话题
//************************************************************
public class TopicResponse implements Serializable
{
    private String Id; /** 话题序号 */
    private String Icon; /** 图标 */
    private String Title; /** 标题 */
    /**
     * The count is a string, so sorting topics by it lexicographically puts "9" after "10"; parse
     * it to get numeric order.
     */
    private String Join; /** 参与人数 */

    public String getId()
    {
        return Id;
    }

    public void setId(String id)
    {
        Id = id;
    }

    public String getIcon()
    {
        return Icon;
    }

    public void setIcon(String icon)
    {
        Icon = icon;
    }

    public String getTitle()
    {
        return Title;
    }

    public void setTitle(String title)
    {
        Title = title;
    }

    public String getJoin()
    {
        return Join;
    }

    public void setJoin(String join)
    {
        Join = join;
    }
}
