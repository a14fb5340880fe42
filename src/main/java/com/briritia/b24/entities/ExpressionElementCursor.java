/*
 * Writes an ExpressionElement into the ObjectBox store and returns its id. A factory creates one
 * cursor for each transaction. Static constants cache each property's numeric id from
 * ExpressionElementInfo, so fields can be passed as id/value pairs. put first stores any parent
 * element, chart, gauge, indicator, metric or tank that still needs writing, each through its own
 * short-lived cursor, so every relation id read afterwards refers to a stored object. The fields
 * then go out over a chain of write calls ending with the one that carries the element's id, after
 * which the id and the store are attached to the entity.
 */
package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;
import io.objectbox.relation.ToOne;

public final class ExpressionElementCursor extends Cursor<ExpressionElement> {
    /**
     * Creates a cursor bound to the transaction. The store passed in is what put later attaches to
     * each written element.
     */
    static final class ExpressionElementCursorFactory implements CursorFactory<ExpressionElement> {
        @Override
        public Cursor<ExpressionElement> createCursor(Transaction tx, long cursor, BoxStore boxStoreForEntities) {
            return new ExpressionElementCursor(tx, cursor, boxStoreForEntities);
        }
    }

    private static final ExpressionElementInfo.ExpressionElementIdGetter ID_GETTER = ExpressionElementInfo.idGetter;

    private static final int PROPERTY_ELEMENT_ID = ExpressionElementInfo.elementIdProperty.id;
    private static final int PROPERTY_ORDER = ExpressionElementInfo.orderProperty.id;
    private static final int PROPERTY_TYPE = ExpressionElementInfo.typeProperty.id;
    private static final int PROPERTY_VALUE = ExpressionElementInfo.valueProperty.id;
    private static final int PROPERTY_SELECTABLE = ExpressionElementInfo.selectableProperty.id;
    private static final int PROPERTY_SELECTED = ExpressionElementInfo.selectedProperty.id;
    private static final int PROPERTY_TILE_TYPE = ExpressionElementInfo.tileTypeProperty.id;
    private static final int PROPERTY_PARENT_ID = ExpressionElementInfo.parentIdProperty.id;
    private static final int PROPERTY_CHART_ID = ExpressionElementInfo.chartIdProperty.id;
    private static final int PROPERTY_GAUGE_ID = ExpressionElementInfo.gaugeIdProperty.id;
    private static final int PROPERTY_INDICATOR_ID = ExpressionElementInfo.indicatorIdProperty.id;
    private static final int PROPERTY_METRIC_ID = ExpressionElementInfo.metricIdProperty.id;
    private static final int PROPERTY_TANK_ID = ExpressionElementInfo.tankIdProperty.id;

    /**
     * ExpressionElementInfo.instance supplies the entity's property and relation metadata to the
     * base cursor.
     */
    public ExpressionElementCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, ExpressionElementInfo.instance, boxStore);
    }

    @Override
    public final long getId(ExpressionElement entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(ExpressionElement entity) {
        // A new parent is put through a second cursor of this same type, so putting it runs this
        // method again. A chain of unstored ancestors is therefore written before this element
        // reads its parent id.
        ToOne<ExpressionElement> parentToOne = entity.getParent();
        if (parentToOne != null && parentToOne.internalRequiresPutTarget()) {
            Cursor<ExpressionElement> targetCursor = getRelationTargetCursor(ExpressionElement.class);
            try {
                parentToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        // The five tile links follow the same pattern as the parent. Each target cursor is closed
        // in finally, even if the nested put throws.
        ToOne<Chart> chartToOne = entity.getChart();
        if (chartToOne != null && chartToOne.internalRequiresPutTarget()) {
            Cursor<Chart> targetCursor = getRelationTargetCursor(Chart.class);
            try {
                chartToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Gauge> gaugeToOne = entity.getGauge();
        if (gaugeToOne != null && gaugeToOne.internalRequiresPutTarget()) {
            Cursor<Gauge> targetCursor = getRelationTargetCursor(Gauge.class);
            try {
                gaugeToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Indicator> indicatorToOne = entity.getIndicator();
        if (indicatorToOne != null && indicatorToOne.internalRequiresPutTarget()) {
            Cursor<Indicator> targetCursor = getRelationTargetCursor(Indicator.class);
            try {
                indicatorToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Metric> metricToOne = entity.getMetric();
        if (metricToOne != null && metricToOne.internalRequiresPutTarget()) {
            Cursor<Metric> targetCursor = getRelationTargetCursor(Metric.class);
            try {
                metricToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Tank> tankToOne = entity.getTank();
        if (tankToOne != null && tankToOne.internalRequiresPutTarget()) {
            Cursor<Tank> targetCursor = getRelationTargetCursor(Tank.class);
            try {
                tankToOne.internalPutTarget(targetCursor);
            } finally {
                targetCursor.close();
            }
        }

        // A null string gets property id 0, which leaves its slot unused so nothing is stored for
        // it. Further down, selectable and selected travel as the ints 1 or 0.
        String type = entity.getType();
        int typeId =
                type != null ? PROPERTY_TYPE : 0;
        String value = entity.getValue();
        int valueId =
                value != null ? PROPERTY_VALUE : 0;
        String tileType = entity.getTileType();
        int tileTypeId =
                tileType != null ? PROPERTY_TILE_TYPE : 0;

        // The properties are written over three calls; only the last one returns the stored id
        Cursor.collect313311(
                this.cursor, 0, PUT_FLAG_FIRST, typeId, type, valueId, value, tileTypeId, tileType, 0, null,
                PROPERTY_ELEMENT_ID, entity.getElementId(), PROPERTY_PARENT_ID, entity.getParent().getTargetId(), PROPERTY_CHART_ID, entity.getChart().getTargetId(),
                PROPERTY_ORDER, entity.getOrder(), PROPERTY_SELECTABLE, entity.isSelectable() ? 1 : 0, PROPERTY_SELECTED, entity.isSelected() ? 1 : 0,
                0, 0, 0, 0);
        // The middle call uses key 0 and no flag. It adds the gauge, indicator and metric ids;
        // every other slot is 0 or null and carries nothing.
        Cursor.collect313311(this.cursor, 0, 0, 0, null, 0, null, 0, null, 0, null, PROPERTY_GAUGE_ID,
                entity.getGauge().getTargetId(), PROPERTY_INDICATOR_ID, entity.getIndicator().getTargetId(), PROPERTY_METRIC_ID, entity.getMetric().getTargetId(),
                0, 0, 0, 0, 0, 0, 0, 0,
                0, 0);
        // The last call carries only the tank id, together with the entity id and
        // PUT_FLAG_COMPLETE. An id of 0 makes the store assign a fresh one.
        long newid = Cursor.collect313311(this.cursor, entity.getId(), PUT_FLAG_COMPLETE, 0, null, 0, null, 0, null, 0, null, PROPERTY_TANK_ID,
                entity.getTank().getTargetId(), 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0,
                0, 0, 0, 0);
        // A new element enters with id 0; writing newid back makes a later put update this record
        // instead of inserting another.
        entity.setId(newid);
        // Gives the element's relations a store to load their targets from after the put.
        attachBoxStore(entity);
        return newid;

    }
    /**
     * Runs after setId, so the entity holds both its new id and the store when put returns.
     */
    private void attachBoxStore(ExpressionElement expressionElement){
        expressionElement.__boxStore = this.boxStoreForEntities;
    }
}
