/*
 * Describes the Filter entity to ObjectBox: entity id 3, an id property and one keyword string,
 * plus the id getter and cursor factory that FilterCursor and the store rely on.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Filter". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Filter_ implements EntityInfo<Filter> {

    public static final String __DB_NAME = "Filter";
    /**
     * The same entity id 3 that MyObjectBox registers for Filter.
     */
    public static final int __ENTITY_ID = 3;
    public static final String __ENTITY_NAME = "Filter";
    public static final Class<Filter> __ENTITY_CLASS = Filter.class;

    /**
     * Must stay above the Property constants, which capture it while the class initialises.
     */
    public static final Filter_ __INSTANCE = new Filter_();

    public static final Property<Filter> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");
    /**
     * Position 1 with property id 2, matching the keyword entry in MyObjectBox, where it is
     * indexed with index id 2.
     */
    public static final Property<Filter> keyword = new Property<>(__INSTANCE, 1, 2, String.class, "keyword");

    @SuppressWarnings("unchecked")
    public static final Property<Filter>[] __ALL_PROPERTIES = new Property[]{
            id,
            keyword
    };

    public static final Property<Filter> __ID_PROPERTY = id;

    @Override
    public Class<Filter> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return "Filter";
    }

    @Override
    public int getEntityId() {
        // Literal copy of __ENTITY_ID.
        return 3;
    }

    @Override
    public Property<Filter>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<Filter> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Filter> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Filter> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "Filter";
    }

    static final class FilterIdGetter implements IdGetter<Filter> {
        @Override
        public long getId(Filter object) {
            // FilterCursor.getId goes through this to read id.
            return object.id;
        }
    }

    static final FilterIdGetter __ID_GETTER = new FilterIdGetter();

    public static final CursorFactory<Filter> __CURSOR_FACTORY = new FilterCursor.Factory();

}
