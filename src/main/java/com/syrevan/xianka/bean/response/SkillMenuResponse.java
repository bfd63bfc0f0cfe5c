package com.syrevan.xianka.bean.response;

/**
 * One entry of the skill menu (SkillMenuAdapter): icon, title and description.
 */
public class SkillMenuResponse {

    private String Icon;
    private String Title;
    private String Desc;

    public String getIcon() {
        return Icon;
    }

    public String getTitle() {
        return Title;
    }

    public String getDesc() {
        return Desc;
    }
}
