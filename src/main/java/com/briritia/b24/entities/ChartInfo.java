package com.briritia.b24.entities;

import io.objectbox.c_2;
import io.objectbox.h;
import io.objectbox.j.a_2;
import io.objectbox.j.b_2;
import io.objectbox.j.g;
import io.objectbox.relation.ToOne;

/**
 * Entity metadata for {@link Chart}: properties, relations, id getter and cursor factory.
 */
public final class ChartInfo implements c_2<Chart> {
    public final static Class<Chart> chartClass = Chart.class;

    public final static a_2<Chart> cursorFactory = new ChartCursor.ChartCursorFactory();

    static final ChartIdGetter idGetter = new ChartIdGetter();

    /**
     * Must stay ahead of the properties and relations. Static fields initialise in textual order,
     * so any field that read instance before this line would get null.
     */
    public final static ChartInfo instance = new ChartInfo();

    /**
     * The second argument runs 0 to 13 in the same order as allProperties. Keep the two in step
     * when adding or moving a property.
     */
    public static final h<Chart> idProperty =
        new h<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    public static final h<Chart> titleProperty =
        new h<>(instance, 1, 2, String.class, "title");

    public static final h<Chart> expressionProperty =
        new h<>(instance, 2, 3, String.class, "expression");

    public static final h<Chart> unknownDisplayUnitNameProperty =
        new h<>(instance, 3, 18, String.class, "unknownDisplayUnitName");

    public static final h<Chart> yAxisMinProperty =
        new h<>(instance, 4, 6, Double.TYPE, "YAxisMin");

    public static final h<Chart> yAxisMaxProperty =
        new h<>(instance, 5, 7, Double.TYPE, "YAxisMax");

    public static final h<Chart> updateProperty =
        new h<>(instance, 6, 15, Integer.TYPE, "update");

    public static final h<Chart> update2Property =
        new h<>(instance, 7, 19, Double.TYPE, "update2");

    public static final h<Chart> numberOfPointsProperty =
        new h<>(instance, 8, 9, Integer.TYPE, "numberOfPoints");

    public static final h<Chart> traceColourProperty =
        new h<>(instance, 9, 17, Integer.TYPE, "traceColour");

    public static final h<Chart> dashboardPositionProperty =
        new h<>(instance, 10, 12, Integer.TYPE, "dashboardPosition");

    /**
     * Chart has two relations to Unit, told apart only by their id property. Swapping
     * sourceUnitIdProperty and displayUnitIdProperty in the relations below would cross them.
     */
    public static final h<Chart> sourceUnitIdProperty =
        new h<>(instance, 11, 13, Long.TYPE, "sourceUnitId", true);

    public static final h<Chart> displayUnitIdProperty =
        new h<>(instance, 12, 14, Long.TYPE, "displayUnitId", true);

    public static final h<Chart> projectIdProperty =
        new h<>(instance, 13, 11, Long.TYPE, "projectId", true);

    /**
     * p() returns this array itself, not a copy, so changing an element changes it for every
     * caller.
     */
    @SuppressWarnings("unchecked")
    public static final h<Chart>[] allProperties = new h[] {
        idProperty,
        titleProperty,
        expressionProperty,
        unknownDisplayUnitNameProperty,
        yAxisMinProperty,
        yAxisMaxProperty,
        updateProperty,
        update2Property,
        numberOfPointsProperty,
        traceColourProperty,
        dashboardPositionProperty,
        sourceUnitIdProperty,
        displayUnitIdProperty,
        projectIdProperty
    };


    @Override
    public int n() {
        return 5;
    }

    @Override
    public String q() {
        return "Chart";
    }

    @Override
    public b_2<Chart> o() {
        return idGetter;
    }

    @Override
    public Class<Chart> r() {
        return chartClass;
    }

    @Override
    public a_2<Chart> s() {
        return cursorFactory;
    }

    @Override
    public h<Chart>[] p() {
        return allProperties;
    }

    /**
     * Each relation pairs an id property with a getter for the matching ToOne field. The getter
     * must return the field that the property backs.
     */
    public final static io.objectbox.relation.b_2<Chart, Unit> sourceUnitRelation =
        new io.objectbox.relation.b_2<>(
            instance,
            UnitEntityInfo.instance,
            sourceUnitIdProperty,
            new g<Chart>() {
                @Override
                public ToOne<Unit> a(Chart source) {
                    return source.getSourceUnit();
                }
            }
    );

    public final static io.objectbox.relation.b_2<Chart, Unit> displayUnitRelation =
        new io.objectbox.relation.b_2<>(
            instance,
            UnitEntityInfo.instance,
            displayUnitIdProperty,
            new g<Chart>() {
                @Override
                public ToOne<Unit> a(Chart source) {
                    return source.getDisplayUnit();
                }
            }
    );

    /**
     * Referencing ProjectEntityInfo.instance here makes that class initialise when this field is
     * set.
     */
    public final static io.objectbox.relation.b_2<Chart, Project> projectRelation =
        new io.objectbox.relation.b_2<>(
            instance,
            ProjectEntityInfo.instance,
            projectIdProperty,
            new g<Chart>() {
                @Override
                public ToOne<Project> a(Chart source) {
                    return source.project;
                }
            }
    );

    static final class ChartIdGetter implements b_2<Chart> {
        @Override
        public long a(Chart object) {
            return object.getId();
        }
    }

}
