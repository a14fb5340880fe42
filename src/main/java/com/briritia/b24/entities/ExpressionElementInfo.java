/*
 * Describes the ExpressionElement entity to ObjectBox: fourteen property descriptors, an id
 * getter, a cursor factory and six to-one relations, all held in static fields next to one shared
 * instance. The instance is declared before the properties and relations because static fields
 * initialize in textual order and each of them takes it as an argument. Five relations point at
 * Chart, Gauge, Indicator, Metric and Tank, while parentRelation points back at ExpressionElement
 * itself, letting one element refer to another as its parent. The EntityInfo methods only return
 * constants or these fields.
 */
package com.briritia.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.ToOne;

/**
 * Entity metadata for {@link ExpressionElement}: properties, relations, id getter and cursor factory.
 */
public final class ExpressionElementInfo implements EntityInfo<ExpressionElement> {
    public final static Class<ExpressionElement> entityClass = ExpressionElement.class;

    public final static CursorFactory<ExpressionElement> cursorFactory = new ExpressionElementCursor.ExpressionElementCursorFactory();

    static final ExpressionElementIdGetter idGetter = new ExpressionElementIdGetter();

    /**
     * Declared after cursorFactory and idGetter and before every Property and RelationInfo; moving
     * it below them would hand those constructors a null instance.
     */
    public final static ExpressionElementInfo instance = new ExpressionElementInfo();

    /**
     * Position 0 and property id 1; the trailing true and "id" mark it as the id property and name
     * its stored field.
     */
    public static final Property<ExpressionElement> idProperty =
        new Property<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    /**
     * No RelationInfo in this class uses elementId, so it is kept as an ordinary long at position
     * 1 with property id 9 rather than as a link.
     */
    public static final Property<ExpressionElement> elementIdProperty =
        new Property<>(instance, 1, 9, Long.TYPE, "elementId");

    /**
     * Position and id happen to agree here (2 and 2), but they diverge elsewhere, for example
     * tileType at position 7 with id 10, so one must never be used for the other.
     */
    public static final Property<ExpressionElement> orderProperty =
        new Property<>(instance, 2, 2, Integer.TYPE, "order");

    public static final Property<ExpressionElement> typeProperty =
        new Property<>(instance, 3, 3, String.class, "type");

    public static final Property<ExpressionElement> valueProperty =
        new Property<>(instance, 4, 4, String.class, "value");

    public static final Property<ExpressionElement> selectableProperty =
        new Property<>(instance, 5, 5, Boolean.TYPE, "selectable");

    public static final Property<ExpressionElement> selectedProperty =
        new Property<>(instance, 6, 6, Boolean.TYPE, "selected");

    public static final Property<ExpressionElement> tileTypeProperty =
        new Property<>(instance, 7, 10, String.class, "tileType");

    /**
     * Each of the six relation id properties from here on ends in true and is handed to exactly
     * one RelationInfo below as the field holding its target's id.
     */
    public static final Property<ExpressionElement> parentIdProperty =
        new Property<>(instance, 8, 8, Long.TYPE, "parentId", true);

    public static final Property<ExpressionElement> chartIdProperty =
        new Property<>(instance, 9, 11, Long.TYPE, "chartId", true);

    public static final Property<ExpressionElement> gaugeIdProperty =
        new Property<>(instance, 10, 12, Long.TYPE, "gaugeId", true);

    public static final Property<ExpressionElement> indicatorIdProperty =
        new Property<>(instance, 11, 13, Long.TYPE, "indicatorId", true);

    public static final Property<ExpressionElement> metricIdProperty =
        new Property<>(instance, 12, 14, Long.TYPE, "metricId", true);

    public static final Property<ExpressionElement> tankIdProperty =
        new Property<>(instance, 13, 15, Long.TYPE, "tankId", true);

    /**
     * getAllProperties() returns this array itself, not a copy.
     */
    @SuppressWarnings("unchecked")
    public static final Property<ExpressionElement>[] allProperties = new Property[] {
        idProperty,
        elementIdProperty,
        orderProperty,
        typeProperty,
        valueProperty,
        selectableProperty,
        selectedProperty,
        tileTypeProperty,
        parentIdProperty,
        chartIdProperty,
        gaugeIdProperty,
        indicatorIdProperty,
        metricIdProperty,
        tankIdProperty
    };

