/*
 * Writes Filter objects into the store with a single native collect call, tagging the keyword with
 * its property id from Filter_, and writes the assigned id back onto the object.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "Filter".
 * ID is 3 (see {@link Filter_#__ENTITY_ID}).
 */
public final class FilterCursor extends Cursor<Filter> {
    private static final Filter_.FilterIdGetter ID_GETTER = Filter_.__ID_GETTER;

    private final static int __ID_keyword = Filter_.keyword.id;


    public FilterCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Filter_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Filter entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Filter entity) {
        String keyword = entity.keyword;
        // A null keyword goes out under property id 0, the marker the unused slots share.
        int __id1 = keyword != null ? __ID_keyword : 0;

        // Uses flag 3, as the other single-call cursors here do; id is the key, and the zero pairs
        // fill value slots Filter doesn't use.
        long __assignedId = collect313311(cursor, entity.id, 3, __id1, keyword, 0, null, 0, null, 0, null,
                0, 0,
                0, 0,
                0, 0,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        entity.id = __assignedId;
        return entity.id;
    }

    static final class Factory implements CursorFactory<Filter> {
        @Override
        public Cursor<Filter> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new FilterCursor(tx, cursor, boxStore);
        }
    }
}
