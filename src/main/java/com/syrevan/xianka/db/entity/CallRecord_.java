/*
 * Describes the CallRecord entity to ObjectBox: its names, its entity id, one Property per field,
 * the id getter and the cursor factory. Queries also use the Property constants, as CallRecordDao
 * does with its isComing filter and startTime order. The cursor reads their ids to tag stored
 * values.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "CallRecord". Can be used for QueryBuilder and for referencing DB names.
 */
public final class CallRecord_ implements EntityInfo<CallRecord> {

    public static final String __DB_NAME = "CallRecord";
    /**
     * Must equal the entity id that MyObjectBox registers for CallRecord, which is 1.
     */
    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "CallRecord";
    public static final Class<CallRecord> __ENTITY_CLASS = CallRecord.class;

    /**
     * Declared before the Property constants because static fields initialise in textual order and
     * each Property receives this instance; if it were moved below them, they would get null.
     */
    public static final CallRecord_ __INSTANCE = new CallRecord_();

    /**
     * In each Property, the first number is its position in __ALL_PROPERTIES and the second is its
     * property id in MyObjectBox; for example, startTime sits at position 1 with id 2. The true
     * argument marks id as the id property.
     */
    public static final Property<CallRecord> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    public static final Property<CallRecord> startTime = new Property<>(__INSTANCE, 1, 2, long.class, "startTime");
    public static final Property<CallRecord> isComing = new Property<>(__INSTANCE, 2, 3, boolean.class, "isComing");
    public static final Property<CallRecord> activeTime = new Property<>(__INSTANCE, 3, 4, long.class, "activeTime");
    public static final Property<CallRecord> userid = new Property<>(__INSTANCE, 4, 5, String.class, "userid");
    public static final Property<CallRecord> username = new Property<>(__INSTANCE, 5, 6, String.class, "username");
    public static final Property<CallRecord> header = new Property<>(__INSTANCE, 6, 7, String.class, "header");
    public static final Property<CallRecord> sex = new Property<>(__INSTANCE, 7, 8, String.class, "sex");
    public static final Property<CallRecord> age = new Property<>(__INSTANCE, 8, 9, String.class, "age");

    /**
     * Entries follow the position numbers 0 to 8 given to the Property constants.
     */
    @SuppressWarnings("unchecked")
    public static final Property<CallRecord>[] __ALL_PROPERTIES = new Property[]{
            id,
            startTime,
            isComing,
            activeTime,
            userid,
            username,
            header,
            sex,
            age
    };

    public static final Property<CallRecord> __ID_PROPERTY = id;

    @Override
    public Class<CallRecord> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        // getEntityName, getEntityId and getDbName return literal copies of __ENTITY_NAME,
        // __ENTITY_ID and __DB_NAME, so change them together.
        return "CallRecord";
    }

    @Override
    public int getEntityId() {
        return 1;
    }

    @Override
    public Property<CallRecord>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<CallRecord> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<CallRecord> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<CallRecord> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "CallRecord";
    }

    static final class CallRecordIdGetter implements IdGetter<CallRecord> {
        @Override
        public long getId(CallRecord object) {
            // Reads the id field, which CallRecordCursor.put fills with the assigned id.
            return object.id;
        }
    }

    static final CallRecordIdGetter __ID_GETTER = new CallRecordIdGetter();

    /**
     * Hands out CallRecordCursor.Factory, so the store builds CallRecordCursor instances for this
     * entity.
     */
    public static final CursorFactory<CallRecord> __CURSOR_FACTORY = new CallRecordCursor.Factory();

}
