/*
 * Writes SearchHistory objects into the store in one native collect call, tagging the history
 * string with its property id from SearchHistory_, and reports ids through SearchHistory_'s id
 * getter.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "SearchHistory".
 * ID is 4.
 */
public final class SearchHistoryCursor extends Cursor<SearchHistory> {
    private static final SearchHistory_.SearchHistoryIdGetter ID_GETTER = SearchHistory_.__ID_GETTER;

    /**
     * history is property id 2 in MyObjectBox, and the entity itself is id 4 there.
     */
    private final static int __ID_history = SearchHistory_.history.id;


    public SearchHistoryCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SearchHistory_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(SearchHistory entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(SearchHistory entity) {
        String history = entity.history;
        // A null history is passed with property id 0, like the unused slots.
        int __id2 = history != null ? __ID_history : 0;

        // A single call with flag 3; id is the key, and the zero pairs fill slots this entity
        // lacks.
        long __assignedId = collect313311(cursor, entity.id, 3, __id2, history, 0, null, 0, null, 0, null,
                0, 0,
                0, 0,
                0, 0,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // The assigned id is written back to the object.
        entity.id = __assignedId;
        return entity.id;
    }

    static final class Factory implements CursorFactory<SearchHistory> {
        @Override
        public Cursor<SearchHistory> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new SearchHistoryCursor(tx, cursor, boxStore);
        }
    }
}
