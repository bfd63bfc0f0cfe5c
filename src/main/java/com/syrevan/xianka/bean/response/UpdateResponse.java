/*
 * Holds the result of an update check plus two draw counters, every value as text, with plain
 * accessors and no checks.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

//************************************************************
//* 更新检查
//************************************************************
public class UpdateResponse implements Serializable
{
    /**
     * String.compareTo orders versions lexicographically: "1.10".compareTo("1.9") is negative, so
     * dotted versions must be split and their parts compared as numbers.
     */
    private String Version; /** 最新版本 */
    /**
     * The flag is text, so test it with "1".equals(getForce()); a null Force then reads as not
     * forced instead of throwing.
     */
    private String Force; /** 是否强制 1是 0否 */
    private String Title; /** 标题 */
    private String Messgae; /** 提示信息 */
    private String Button; /** 按钮文字 */
    private String Target; /** 跳转目标 1站内 2站外 */
    private String Goodluck; /** 抽奖次数 */
    private String Faceluck; /** 砸蛋次数 */

    public String getVersion()
    {
        return Version;
    }

    public void setVersion(String version)
    {
        Version = version;
    }

    public String getForce()
    {
        return Force;
    }

    public void setForce(String force)
    {
        Force = force;
    }

    public String getTitle()
    {
        return Title;
    }

    public void setTitle(String title)
    {
        Title = title;
    }

    public String getMessgae()
    {
        return Messgae;
    }

    public void setMessgae(String messgae)
    {
        Messgae = messgae;
    }

    public String getButton()
    {
        return Button;
    }

    public void setButton(String button)
    {
        Button = button;
    }

    public String getTarget()
    {
        return Target;
    }

    public void setTarget(String target)
    {
        Target = target;
    }

    public String getGoodluck()
    {
        return Goodluck;
    }

    public void setGoodluck(String goodluck)
    {
        Goodluck = goodluck;
    }

    public String getFaceluck()
    {
        return Faceluck;
    }

    public void setFaceluck(String faceluck)
    {
        Faceluck = faceluck;
    }
}
