/*
 * Serializable entry with an id, name, link and type, whose equality is decided by its name alone.
 */
package com.syrevan.xianka.bean;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.io.Serializable;

public class HomePage implements Serializable {
    public int Id;
    public String Name;
    public String Link;
    public String Type;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getLink() {
        return Link;
    }

    public void setLink(String link) {
        Link = link;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }


    @Override
    public boolean equals(@Nullable Object obj) {
        // instanceof also rejects null. Two entries with the same Name but a different Id or Link
        // count as equal, and TextUtils.equals treats two null names as equal.
        if (!(obj instanceof HomePage)) {
            return false;
        } else {
            return TextUtils.equals(Name, ((HomePage) obj).Name);
        }
    }

    /**
     * Returns the same Link value as getLink.
     */
    public String getClickSource() {
        return Link;
    }
}
