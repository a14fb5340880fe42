/*
 * Writes a Chart into the ObjectBox store as one record and hands the store-assigned id back to
 * the entity. The factory creates a cursor for each transaction. The static PROPERTY_ constants
 * cache each property's numeric id from ChartInfo, so put can pass fields as id/value pairs. In
 * put, any linked Unit or Project that still needs writing is put first through its own cursor, so
 * the relation ids read afterwards refer to stored objects. The fields then go out in two calls:
 * the first opens the record and the second completes it under the entity's id.
 */
package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class ChartCursor extends Cursor<Chart> {
    static final class ChartCursorFactory implements CursorFactory<Chart> {
        @Override
        public Cursor<Chart> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new ChartCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final ChartInfo.ChartIdGetter ID_GETTER = ChartInfo.idGetter;

    private static final int PROPERTY_TITLE = ChartInfo.titleProperty.id;
    private static final int PROPERTY_EXPRESSION = ChartInfo.expressionProperty.id;
    private static final int PROPERTY_UNKNOWN_DISPLAY_UNIT_NAME = ChartInfo.unknownDisplayUnitNameProperty.id;
    private static final int PROPERTY_Y_AXIS_MIN = ChartInfo.yAxisMinProperty.id;
    private static final int PROPERTY_Y_AXIS_MAX = ChartInfo.yAxisMaxProperty.id;
    private static final int PROPERTY_UPDATE = ChartInfo.updateProperty.id;
    private static final int PROPERTY_UPDATE2 = ChartInfo.update2Property.id;
    private static final int PROPERTY_NUMBER_OF_POINTS = ChartInfo.numberOfPointsProperty.id;
    private static final int PROPERTY_TRACE_COLOUR = ChartInfo.traceColourProperty.id;
    private static final int PROPERTY_DASHBOARD_POSITION = ChartInfo.dashboardPositionProperty.id;
    private static final int PROPERTY_SOURCE_UNIT_ID = ChartInfo.sourceUnitIdProperty.id;
    private static final int PROPERTY_DISPLAY_UNIT_ID = ChartInfo.displayUnitIdProperty.id;
    private static final int PROPERTY_PROJECT_ID = ChartInfo.projectIdProperty.id;

    public ChartCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ChartInfo.instance, boxStore);
    }

    @Override
    public final long getId(Chart entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Chart entity) {
        ToOne<Unit> sourceUnitToOne = entity.getSourceUnit();
        // Only a target that still needs writing is put. The temporary target cursor is closed in
        // finally, even if that nested put throws.
        if (sourceUnitToOne != null && sourceUnitToOne.internalRequiresPutTarget()) {
            Cursor<Unit> targetCursor = getRelationTargetCursor(Unit.class);
            try {
                sourceUnitToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Unit> displayUnitToOne = entity.getDisplayUnit();
        if (displayUnitToOne != null && displayUnitToOne.internalRequiresPutTarget()) {
            Cursor<Unit> targetCursor = getRelationTargetCursor(Unit.class);
            try {
                displayUnitToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Project> projectToOne = entity.project;
        if (projectToOne != null && projectToOne.internalRequiresPutTarget()) {
            Cursor<Project> targetCursor = getRelationTargetCursor(Project.class);
            try {
                projectToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        // A null string gets property id 0, which marks its slot as unused, so nothing is written
        // for that property.
        String title = entity.getTitle();
        int titleId =
                title != null ? PROPERTY_TITLE : 0;
        String expression = entity.getExpression();
        int expressionId =
                expression != null ? PROPERTY_EXPRESSION : 0;
        String unknownDisplayUnitName = entity.getUnknownDisplayUnitName();
        int unknownDisplayUnitNameId =
                unknownDisplayUnitName != null ? PROPERTY_UNKNOWN_DISPLAY_UNIT_NAME : 0;

        // The first call opens the record with key 0 and PUT_FLAG_FIRST. It carries the three
        // strings, the three relation ids, update, numberOfPoints, traceColour and YAxisMin; slots
        // passed as 0 or null carry nothing.
        Cursor.collect313311(this.cursor,
                0, PUT_FLAG_FIRST, titleId, title, expressionId, expression, unknownDisplayUnitNameId,
                unknownDisplayUnitName, 0, null, PROPERTY_SOURCE_UNIT_ID, entity.getSourceUnit().getTargetId(), PROPERTY_DISPLAY_UNIT_ID, entity.getDisplayUnit().getTargetId(),
                PROPERTY_PROJECT_ID, entity.project.getTargetId(), PROPERTY_UPDATE, entity.getUpdate(), PROPERTY_NUMBER_OF_POINTS, entity.getNumberOfPoints(),
                PROPERTY_TRACE_COLOUR, entity.getTraceColour(), 0, 0,
                PROPERTY_Y_AXIS_MIN, entity.getYAxisMin()
        );
        // The second call passes the entity's id with PUT_FLAG_COMPLETE, along with
        // dashboardPosition, YAxisMax and update2. An id of 0 makes the store assign a fresh one,
        // and the id the record actually got comes back as newid.
        long newid = Cursor.collect002033(this.cursor, entity.getId(), PUT_FLAG_COMPLETE, PROPERTY_DASHBOARD_POSITION, entity.getDashboardPosition(), 0, 0, 0, 0, 0, 0, 0, 0,
                PROPERTY_Y_AXIS_MAX, entity.getYAxisMax(), PROPERTY_UPDATE2, entity.getUpdate2(), 0, 0);
        // With the id written back, a later put of the same object updates this record instead of
        // inserting a copy.
        entity.setId(newid);
        attachBoxStore(entity);
        return newid;

    }
    /**
     * Lets the chart's ToOne fields resolve their targets from this store after the put.
     */
    private void attachBoxStore(Chart chart){
        chart.__boxStore = this.boxStoreForEntities;
    }
}
