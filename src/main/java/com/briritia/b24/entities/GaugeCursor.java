/*
 * Writes a Gauge into the ObjectBox store as one record and gives the entity the id the store
 * assigned. The factory creates a cursor for each transaction. The static PROPERTY_ constants
 * cache each property's numeric id from GaugeEntityInfo, so put can pass fields as id/value pairs.
 * Linked units and the project are put first when they still need writing, so the relation ids
 * read next refer to stored objects. The fields then go out in two calls: the first opens the
 * record and the second completes it under the entity's id and returns the stored id.
 */
package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class GaugeCursor extends Cursor<Gauge> {
    static final class GaugeCursorFactory implements CursorFactory<Gauge> {
        @Override
        public Cursor<Gauge> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new GaugeCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final GaugeEntityInfo.GaugeIdGetter ID_GETTER = GaugeEntityInfo.idGetter;

    private static final int PROPERTY_TITLE = GaugeEntityInfo.titleProperty.id;
    private static final int PROPERTY_EXPRESSION = GaugeEntityInfo.expressionProperty.id;
    private static final int PROPERTY_UNKNOWN_DISPLAY_UNIT_NAME = GaugeEntityInfo.unknownDisplayUnitNameProperty.id;
    private static final int PROPERTY_MIN = GaugeEntityInfo.minProperty.id;
    private static final int PROPERTY_MAX = GaugeEntityInfo.maxProperty.id;
    private static final int PROPERTY_LOW_INDICATOR_COLOUR = GaugeEntityInfo.lowIndicatorColourProperty.id;
    private static final int PROPERTY_MIDDLE_INDICATOR_COLOUR = GaugeEntityInfo.middleIndicatorColourProperty.id;
    private static final int PROPERTY_HIGH_INDICATOR_COLOUR = GaugeEntityInfo.highIndicatorColourProperty.id;
    private static final int PROPERTY_LOW_TO_MIDDLE_THRESHOLD = GaugeEntityInfo.lowToMiddleThresholdProperty.id;
    private static final int PROPERTY_MIDDLE_TO_HIGH_THRESHOLD = GaugeEntityInfo.middleToHighThresholdProperty.id;
    private static final int PROPERTY_DASHBOARD_POSITION = GaugeEntityInfo.dashboardPositionProperty.id;
    private static final int PROPERTY_SOURCE_UNIT_ID = GaugeEntityInfo.sourceUnitIdProperty.id;
    private static final int PROPERTY_DISPLAY_UNIT_ID = GaugeEntityInfo.displayUnitIdProperty.id;
    private static final int PROPERTY_PROJECT_ID = GaugeEntityInfo.projectIdProperty.id;

    public GaugeCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, GaugeEntityInfo.instance, boxStore);
    }

    @Override
    public final long getId(Gauge entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(Gauge entity) {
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
        // strings, the three relation ids, the three indicator colours and min; slots passed as 0
        // or null carry nothing.
        Cursor.collect313311(this.cursor,
                0, PUT_FLAG_FIRST, titleId, title, expressionId, expression, unknownDisplayUnitNameId,
                unknownDisplayUnitName, 0, null, PROPERTY_SOURCE_UNIT_ID, entity.getSourceUnit().getTargetId(), PROPERTY_DISPLAY_UNIT_ID, entity.getDisplayUnit().getTargetId(),
                PROPERTY_PROJECT_ID, entity.project.getTargetId(), PROPERTY_LOW_INDICATOR_COLOUR, entity.getLowIndicatorColour(), PROPERTY_MIDDLE_INDICATOR_COLOUR, entity.getMiddleIndicatorColour(),
                PROPERTY_HIGH_INDICATOR_COLOUR, entity.getHighIndicatorColour(), 0, 0,
                PROPERTY_MIN, entity.getMin()
        );
        // The second call carries dashboardPosition, max and both thresholds, together with the
        // entity's id and PUT_FLAG_COMPLETE. An id of 0 makes the store assign a new one, which
        // comes back as newid.
        long newid = Cursor.collect002033(this.cursor, entity.getId(), PUT_FLAG_COMPLETE, PROPERTY_DASHBOARD_POSITION, entity.getDashboardPosition(), 0, 0, 0, 0, 0, 0, 0, 0,
                PROPERTY_MAX, entity.getMax(), PROPERTY_LOW_TO_MIDDLE_THRESHOLD, entity.getLowToMiddleThreshold(), PROPERTY_MIDDLE_TO_HIGH_THRESHOLD, entity.getMiddleToHighThreshold());
        // With the id written back, a later put of the same gauge updates this record instead of
        // inserting another.
        entity.setId(newid);
        attachBoxStore(entity);
        return newid;

    }
    /**
     * Lets the gauge's ToOne fields resolve their targets from this store after the put.
     */
    private void attachBoxStore(Gauge gauge){
        gauge.__boxStore = this.boxStoreForEntities;
    }
}
