/*
 * Writes Dynamic objects into the store through one native collect call and reads their keyid.
 * Dynamic_ hands out the nested Factory so the store can build these cursors.
 */
package com.syrevan.xianka.db.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for entity "Dynamic".
 * ID is 2 (see {@link Dynamic_#__ENTITY_ID}).
 */
public final class DynamicCursor extends Cursor<Dynamic> {
    private static final Dynamic_.DynamicIdGetter ID_GETTER = Dynamic_.__ID_GETTER;

    private final static int __ID_dynamicid = Dynamic_.dynamicid.id;


    public DynamicCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, Dynamic_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(Dynamic entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Dynamic entity) {
        String dynamicid = entity.dynamicid;
        // A null dynamicid is passed with property id 0, like the unused slots, so nothing is
        // written for it.
        int __id2 = dynamicid != null ? __ID_dynamicid : 0;

        // One call covers the whole entity, so flag 3 is passed, where CallRecordCursor splits
        // flags 1 and 2 across two calls; keyid is the key.
        long __assignedId = collect313311(cursor, entity.keyid, 3, __id2, dynamicid, 0, null, 0, null, 0, null,
                0, 0,
                0, 0,
                0, 0,
                0, 0, 0, 0, 0, 0, 0, 0.0F, 0, 0.0);
        // Writes the assigned id back into keyid.
        entity.keyid = __assignedId;
        return entity.keyid;
    }

    static final class Factory implements CursorFactory<Dynamic> {
        @Override
        public Cursor<Dynamic> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new DynamicCursor(tx, cursor, boxStore);
        }
    }
}
