/*
 * Writes Unit objects for ObjectBox in two collect calls. The first carries the four strings with
 * entity id 0 and opens the put; the second carries the ratio and the real entity id, completes it
 * and returns the stored id. The factory builds a cursor for a given transaction, and getId defers
 * to the shared id getter.
 */
package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

/**
 * Cursor for {@link Unit} entities.
 */
public final class UnitCursor extends Cursor<Unit> {
    private final static UnitEntityInfo.UnitIdGetter idGetter = UnitEntityInfo.idGetter;

    /**
     * Property ids despite the names, read once when the class loads.
     */
    private final static int hexValueOffset = UnitEntityInfo.hexValueProperty.id;
    private final static int groupOffset = UnitEntityInfo.groupProperty.id;
    private final static int nameOffset = UnitEntityInfo.nameProperty.id;
    private final static int symbolOffset = UnitEntityInfo.symbolProperty.id;
    private final static int ratioOffset = UnitEntityInfo.ratioProperty.id;

    public UnitCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, UnitEntityInfo.instance, boxStore);
    }

    static final class UnitCursorFactory implements CursorFactory<Unit> {
        @Override
        public Cursor<Unit> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new UnitCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public final long getId(Unit entity) {
        return idGetter.getId(entity);
    }

    /** Puts the entity in two parts; returns the id it was stored under. */
    @Override
    public final long put(Unit entity) {
        String hexValue = entity.getHexValue();
        int hexValueOffset = hexValue != null ? UnitCursor.hexValueOffset : 0;
        String group = entity.getGroup();
        int groupOffset = group != null ? UnitCursor.groupOffset : 0;
        String name = entity.getName();
        // Example: a Unit whose name is null sends 0 and null for that pair, so no name is stored.
        int nameOffset = name != null ? UnitCursor.nameOffset : 0;
        String symbol = entity.getSymbol();
        int symbolOffset = symbol != null ? UnitCursor.symbolOffset : 0;

        // PUT_FLAG_FIRST alone opens the put; the id passed here is 0 because only the completing
        // call carries the entity id.
        collect400000(cursor, 0, PUT_FLAG_FIRST,
                hexValueOffset, hexValue, groupOffset, group, nameOffset, name, symbolOffset, symbol);
        // Completes the put: every slot except the last double is zeroed, and the returned id is a
        // new one when getId() was 0.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_COMPLETE,
                0,  null, 0,  null, 0,  null, 0,  null,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0f, ratioOffset, entity.getRatio());
        // Keeps the object's id in step with the stored record, so a later put updates it.
        entity.setId(id);
        return id;
    }
}
