/*
 * Writes Project objects to the store in a single native call, since two strings, one date and two
 * ints all fit the slots of one collect313311 call.
 */
package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

import java.util.Date;

/** @see Project */
public final class ProjectCursor extends Cursor<Project> {
    static final class Factory implements CursorFactory<Project> {
        @Override
        public Cursor<Project> createCursor(Transaction tx,
                long cursor, BoxStore boxStoreForEntities) {
            return new ProjectCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final ProjectEntityInfo.ProjectIdGetter idGetter = ProjectEntityInfo.ID_GETTER;

    private final static int idName = ProjectEntityInfo.nameProperty.id;
    private final static int idIcon = ProjectEntityInfo.iconProperty.id;
    private final static int idViewPin = ProjectEntityInfo.viewPinProperty.id;
    private final static int idTimeout = ProjectEntityInfo.timeoutProperty.id;
    private final static int idLatestEdit = ProjectEntityInfo.latestEditProperty.id;

    public ProjectCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ProjectEntityInfo.instance, boxStore);
    }

    @Override
    public final long getId(Project entity) {
        return idGetter.getId(entity);
    }

    /**
     * The call carries both PUT_FLAG_FIRST and PUT_FLAG_COMPLETE together with the entity id,
     * where 0 lets the store assign a new one.
     */
    @Override
    public final long put(Project entity) {
        String name = entity.getName();
        int __id1 = name != null ? idName : 0;
        String viewPin = entity.getViewPin();
        int __id2 = viewPin != null ? idViewPin : 0;

        // latestEdit goes as getTime milliseconds in the first long slot; when it is null both the
        // slot id and the value are 0, so no date is written.
        Date latestEdit = entity.getLatestEdit();
        int __id3 = latestEdit != null ? idLatestEdit : 0;

        // icon and timeout are ints widened into the second and third long slots; the int, float
        // and double slots are left unused.
        long id = Cursor.collect313311(this.cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE, __id1, name, __id2, viewPin, 0, null, 0, null, __id3, __id3 != 0 ? latestEdit.getTime() : 0, idIcon, entity.getIcon(),
                idTimeout, entity.getTimeout(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // Project has no __boxStore field, so only the id is written back.
        entity.setId(id);
        return id;
    }
}
