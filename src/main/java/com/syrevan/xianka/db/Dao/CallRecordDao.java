/*
 * Wraps an ObjectBox box of call records so callers can store one, list them by the isComing flag,
 * or delete a list or everything, each as one call on the box given at construction.
 */
package com.syrevan.xianka.db.Dao;

import com.syrevan.xianka.db.entity.CallRecord;
import com.syrevan.xianka.db.entity.CallRecord_;

import io.objectbox.Box;

import java.util.List;

public class CallRecordDao {
    private Box<CallRecord> callRecordBox;

    public CallRecordDao(Box<CallRecord> callRecordBox) {
        this.callRecordBox = callRecordBox;
    }

    public long addCallRecord(CallRecord callRecord) {
        return callRecordBox.put(callRecord);
    }

    public List<CallRecord> findByStatus(boolean isComing) {
        // Returns only records whose isComing equals the argument, sorted by startTime ascending;
        // a fresh query is built on every call.
        return callRecordBox.query().equal(CallRecord_.isComing, isComing).order(CallRecord_.startTime).build().find();
    }

    public void deleteAll() {
        callRecordBox.removeAll();
    }

    public void delete(List<CallRecord> records) {
        callRecordBox.remove(records);
    }
}
