/*
 * Describes the SearchHistory entity to ObjectBox: its database name, entity id 4, its two
 * properties, how to read an object's id and how to build cursors for it. The store reaches all of
 * this through the shared __INSTANCE and its getters, which return the static fields. Static
 * fields initialize top to bottom, so __INSTANCE must exist before the Property fields that refer
 * to it.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.EntityInfo;
import io.objectbox.Property;

public final class SearchHistory_ implements EntityInfo<SearchHistory> {
    public static final String __DB_NAME = "SearchHistory";
    public static final int __ENTITY_ID = 4;
    public static final String __ENTITY_NAME = "SearchHistory";
    public static final Class<SearchHistory> __ENTITY_CLASS = SearchHistory.class;
    public static final CursorFactory<SearchHistory> __CURSOR_FACTORY = new SearchHistoryCursor.Factory();
    static final SearchHistoryIdGetter __ID_GETTER = new SearchHistoryIdGetter();
    public static final SearchHistory_ __INSTANCE = new SearchHistory_();
    /**
     * The arguments are owner, ordinal, property id, type and name, then the id flag and the
     * database name; ordinal 0 with id 1 marks this long as the object id.
     */
    public static final Property<SearchHistory> id = new Property(__INSTANCE, 0, 1, Long.TYPE, "id", true, "id");
    public static final Property<SearchHistory> history = new Property(__INSTANCE, 1, 2, String.class, "history");
    public static final Property<SearchHistory>[] __ALL_PROPERTIES = new Property[]{id, history};
    public static final Property<SearchHistory> __ID_PROPERTY;

    public SearchHistory_() {
    }

    public Class<SearchHistory> getEntityClass() {
        return __ENTITY_CLASS;
    }

    public Property<SearchHistory>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<SearchHistory> getIdProperty() {
        return __ID_PROPERTY;
    }

    public IdGetter<SearchHistory> getIdGetter() {
        return __ID_GETTER;
    }

    public CursorFactory<SearchHistory> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    public String getDbName() {
        return "SearchHistory";
    }

    public int getEntityId() {
        return 4;
    }

    public String getEntityName() {
        return "SearchHistory";
    }

    static {
        // Runs after every field initializer above, so id is already built when it becomes the id
        // property.
        __ID_PROPERTY = id;
    }

    static final class SearchHistoryIdGetter implements IdGetter<SearchHistory> {
        SearchHistoryIdGetter() {
        }

        /**
         * Reads the public field directly, so SearchHistory must keep id as an accessible long.
         */
        public long getId(SearchHistory object) {
            return object.id;
        }
    }
}
