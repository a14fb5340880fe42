package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.j.a_2;
import io.objectbox.relation.ToOne;

/**
 * Cursor for {@link TransmitterDescription} entities.
 */
public final class TransmitterDescriptionCursor extends Cursor<TransmitterDescription> {
    private final static TransmitterDescriptionEntityInfo.TransmitterDescriptionIdGetter idGetter = TransmitterDescriptionEntityInfo.idGetter;

    /**
     * Read once when the class loads. The two relation offsets are always sent, and the
     * description offset only when description is non-null.
     */
    private final static int descriptionOffset = TransmitterDescriptionEntityInfo.descriptionProperty.b;
    private final static int projectOffset = TransmitterDescriptionEntityInfo.projectIdProperty.b;
    private final static int transmitterOffset = TransmitterDescriptionEntityInfo.transmitterIdProperty.b;

    public TransmitterDescriptionCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TransmitterDescriptionEntityInfo.instance, boxStore);
    }

    static final class TransmitterDescriptionCursorFactory implements a_2<TransmitterDescription> {
        @Override
        public Cursor<TransmitterDescription> a(Transaction tx, long cursor, BoxStore boxStore) {
            return new TransmitterDescriptionCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public final long a(TransmitterDescription entity) {
        return idGetter.a(entity);
    }

    /** Puts pending to-one targets, then the entity; returns the id it was stored under. */
    @Override
    public final long b(TransmitterDescription entity) {
        // The project and transmitter targets are handled before the entity because the collect
        // call below reads each relation's b() value. A null ToOne field is skipped.
        ToOne<Project> project = entity.project;
        if (project != null && project.c()) {
            Cursor<Project> targetCursor = a(Project.class);
            try {
                project.a(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Transmitter> transmitter = entity.transmitter;
        if (transmitter != null && transmitter.c()) {
            Cursor<Transmitter> targetCursor = a(Transmitter.class);
            try {
                transmitter.a(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        String description = entity.getDescription();
        // A null description is sent with offset 0, which leaves that string slot empty.
        int descriptionOffset = description != null ? TransmitterDescriptionCursor.descriptionOffset : 0;

        // Flag 3 does the whole put in one call. The two relation values take the first two
        // numeric slots, and all other slots pass 0.
        long id = collect313311(c, entity.getId(), 3,
                descriptionOffset, description, 0,  null, 0,  null, 0,  null,
                projectOffset, entity.project.b(), transmitterOffset, entity.transmitter.b(), 0, 0, 0, 0, 0, 0, 0, 0, 0, 0.0f, 0, 0.0);
        entity.setId(id);
        // Set only after the put, once the entity holds its assigned id.
        setBoxStore(entity);
        return id;
    }

    private void setBoxStore(TransmitterDescription entity) {
        entity.__boxStore = d;
    }
}
