/*
 * Writes Metric objects into the ObjectBox store through one transaction's native cursor. put
 * saves any related Unit or Project that still lacks an id, then streams the fields in three
 * native calls: collect400000 for the first four strings, a middle collect313311 for the remaining
 * strings, relation ids, colours and one threshold, and a final collect313311 with the entity id,
 * the dashboard position and the other threshold. The returned id and the store are then set on
 * the entity.
 */
package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

/** @see Metric */
public final class MetricCursor extends Cursor<Metric> {
    /**
     * Builds a MetricCursor for a given transaction and native cursor handle when the store asks
     * for one.
     */
    static final class Factory implements CursorFactory<Metric> {
        @Override
        public Cursor<Metric> createCursor(Transaction tx,
                long cursor, BoxStore boxStoreForEntities) {
            return new MetricCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final MetricEntityInfo.MetricIdGetter idGetter = MetricEntityInfo.idGetter;

    /**
     * Native property ids, read once at class load and reused as slot ids in every put.
     */
    private final static int idTitle = MetricEntityInfo.titleProperty.id;
    private final static int idExpression = MetricEntityInfo.expressionProperty.id;
    private final static int idUnknownDisplayUnitName = MetricEntityInfo.unknownDisplayUnitNameProperty.id;
    private final static int idMetric = MetricEntityInfo.metricProperty.id;
    private final static int idFormat = MetricEntityInfo.formatProperty.id;
    private final static int idAction = MetricEntityInfo.actionProperty.id;
    private final static int idLowIndicatorColour = MetricEntityInfo.lowIndicatorColourProperty.id;
    private final static int idMiddleIndicatorColour = MetricEntityInfo.middleIndicatorColourProperty.id;
    private final static int idHighIndicatorColour = MetricEntityInfo.highIndicatorColourProperty.id;
    private final static int idLowToMiddleThreshold = MetricEntityInfo.lowToMiddleThresholdProperty.id;
    private final static int idMiddleToHighThreshold = MetricEntityInfo.middleToHighThresholdProperty.id;
    private final static int idDashboardPosition = MetricEntityInfo.dashboardPositionProperty.id;
    private final static int idSourceUnit = MetricEntityInfo.sourceUnitIdProperty.id;
    private final static int idDisplayUnit = MetricEntityInfo.displayUnitIdProperty.id;
    private final static int idProject = MetricEntityInfo.projectIdProperty.id;

    public MetricCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, MetricEntityInfo.instance, boxStore);
    }

    /**
     * Gives the stored entity the store reference that its ToOne relations can use to load
     * targets.
     */
    private void attachBoxStore(Metric entity) {
        entity.__boxStore = boxStoreForEntities;
    }

    @Override
    public final long getId(Metric entity) {
        return idGetter.getId(entity);
    }

    /**
     * Relation targets are saved before any field is collected, because the collect calls read
     * target ids and an unsaved target still has id 0.
     */
    @Override
    public final long put(Metric entity) {
        ToOne<Unit> sourceUnit = entity.getSourceUnit();
        // Runs only when the relation holds a target object without an id; the nested cursor is
        // closed in finally even if that put throws.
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
        // A null string gets property id 0, the id the unused slots also get, so its value is
        // skipped.
        String title = entity.getTitle();
        int __id1 = title != null ? idTitle : 0;
        String expression = entity.getExpression();
        int __id2 = expression != null ? idExpression : 0;
        String unknownDisplayUnitName = entity.getUnknownDisplayUnitName();
        int __id3 = unknownDisplayUnitName != null ? idUnknownDisplayUnitName : 0;
        String metric = entity.getMetric();
        int __id4 = metric != null ? idMetric : 0;

        // Opening call with PUT_FLAG_FIRST; collect400000 takes four strings, and with six strings
        // to store the put needs this extra call before the two collect313311 calls.
        collect400000(this.cursor, 0, PUT_FLAG_FIRST, __id1, title, __id2, expression, __id3, unknownDisplayUnitName, __id4, metric);

        // format and action go into the middle call's first two string slots.
        String format = entity.getFormat();
        int __id5 = format != null ? idFormat : 0;
        String action = entity.getAction();
        int __id6 = action != null ? idAction : 0;

        // Middle call, passing id 0 and flag 0. It carries format and action, the three relations'
        // target ids, the three colours and lowToMiddleThreshold.
        long id = Cursor.collect313311(this.cursor, 0, 0, __id5, format, __id6, action, 0, null, 0, null, idSourceUnit, entity.getSourceUnit().getTargetId(),
                idDisplayUnit, entity.getDisplayUnit().getTargetId(), idProject, entity.project.getTargetId(),
                idLowIndicatorColour, entity.getLowIndicatorColour(), idMiddleIndicatorColour, entity.getMiddleIndicatorColour(), idHighIndicatorColour, entity.getHighIndicatorColour(),
                0, 0,
                idLowToMiddleThreshold, entity.getLowToMiddleThreshold());
        // Completing call: the entity's own id, where 0 lets the store assign one,
        // dashboardPosition widened into a long slot and middleToHighThreshold in the double slot;
        // only this call's return value becomes the id.
        id = Cursor.collect313311(this.cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null,
                idDashboardPosition, entity.getDashboardPosition(),
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                idMiddleToHighThreshold, entity.getMiddleToHighThreshold());
        // Writing the id back makes a later put of the same object update it rather than add
        // another.
        entity.setId(id);
        this.attachBoxStore(entity);
        return id;
    }
}