    /**
     * Reads the id through ExpressionElement.getId(); getIdGetter returns the single shared object
     * held in idGetter.
     */
    static final class ExpressionElementIdGetter implements IdGetter<ExpressionElement> {
        @Override
        public long getId(ExpressionElement object) {
            return object.getId();
        }
    }

    @Override
    public int getEntityId() {
        return 13;
    }

    @Override
    public IdGetter<ExpressionElement> getIdGetter() {
        return idGetter;
    }

    @Override
    public Property<ExpressionElement>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public String getEntityName() {
        return "ExpressionElement";
    }

    /**
     * Matches getEntityName, so the stored entity name equals the class name.
     */
    @Override
    public String getDbName() {
        return "ExpressionElement";
    }

    @Override
    public Property<ExpressionElement> getIdProperty() {
        return idProperty;
    }

    @Override
    public Class<ExpressionElement> getEntityClass() {
        return entityClass;
    }

    @Override
    public CursorFactory<ExpressionElement> getCursorFactory() {
        return cursorFactory;
    }

    /**
     * Source and target info are both this same instance, so parentIdProperty holds the id of
     * another ExpressionElement; the getter returns the element's parent ToOne.
     */
    public final static io.objectbox.relation.RelationInfo<ExpressionElement, ExpressionElement> parentRelation = new io.objectbox.relation.RelationInfo<>(
        instance,
        instance,
        parentIdProperty,
        new ToOneGetter<ExpressionElement>() {
            @Override
            public ToOne<ExpressionElement> getToOne(ExpressionElement source) {
                return source.getParent();
            }
        }
);

    /**
     * Refers to ChartInfo.instance, so reading this field also initializes ChartInfo if that class
     * has not been initialized yet.
     */
    public final static io.objectbox.relation.RelationInfo<ExpressionElement, Chart> chartRelation =
        new io.objectbox.relation.RelationInfo<>(
            instance,
            ChartInfo.instance,
            chartIdProperty,
            new ToOneGetter<ExpressionElement>() {
                @Override
                public ToOne<Chart> getToOne(ExpressionElement source) {
                    return source.getChart();
                }
            }
    );

    /**
     * Same pattern for gauges: gaugeIdProperty holds the Gauge id and getGauge() supplies the
     * ToOne the library reads and updates.
     */
    public final static io.objectbox.relation.RelationInfo<ExpressionElement, Gauge> gaugeRelation =
        new io.objectbox.relation.RelationInfo<>(
            instance,
            GaugeEntityInfo.instance,
            gaugeIdProperty,
            new ToOneGetter<ExpressionElement>() {
                @Override
                public ToOne<Gauge> getToOne(ExpressionElement source) {
                    return source.getGauge();
                }
            }
    );

    /**
     * The indicator, metric and tank relations repeat this pattern, each with its own id property,
     * its own target info and its own getter on the element.
     */
    public final static io.objectbox.relation.RelationInfo<ExpressionElement, Indicator> indicatorRelation =
        new io.objectbox.relation.RelationInfo<>(
            instance,
            IndicatorEntityInfo.instance,
            indicatorIdProperty,
            new ToOneGetter<ExpressionElement>() {
                @Override
                public ToOne<Indicator> getToOne(ExpressionElement source) {
                    return source.getIndicator();
                }
            }
    );

    public final static io.objectbox.relation.RelationInfo<ExpressionElement, Metric> metricRelation =
        new io.objectbox.relation.RelationInfo<>(
            instance,
            MetricEntityInfo.instance,
            metricIdProperty,
            new ToOneGetter<ExpressionElement>() {
                @Override
                public ToOne<Metric> getToOne(ExpressionElement source) {
                    return source.getMetric();
                }
            }
    );

    /**
     * Declared after tankIdProperty, so the property it passes has already been set when this
     * field is built.
     */
    public final static io.objectbox.relation.RelationInfo<ExpressionElement, Tank> tankRelation =
        new io.objectbox.relation.RelationInfo<>(
            instance,
            TankEntityInfo.instance,
            tankIdProperty,
            new ToOneGetter<ExpressionElement>() {
                @Override
                public ToOne<Tank> getToOne(ExpressionElement source) {
                    return source.getTank();
                }
            }
    );

}
