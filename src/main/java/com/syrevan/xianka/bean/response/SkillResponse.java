/*
 * Holds one skill entry as a mutable, serializable bag of values, with a getter and a setter per
 * field and no logic between them. Every coded value, including mode, status and price, is kept as
 * text. Callers therefore compare it against strings such as "1" and parse it before doing
 * arithmetic. Fields stay null until set, and nothing here validates them or supplies defaults.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;
import java.util.List;

//************************************************************
//* 技能数据(九宫格)
//************************************************************
public class SkillResponse implements Serializable
{
    private String Skillid; /** 技能序号 */
    private String Skillicon; /** 技能图标 */
    /**
     * Compare it as a string: "1".equals(getSkillmode()) works, while a numeric test needs
     * Integer.parseInt, which throws NumberFormatException on null or empty text.
     */
    private String Skillmode; /** 模式 0 约玩模式 1接单模式 */
    private String Gameid; /** 游戏序号 */
    private String Gameicon; /** 游戏图标 */
    private String Gamename; /** 游戏名字 */
    /**
     * Read this together with Skillmode, because in mode "0" it may be absent, so a display path
     * that formats it should expect null.
     */
    private String Gameprice; /** 游戏价格（约玩无价格） */
    private String Priceunit; /** 游戏购买单位 */
    private String Skillstatus; /** 技能状态 0关闭 1在线 */
    private String Skilllevel; /** 游戏水平 */
    private String Skillarea; /** 游戏区 */
    private String Skillpointslevel; /** 技巧水平 */
    /**
     * Both list fields are stored and returned by reference, so a caller that adds to the list
     * from getSkilllabel changes the state held by this object.
     */
    private List<String> Skilllabel; /** 技能标签 */
    private List<String> Skillgoodrole; /** 优秀角色 */

    public String getSkillid()
    {
        return Skillid;
    }

    public void setSkillid(String skillid)
    {
        Skillid = skillid;
    }

    public String getSkillicon()
    {
        return Skillicon;
    }

    public void setSkillicon(String skillicon)
    {
        Skillicon = skillicon;
    }

    public String getSkillmode()
    {
        return Skillmode;
    }

    public void setSkillmode(String skillmode)
    {
        Skillmode = skillmode;
    }

    public String getGameid()
    {
        return Gameid;
    }

    public void setGameid(String gameid)
    {
        Gameid = gameid;
    }

    public String getGameicon()
    {
        return Gameicon;
    }

    public void setGameicon(String gameicon)
    {
        Gameicon = gameicon;
    }

    public String getGamename()
    {
        return Gamename;
    }

    public void setGamename(String gamename)
    {
        Gamename = gamename;
    }

    public String getGameprice()
    {
        return Gameprice;
    }

    public void setGameprice(String gameprice)
    {
        Gameprice = gameprice;
    }

    public String getPriceunit()
    {
        return Priceunit;
    }

    public void setPriceunit(String priceunit)
    {
        Priceunit = priceunit;
    }

    public String getSkillstatus()
    {
        return Skillstatus;
    }

    public void setSkillstatus(String skillstatus)
    {
        Skillstatus = skillstatus;
    }

    public String getSkilllevel()
    {
        return Skilllevel;
    }

    public void setSkilllevel(String skilllevel)
    {
        Skilllevel = skilllevel;
    }

    public String getSkillarea()
    {
        return Skillarea;
    }

    public void setSkillarea(String skillarea)
    {
        Skillarea = skillarea;
    }

    public String getSkillpointslevel()
    {
        return Skillpointslevel;
    }

    public void setSkillpointslevel(String skillpointslevel)
    {
        Skillpointslevel = skillpointslevel;
    }

    public List<String> getSkilllabel()
    {
        return Skilllabel;
    }

    public void setSkilllabel(List<String> skilllabel)
    {
        Skilllabel = skilllabel;
    }

    public List<String> getSkillgoodrole()
    {
        return Skillgoodrole;
    }

    public void setSkillgoodrole(List<String> skillgoodrole)
    {
        Skillgoodrole = skillgoodrole;
    }
}
