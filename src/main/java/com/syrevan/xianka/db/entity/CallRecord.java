package com.syrevan.xianka.db.entity;

import io.objectbox.annotation.Entity;

@Entity
public class CallRecord {
    /**
     * Public because CallRecordCursor, CallRecord_.CallRecordIdGetter and CallRecordAdapter read
     * and write the fields directly.
     */
    public long id;
    public long startTime;
    public boolean isComing;
    public long activeTime;
    public String userid;
    public String username;
    public String header;
    public String sex;
    public String age;

    public CallRecord() {
    }
}
