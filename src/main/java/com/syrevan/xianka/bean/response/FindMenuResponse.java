/*
 * Holds an int Icon and two strings, Title and Target, filled by constructor or setters.
 */
package com.syrevan.xianka.bean.response;

import java.io.Serializable;

public class FindMenuResponse implements Serializable {
    private int Icon;
    private String Title,Target;

    /**
     * Leaves Icon at 0 and Title and Target null; the three-argument constructor sets all fields
     * in one step.
     */
    public FindMenuResponse() {
    }

    public FindMenuResponse(int icon, String title, String target) {
        this.Icon = icon;
        this.Title = title;
        this.Target = target;
    }

    public int getIcon() {
        return Icon;
    }

    public void setIcon(int icon) {
        Icon = icon;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTarget() {
        return Target;
    }

    public void setTarget(String target) {
        Target = target;
    }
}
