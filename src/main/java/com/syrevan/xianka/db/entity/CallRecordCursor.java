/*
 * Writes CallRecord objects into the store and reads their ids for the cursor machinery, which
 * ObjectBox creates through the nested Factory. put copies each field into numbered slots tagged
 * with property ids taken from CallRecord_. Because the entity has five strings, the work is split
 * over two native collect calls, and the assigned id is then written back onto the object.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "CallRecord".
 * ID is 1 (see {@link CallRecord_#__ENTITY_ID}).
 */
public final class CallRecordCursor extends Cursor<CallRecord> {
    private static final CallRecord_.CallRecordIdGetter ID_GETTER = CallRecord_.__ID_GETTER;

    /**
     * Property ids cached from CallRecord_ so put can tag each value with the id the model uses;
     * for example, startTime carries id 2.
     */
    private final static int __ID_startTime = CallRecord_.startTime.id;
    private final static int __ID_isComing = CallRecord_.isComing.id;
    private final static int __ID_activeTime = CallRecord_.activeTime.id;
    private final static int __ID_userid = CallRecord_.userid.id;
    private final static int __ID_username = CallRecord_.username.id;
    private final static int __ID_header = CallRecord_.header.id;
    private final static int __ID_sex = CallRecord_.sex.id;
    private final static int __ID_age = CallRecord_.age.id;


    public CallRecordCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, CallRecord_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(CallRecord entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(CallRecord entity) {
        String userid = entity.userid;
        // A null string is passed with property id 0, the same marker the unused slots below
        // carry, so that value is left out.
        int __id5 = userid != null ? __ID_userid : 0;
        String username = entity.username;
        int __id6 = username != null ? __ID_username : 0;
        String header = entity.header;
        int __id7 = header != null ? __ID_header : 0;
        String sex = entity.sex;
        int __id8 = sex != null ? __ID_sex : 0;
        // First of the two calls: it carries four of the five strings, with key 0 and flag 1. The
        // record id and flag 2 come with the closing call.
        collect400000(cursor, 0, 1, __id5, userid, __id6, username, __id7, header, __id8, sex);

        String age = entity.age;
        int __id9 = age != null ? __ID_age : 0;
        // Carries age, the three long-valued fields and the record id. isComing travels as 1 or 0
        // in a long slot, and the zero pairs fill slots this entity doesn't use.
        long __assignedId = collect313311(cursor, entity.id, 2, __id9, age, 0, null, 0, null, 0, null,
                __ID_startTime, entity.startTime,
                __ID_activeTime, entity.activeTime,
                __ID_isComing, entity.isComing ? 1 : 0,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The id returned by the store is written back so later getId calls on this object see it.
        entity.id = __assignedId;
        return entity.id;
    }

    static final class Factory implements CursorFactory<CallRecord> {
        @Override
        public Cursor<CallRecord> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new CallRecordCursor(tx, cursor, boxStore);
        }
    }
}
