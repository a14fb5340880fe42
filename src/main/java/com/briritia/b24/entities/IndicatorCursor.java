/*
 * Writes Indicator objects into the ObjectBox store through one transaction's native cursor. put
 * first saves any related Unit or Project that still lacks an id, so every relation has a usable
 * target id, then hands the fields to the native side in two collect313311 calls, the first
 * opening the put and the second completing it. Finally it writes the returned id and the store
 * back onto the entity. Property ids are read from IndicatorEntityInfo once, into static fields
 * shared by all cursors.
 */
package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/** @see Indicator */
public final class IndicatorCursor extends Cursor<Indicator> {
    /**
     * Builds an IndicatorCursor for a given transaction and native cursor handle when the store
     * asks for one.
     */
    static final class Factory implements CursorFactory<Indicator> {
        @Override
        public Cursor<Indicator> createCursor(Transaction tx,
                long cursor, BoxStore boxStoreForEntities) {
            return new IndicatorCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final IndicatorEntityInfo.IndicatorIdGetter idGetter = IndicatorEntityInfo.idGetter;

    /**
     * Native property ids, read once when the class loads and passed as slot ids in every put.
     */
    private final static int idTitle = IndicatorEntityInfo.titleProperty.id;
    private final static int idExpression = IndicatorEntityInfo.expressionProperty.id;
    private final static int idUnknownDisplayUnitName = IndicatorEntityInfo.unknownDisplayUnitNameProperty.id;
    private final static int idLowIndicatorColour = IndicatorEntityInfo.lowIndicatorColourProperty.id;
    private final static int idMiddleIndicatorColour = IndicatorEntityInfo.middleIndicatorColourProperty.id;
    private final static int idHighIndicatorColour = IndicatorEntityInfo.highIndicatorColourProperty.id;
    private final static int idLowToMiddleThreshold = IndicatorEntityInfo.lowToMiddleThresholdProperty.id;
    private final static int idMiddleToHighThreshold = IndicatorEntityInfo.middleToHighThresholdProperty.id;
    private final static int idDashboardPosition = IndicatorEntityInfo.dashboardPositionProperty.id;
    private final static int idSourceUnit = IndicatorEntityInfo.sourceUnitIdProperty.id;
    private final static int idDisplayUnit = IndicatorEntityInfo.displayUnitIdProperty.id;
    private final static int idProject = IndicatorEntityInfo.projectIdProperty.id;

    public IndicatorCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, IndicatorEntityInfo.instance, boxStore);
    }

    /**
     * Gives the stored entity a reference to the store, which its ToOne relations can use to load
     * targets.
     */
    private void attachBoxStore(Indicator entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    @Override
    public final long getId(Indicator entity) {
        return idGetter.getId(entity);
    }

    /**
     * Relations are handled before any field is collected, because the collect calls read each
     * target id and a target that was never put still has id 0.
     */
    @Override
    public final long put(Indicator entity) {
        ToOne<Unit> sourceUnit = entity.getSourceUnit();
        // Needed when the relation holds a target object that has no id yet; the Unit cursor is
        // closed in finally even if the nested put throws.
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
        // Same step for the project, using a Project cursor.
        ToOne<Project> project = entity.project;
        if (project != null && project.internalRequiresPutTarget()) {
            Cursor<Project> targetCursor = getRelationTargetCursor(Project.class);
            try {
                project.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        // A null string gets property id 0, like the unused slots, so its value is left out rather
        // than written.
        String title = entity.getTitle();
        int __id1 = title != null ? idTitle : 0;
        String expression = entity.getExpression();
        int __id2 = expression != null ? idExpression : 0;
        String unknownDisplayUnitName = entity.getUnknownDisplayUnitName();
        int __id3 = unknownDisplayUnitName != null ? idUnknownDisplayUnitName : 0;

        // Each collect313311 call has a single double slot, so the two thresholds need two calls.
        // This call carries the three strings (the fourth string slot is empty), the three
        // relations' target ids, the three colours and lowToMiddleThreshold. The float slot is
        // unused.
        long id = Cursor.collect313311(this.cursor, 0, PUT_FLAG_FIRST,
                __id1, title, __id2, expression, __id3, unknownDisplayUnitName, 0, null, idSourceUnit, entity.getSourceUnit().getTargetId(),
                idDisplayUnit, entity.getDisplayUnit().getTargetId(), idProject, entity.project.getTargetId(),
                idLowIndicatorColour, entity.getLowIndicatorColour(), idMiddleIndicatorColour, entity.getMiddleIndicatorColour(), idHighIndicatorColour, entity.getHighIndicatorColour(),
                0, 0,
                idLowToMiddleThreshold, entity.getLowToMiddleThreshold());
        // Completing call: it passes the entity's own id, where 0 lets the store assign one,
        // carries dashboardPosition widened into a long slot and middleToHighThreshold in the
        // double slot, and returns the final id.
        id = Cursor.collect313311(this.cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null,
                idDashboardPosition, entity.getDashboardPosition(),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                idMiddleToHighThreshold, entity.getMiddleToHighThreshold());
        // With the id written back, a later put of the same object updates the stored record
        // instead of adding a new one.
        entity.setId(id);
        this.attachBoxStore(entity);
        return id;
    }
}
