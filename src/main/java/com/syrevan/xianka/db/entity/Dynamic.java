/*
 * Entity holding a dynamicid string, with keyid as its id, which DynamicCursor.put fills in.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.annotation.Entity;

@Entity
public class Dynamic {
    /**
     * Store id, per Dynamic_. It starts at 0 and is set by DynamicCursor.put.
     */
    public long keyid;
    public String dynamicid;

    public Dynamic() {
    }

    public Dynamic(String dynamicid) {
        this.dynamicid = dynamicid;
    }

    public String getDynamicid() {
        return dynamicid;
    }

    public void setDynamicid(String dynamicid) {
        this.dynamicid = dynamicid;
    }
}
