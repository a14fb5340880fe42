/*
 * Writes Transmitter objects for ObjectBox. The factory builds a cursor for a given transaction,
 * getId defers to the shared id getter, and put sends the count and both strings in one collect
 * call, then copies the returned id back to the object.
 */
package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for {@link Transmitter} entities.
 */
public final class TransmitterCursor extends Cursor<Transmitter> {
    private final static TransmitterEntityInfo.TransmitterIdGetter idGetter = TransmitterEntityInfo.idGetter;

    /**
     * Despite the names these hold property ids, read once when the class loads.
     */
    private final static int countOffset = TransmitterEntityInfo.countProperty.id;
    private final static int dataTagOffset = TransmitterEntityInfo.dataTagProperty.id;
    private final static int unitOffset = TransmitterEntityInfo.unitProperty.id;

    public TransmitterCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TransmitterEntityInfo.instance, boxStore);
    }

    static final class TransmitterCursorFactory implements CursorFactory<Transmitter> {
        @Override
        public Cursor<Transmitter> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TransmitterCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public final long getId(Transmitter entity) {
        return idGetter.getId(entity);
    }

    /** Puts the entity; returns the id it was stored under. */
    @Override
    public final long put(Transmitter entity) {
        String dataTag = entity.getDataTag();
        // The local shadows the static field, so the qualified name is needed; a null tag sends id
        // 0 and leaves that slot empty.
        int dataTagOffset = dataTag != null ? TransmitterCursor.dataTagOffset : 0;
        String unit = entity.getUnit();
        int unitOffset = unit != null ? TransmitterCursor.unitOffset : 0;

        // Both flags in one call because every value fits into it; an entity id of 0 asks for a
        // new id, while a nonzero one stores under that id.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                dataTagOffset, dataTag, unitOffset, unit, 0,  null, 0,  null,
                countOffset, entity.getCount(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0);
        // Writing the id back makes a later put of the same object update its record rather than
        // add another.
        entity.setId(id);
        return id;
    }
}
