package com.briritia.b24.entities;

import io.objectbox.c_2;
import io.objectbox.h;
import io.objectbox.j.a_2;
import io.objectbox.j.b_2;
import io.objectbox.j.g;
import io.objectbox.relation.ToOne;

/**
 * Entity metadata for {@link ExpressionElement}: properties, relations, id getter and cursor factory.
 */
public final class ExpressionElementInfo implements c_2<ExpressionElement> {
    public final static Class<ExpressionElement> entityClass = ExpressionElement.class;

    /**
     * cursorFactory and idGetter come before instance, and instance before every property and
     * relation, because static fields initialise in textual order.
     */
    public final static a_2<ExpressionElement> cursorFactory = new ExpressionElementCursor.ExpressionElementCursorFactory();

    static final ExpressionElementIdGetter idGetter = new ExpressionElementIdGetter();

    public final static ExpressionElementInfo instance = new ExpressionElementInfo();

    /**
     * The second argument counts 0 to 13 in allProperties order. The third argument does not
     * follow that order, so neither can be derived from the other.
     */
    public static final h<ExpressionElement> idProperty =
        new h<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    /**
     * elementId is a plain long that none of the relations below uses.
     */
    public static final h<ExpressionElement> elementIdProperty =
        new h<>(instance, 1, 9, Long.TYPE, "elementId");

    public static final h<ExpressionElement> orderProperty =
        new h<>(instance, 2, 2, Integer.TYPE, "order");

    public static final h<ExpressionElement> typeProperty =
        new h<>(instance, 3, 3, String.class, "type");

    public static final h<ExpressionElement> valueProperty =
        new h<>(instance, 4, 4, String.class, "value");

    public static final h<ExpressionElement> selectableProperty =
        new h<>(instance, 5, 5, Boolean.TYPE, "selectable");

    public static final h<ExpressionElement> selectedProperty =
        new h<>(instance, 6, 6, Boolean.TYPE, "selected");

    public static final h<ExpressionElement> tileTypeProperty =
        new h<>(instance, 7, 10, String.class, "tileType");

    /**
     * Each of the six id properties from here down backs one relation declared below, in the same
     * order: parent, chart, gauge, indicator, metric, tank.
     */
    public static final h<ExpressionElement> parentIdProperty =
        new h<>(instance, 8, 8, Long.TYPE, "parentId", true);

    public static final h<ExpressionElement> chartIdProperty =
        new h<>(instance, 9, 11, Long.TYPE, "chartId", true);

    public static final h<ExpressionElement> gaugeIdProperty =
        new h<>(instance, 10, 12, Long.TYPE, "gaugeId", true);

    public static final h<ExpressionElement> indicatorIdProperty =
        new h<>(instance, 11, 13, Long.TYPE, "indicatorId", true);

    public static final h<ExpressionElement> metricIdProperty =
        new h<>(instance, 12, 14, Long.TYPE, "metricId", true);

    public static final h<ExpressionElement> tankIdProperty =
        new h<>(instance, 13, 15, Long.TYPE, "tankId", true);

    /**
     * p() returns this array itself, not a copy.
     */
    @SuppressWarnings("unchecked")
    public static final h<ExpressionElement>[] allProperties = new h[] {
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

    static final class ExpressionElementIdGetter implements b_2<ExpressionElement> {
        @Override
        public long a(ExpressionElement object) {
            return object.getId();
        }
    }

    @Override
    public int n() {
        return 13;
    }

    @Override
    public b_2<ExpressionElement> o() {
        return idGetter;
    }

    @Override
    public h<ExpressionElement>[] p() {
        return allProperties;
    }

    @Override
    public String q() {
        return "ExpressionElement";
    }

    @Override
    public Class<ExpressionElement> r() {
        return entityClass;
    }

    @Override
    public a_2<ExpressionElement> s() {
        return cursorFactory;
    }

    /**
     * This is a self relation: the source and the target are both this instance, so one element
     * refers to another through parentId. The relations come after the methods but still
     * initialise after instance and the properties, because methods do not change field
     * initialisation order.
     */
    public final static io.objectbox.relation.b_2<ExpressionElement, ExpressionElement> parentRelation = new io.objectbox.relation.b_2<>(
        instance,
        instance,
        parentIdProperty,
        new g<ExpressionElement>() {
            @Override
            public ToOne<ExpressionElement> a(ExpressionElement source) {
                return source.getParent();
            }
        }
);

    /**
     * Reading ChartInfo.instance here initialises ChartInfo first. ChartInfo never refers back to
     * this class, so the value read is non-null.
     */
    public final static io.objectbox.relation.b_2<ExpressionElement, Chart> chartRelation =
        new io.objectbox.relation.b_2<>(
            instance,
            ChartInfo.instance,
            chartIdProperty,
            new g<ExpressionElement>() {
                @Override
                public ToOne<Chart> a(ExpressionElement source) {
                    return source.getChart();
                }
            }
    );

    /**
     * The gauge, indicator, metric and tank relations follow the same pattern. Each getter must
     * return the ToOne field that its id property backs.
     */
    public final static io.objectbox.relation.b_2<ExpressionElement, Gauge> gaugeRelation =
        new io.objectbox.relation.b_2<>(
            instance,
            GaugeEntityInfo.instance,
            gaugeIdProperty,
            new g<ExpressionElement>() {
                @Override
                public ToOne<Gauge> a(ExpressionElement source) {
                    return source.getGauge();
                }
            }
    );

    public final static io.objectbox.relation.b_2<ExpressionElement, Indicator> indicatorRelation =
        new io.objectbox.relation.b_2<>(
            instance,
            IndicatorEntityInfo.instance,
            indicatorIdProperty,
            new g<ExpressionElement>() {
                @Override
                public ToOne<Indicator> a(ExpressionElement source) {
                    return source.getIndicator();
                }
            }
    );

    public final static io.objectbox.relation.b_2<ExpressionElement, Metric> metricRelation =
        new io.objectbox.relation.b_2<>(
            instance,
            MetricEntityInfo.instance,
            metricIdProperty,
            new g<ExpressionElement>() {
                @Override
                public ToOne<Metric> a(ExpressionElement source) {
                    return source.getMetric();
                }
            }
    );

    public final static io.objectbox.relation.b_2<ExpressionElement, Tank> tankRelation =
        new io.objectbox.relation.b_2<>(
            instance,
            TankEntityInfo.instance,
            tankIdProperty,
            new g<ExpressionElement>() {
                @Override
                public ToOne<Tank> a(ExpressionElement source) {
                    return source.getTank();
                }
            }
    );

}
