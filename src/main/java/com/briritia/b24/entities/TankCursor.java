package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/**
 * Cursor for {@link Tank} entities.
 */
public final class TankCursor extends Cursor<Tank> {
    /**
     * Read once when the class loads; getId() passes every id lookup to it.
     */
    private final static TankEntityInfo.TankIdGetter idGetter = TankEntityInfo.idGetter;

    /**
     * Offsets are read once when the class loads. Each is sent only when its value is present,
     * because put() uses 0 in place of a null string's offset.
     */
    private final static int stringOffset1 = TankEntityInfo.titleProperty.id;
    private final static int stringOffset2 = TankEntityInfo.expressionProperty.id;
    private final static int stringOffset3 = TankEntityInfo.unknownDisplayUnitNameProperty.id;
    private final static int propertyOffset4 = TankEntityInfo.minProperty.id;
    private final static int propertyOffset5 = TankEntityInfo.maxProperty.id;
    private final static int propertyOffset6 = TankEntityInfo.lowIndicatorColourProperty.id;
    private final static int propertyOffset7 = TankEntityInfo.middleIndicatorColourProperty.id;
    private final static int propertyOffset8 = TankEntityInfo.highIndicatorColourProperty.id;
    private final static int propertyOffset9 = TankEntityInfo.lowToMiddleThresholdProperty.id;
    private final static int propertyOffset10 = TankEntityInfo.middleToHighThresholdProperty.id;
    private final static int propertyOffset11 = TankEntityInfo.dashboardPositionProperty.id;
    private final static int firstUnitOffset = TankEntityInfo.sourceUnitIdProperty.id;
    private final static int secondUnitOffset = TankEntityInfo.displayUnitIdProperty.id;
    private final static int projectOffset = TankEntityInfo.projectIdProperty.id;

    public TankCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TankEntityInfo.instance, boxStore);
    }

    static final class TankCursorFactory implements CursorFactory<Tank> {
        @Override
        public Cursor<Tank> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new TankCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public final long getId(Tank entity) {
        return idGetter.getId(entity);
    }

    /** Puts pending to-one targets, then the entity in two parts; returns the id it was stored under. */
    @Override
    public final long put(Tank entity) {
        // Related targets are handled before the entity because the collect calls below read each
        // relation's target id. A null ToOne field is skipped here.
        ToOne<Unit> sourceUnit = entity.getSourceUnit();
        if (sourceUnit != null && sourceUnit.internalRequiresPutTarget()) {
            Cursor<Unit> targetCursor = getRelationTargetCursor(Unit.class);
            try {
                sourceUnit.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Unit> displayUnit = entity.getDisplayUnit();
        if (displayUnit != null && displayUnit.internalRequiresPutTarget()) {
            Cursor<Unit> targetCursor = getRelationTargetCursor(Unit.class);
            try {
                displayUnit.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Project> project = entity.project;
        if (project != null && project.internalRequiresPutTarget()) {
            Cursor<Project> targetCursor = getRelationTargetCursor(Project.class);
            try {
                project.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        // A null string is sent with offset 0 instead of its property offset, which leaves that
        // slot empty.
        String title = entity.getTitle();
        int titleOffset = title != null ? stringOffset1 : 0;
        String expression = entity.getExpression();
        int expressionOffset = expression != null ? stringOffset2 : 0;
        String unknownDisplayUnitName = entity.getUnknownDisplayUnitName();
        int unknownDisplayUnitNameOffset = unknownDisplayUnitName != null ? stringOffset3 : 0;

        // Flag 1 opens a put that the next call completes, so only the second call carries the
        // entity id. Zero offsets paired with null or 0.0f fill the slots Tank does not use.
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                titleOffset, title, expressionOffset, expression, unknownDisplayUnitNameOffset, unknownDisplayUnitName,
                0,  null,
                firstUnitOffset, entity.getSourceUnit().getTargetId(), secondUnitOffset, entity.getDisplayUnit().getTargetId(), projectOffset, entity.project.getTargetId(), propertyOffset6, entity.getLowIndicatorColour(), propertyOffset7, entity.getMiddleIndicatorColour(), propertyOffset8, entity.getHighIndicatorColour(), 0, 0.0f,
                propertyOffset4, entity.getMin());
        // Flag 2 completes the put and returns the id the entity was stored under. A new entity
        // with id 0 gets a fresh id.
        long id = collect002033(cursor, entity.getId(), PUT_FLAG_COMPLETE, 
                propertyOffset11, entity.getDashboardPosition(), 
                0, 0, 
                0, 0, 
                0, 0, 
                0, 0, 
                propertyOffset5, entity.getMax(), 
                propertyOffset9, entity.getLowToMiddleThreshold(), 
                propertyOffset10, entity.getMiddleToHighThreshold());
        // Writing the id back means a later put of this object reuses the same id.
        entity.setId(id);
        setBoxStore(entity);
        return id;
    }

    /**
     * Only entities with a __boxStore field get this step, so the Transmitter and Unit cursors
     * leave it out.
     */
    private void setBoxStore(Tank entity) {
        entity.__boxStore = boxStoreForEntities;
    }
}
