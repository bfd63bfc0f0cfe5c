/*
 * Describes the Dynamic entity to ObjectBox, with keyid rather than id as its id property. It
 * supplies the Property constants that DynamicDao queries on, the id getter that reads keyid, and
 * the cursor factory.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Dynamic". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Dynamic_ implements EntityInfo<Dynamic> {

    public static final String __DB_NAME = "Dynamic";
    /**
     * Matches entity id 2 in MyObjectBox and in the DynamicCursor comment.
     */
    public static final int __ENTITY_ID = 2;
    public static final String __ENTITY_NAME = "Dynamic";
    public static final Class<Dynamic> __ENTITY_CLASS = Dynamic.class;

    /**
     * Created before the Property constants, which reference it during static initialisation.
     */
    public static final Dynamic_ __INSTANCE = new Dynamic_();

    /**
     * keyid and dynamicid sit at positions 0 and 1 in __ALL_PROPERTIES, with property ids 1 and 2,
     * as MyObjectBox registers them; true makes keyid the id property.
     */
    public static final Property<Dynamic> keyid = new Property<>(__INSTANCE, 0, 1, long.class, "keyid", true, "keyid");
    public static final Property<Dynamic> dynamicid = new Property<>(__INSTANCE, 1, 2, String.class, "dynamicid");

    @SuppressWarnings("unchecked")
    public static final Property<Dynamic>[] __ALL_PROPERTIES = new Property[]{
            keyid,
            dynamicid
    };

    public static final Property<Dynamic> __ID_PROPERTY = keyid;

    @Override
    public Class<Dynamic> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "Dynamic";
    }

    @Override
    public int getEntityId() {
        // Repeats __ENTITY_ID, so keep both at 2.
        return 2;
    }

    @Override
    public Property<Dynamic>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Dynamic> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Dynamic> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Dynamic> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "Dynamic";
    }

    static final class DynamicIdGetter implements IdGetter<Dynamic> {
        @Override
        public long getId(Dynamic object) {
            // Reads keyid, the field DynamicCursor.put fills.
            return object.keyid;
        }
    }

    static final DynamicIdGetter __ID_GETTER = new DynamicIdGetter();

    public static final CursorFactory<Dynamic> __CURSOR_FACTORY = new DynamicCursor.Factory();

}
