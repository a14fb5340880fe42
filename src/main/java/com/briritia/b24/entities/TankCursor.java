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
     * Property ids are read once when the class loads. A string's id is sent only when its value
     * is present: put() passes 0 in place of a null string's id.
     */
    private final static int idTitle = TankEntityInfo.titleProperty.id;
    private final static int idExpression = TankEntityInfo.expressionProperty.id;
    private final static int idUnknownDisplayUnitName = TankEntityInfo.unknownDisplayUnitNameProperty.id;
    private final static int idMin = TankEntityInfo.minProperty.id;
    private final static int idMax = TankEntityInfo.maxProperty.id;
    private final static int idLowIndicatorColour = TankEntityInfo.lowIndicatorColourProperty.id;
    private final static int idMiddleIndicatorColour = TankEntityInfo.middleIndicatorColourProperty.id;
    private final static int idHighIndicatorColour = TankEntityInfo.highIndicatorColourProperty.id;
    private final static int idLowToMiddleThreshold = TankEntityInfo.lowToMiddleThresholdProperty.id;
    private final static int idMiddleToHighThreshold = TankEntityInfo.middleToHighThresholdProperty.id;
    private final static int idDashboardPosition = TankEntityInfo.dashboardPositionProperty.id;
    private final static int idSourceUnit = TankEntityInfo.sourceUnitIdProperty.id;
    private final static int idDisplayUnit = TankEntityInfo.displayUnitIdProperty.id;
    private final static int idProject = TankEntityInfo.projectIdProperty.id;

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
        // A null string is sent with property id 0 instead of its own id, which leaves that
        // slot empty.
        String title = entity.getTitle();
        int titleId = title != null ? idTitle : 0;
        String expression = entity.getExpression();
        int expressionId = expression != null ? idExpression : 0;
        String unknownDisplayUnitName = entity.getUnknownDisplayUnitName();
        int unknownDisplayUnitNameId = unknownDisplayUnitName != null ? idUnknownDisplayUnitName : 0;

        // Flag 1 opens a put that the next call completes, so only the second call carries the
        // entity id. Zero ids paired with null or 0.0f fill the slots Tank does not use.
        collect313311(cursor, 0, PUT_FLAG_FIRST,
                titleId, title, expressionId, expression, unknownDisplayUnitNameId, unknownDisplayUnitName,
                0,  null,
                idSourceUnit, entity.getSourceUnit().getTargetId(), idDisplayUnit, entity.getDisplayUnit().getTargetId(), idProject, entity.project.getTargetId(), idLowIndicatorColour, entity.getLowIndicatorColour(), idMiddleIndicatorColour, entity.getMiddleIndicatorColour(), idHighIndicatorColour, entity.getHighIndicatorColour(), 0, 0.0f,
                idMin, entity.getMin());
        // Flag 2 completes the put and returns the id the entity was stored under. A new entity
        // with id 0 gets a fresh id.
        long id = collect002033(cursor, entity.getId(), PUT_FLAG_COMPLETE, 
                idDashboardPosition, entity.getDashboardPosition(), 
                0, 0, 
                0, 0, 
                0, 0, 
                0, 0, 
                idMax, entity.getMax(), 
                idLowToMiddleThreshold, entity.getLowToMiddleThreshold(), 
                idMiddleToHighThreshold, entity.getMiddleToHighThreshold());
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
