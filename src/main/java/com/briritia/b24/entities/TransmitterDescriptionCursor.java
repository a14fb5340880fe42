/*
 * Writes TransmitterDescription objects for ObjectBox. put first stores any pending Project and
 * Transmitter targets through their own cursors so their ids exist. It then sends the description
 * and both target ids in a single collect call, writes the returned id back to the object and
 * attaches the store to it. The factory builds a cursor for a given transaction, and getId defers
 * to the shared id getter.
 */
package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor for {@link TransmitterDescription} entities.
 */
public final class TransmitterDescriptionCursor extends Cursor<TransmitterDescription> {
    private final static TransmitterDescriptionEntityInfo.TransmitterDescriptionIdGetter idGetter = TransmitterDescriptionEntityInfo.idGetter;

    /**
     * Named offsets, but these hold property ids, read once when the class loads.
     */
    private final static int descriptionOffset = TransmitterDescriptionEntityInfo.descriptionProperty.id;
    private final static int projectOffset = TransmitterDescriptionEntityInfo.projectIdProperty.id;
    private final static int transmitterOffset = TransmitterDescriptionEntityInfo.transmitterIdProperty.id;

    public TransmitterDescriptionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TransmitterDescriptionEntityInfo.instance, boxStore);
    }

    static final class TransmitterDescriptionCursorFactory implements CursorFactory<TransmitterDescription> {
        @Override
        public Cursor<TransmitterDescription> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TransmitterDescriptionCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public final long getId(TransmitterDescription entity) {
        return idGetter.getId(entity);
    }

    /** Puts pending to-one targets, then the entity; returns the id it was stored under. */
    @Override
    public final long put(TransmitterDescription entity) {
        // The project and transmitter targets are handled before the entity because the collect
        // call below reads each relation's target id. A null ToOne field is skipped.
        ToOne<Project> project = entity.project;
        if (project != null && project.internalRequiresPutTarget()) {
            // Opens a separate cursor for the target entity and closes it in finally even when
            // putting the target throws.
            Cursor<Project> targetCursor = getRelationTargetCursor(Project.class);
            try {
                // Stores the target when needed so its id is assigned before getTargetId is read
                // in the collect call below.
                project.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Transmitter> transmitter = entity.transmitter;
        if (transmitter != null && transmitter.internalRequiresPutTarget()) {
            Cursor<Transmitter> targetCursor = getRelationTargetCursor(Transmitter.class);
            try {
                transmitter.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String description = entity.getDescription();
        // A null description sends id 0, so that slot stays empty instead of holding a string.
        int descriptionOffset = description != null ? TransmitterDescriptionCursor.descriptionOffset : 0;

        // One call with both flags; the two relation ids go into long slots, and an entity id of 0
        // asks for a new id.
        long id = collect313311(cursor, entity.getId(), PUT_FLAG_FIRST | PUT_FLAG_COMPLETE,
                descriptionOffset, description, 0,  null, 0,  null, 0,  null,
                projectOffset, entity.project.getTargetId(), transmitterOffset, entity.transmitter.getTargetId(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0);
        entity.setId(id);
        // Gives the object the store it was written through, kept in the transient __boxStore
        // field.
        setBoxStore(entity);
        return id;
    }

    private void setBoxStore(TransmitterDescription entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
