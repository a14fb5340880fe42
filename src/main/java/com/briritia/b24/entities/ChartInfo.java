/*
 * Describes the Chart entity to ObjectBox through one shared instance: fourteen property
 * descriptors, an id getter, a cursor factory and three to-one relations. Static fields are
 * initialized in textual order. The class, factory, id getter and instance therefore exist before
 * the properties that take the instance, and those properties exist before the relations that take
 * them. Every EntityInfo method returns a constant or one of these static fields, so all callers
 * share the same objects. Each relation pairs a stored id property with the target entity's info
 * and a getter that pulls the matching ToOne out of a Chart.
 */
package com.briritia.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.ToOne;

/**
 * Entity metadata for {@link Chart}: properties, relations, id getter and cursor factory.
 */
public final class ChartInfo implements EntityInfo<Chart> {
    public final static Class<Chart> chartClass = Chart.class;

    /**
     * Declared before instance, so it is set by the time any caller reaches the instance; it
     * creates ChartCursor objects for a given transaction.
     */
    public final static CursorFactory<Chart> cursorFactory = new ChartCursor.ChartCursorFactory();

    static final ChartIdGetter idGetter = new ChartIdGetter();

    /**
     * Must stay above every Property and RelationInfo field: they pass instance to their
     * constructors, and if it were declared after them they would receive null.
     */
    public final static ChartInfo instance = new ChartInfo();

    /**
     * The first number is the position in allProperties and the second the property id; the
     * trailing true and "id" mark this as the id property and give its stored name.
     */
    public static final Property<Chart> idProperty =
        new Property<>(instance, 0, 1, Long.TYPE, "id", true, "id");

    public static final Property<Chart> titleProperty =
        new Property<>(instance, 1, 2, String.class, "title");

    public static final Property<Chart> expressionProperty =
        new Property<>(instance, 2, 3, String.class, "expression");

    /**
     * Position and id differ here: unknownDisplayUnitName sits at position 3 in allProperties but
     * has property id 18, so code that looks a property up must not use one for the other.
     */
    public static final Property<Chart> unknownDisplayUnitNameProperty =
        new Property<>(instance, 3, 18, String.class, "unknownDisplayUnitName");

    public static final Property<Chart> yAxisMinProperty =
        new Property<>(instance, 4, 6, Double.TYPE, "YAxisMin");

    public static final Property<Chart> yAxisMaxProperty =
        new Property<>(instance, 5, 7, Double.TYPE, "YAxisMax");

    public static final Property<Chart> updateProperty =
        new Property<>(instance, 6, 15, Integer.TYPE, "update");

    public static final Property<Chart> update2Property =
        new Property<>(instance, 7, 19, Double.TYPE, "update2");

    public static final Property<Chart> numberOfPointsProperty =
        new Property<>(instance, 8, 9, Integer.TYPE, "numberOfPoints");

    public static final Property<Chart> traceColourProperty =
        new Property<>(instance, 9, 17, Integer.TYPE, "traceColour");

    public static final Property<Chart> dashboardPositionProperty =
        new Property<>(instance, 10, 12, Integer.TYPE, "dashboardPosition");

    /**
     * The three relation id properties carry an extra true flag and are each passed to one
     * RelationInfo below as the field holding that relation's target id.
     */
    public static final Property<Chart> sourceUnitIdProperty =
        new Property<>(instance, 11, 13, Long.TYPE, "sourceUnitId", true);

    public static final Property<Chart> displayUnitIdProperty =
        new Property<>(instance, 12, 14, Long.TYPE, "displayUnitId", true);

    public static final Property<Chart> projectIdProperty =
        new Property<>(instance, 13, 11, Long.TYPE, "projectId", true);

    /**
     * getAllProperties() returns this array itself, not a copy, so changing an element changes it
     * for every caller.
     */
    @SuppressWarnings("unchecked")
    public static final Property<Chart>[] allProperties = new Property[] {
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
    public int getEntityId() {
        return 5;
    }

    @Override
    public String getEntityName() {
        return "Chart";
    }

    /**
     * Same string as getEntityName, so the stored name matches the entity name.
     */
    @Override
    public String getDbName() {
        return "Chart";
    }

    @Override
    public Property<Chart> getIdProperty() {
        return idProperty;
    }

    @Override
    public IdGetter<Chart> getIdGetter() {
        return idGetter;
    }

    @Override
    public Class<Chart> getEntityClass() {
        return chartClass;
    }

    @Override
    public CursorFactory<Chart> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public Property<Chart>[] getAllProperties() {
        return allProperties;
    }

    /**
     * Links sourceUnitId to Unit's entity info; the anonymous getter hands the library the Chart's
     * own ToOne so it can read or set the related Unit.
     */
    public final static io.objectbox.relation.RelationInfo<Chart, Unit> sourceUnitRelation =
        new io.objectbox.relation.RelationInfo<>(
            instance,
            UnitEntityInfo.instance,
            sourceUnitIdProperty,
            new ToOneGetter<Chart>() {
                @Override
                public ToOne<Unit> getToOne(Chart source) {
                    return source.getSourceUnit();
                }
            }
    );

    /**
     * Same Unit target as sourceUnitRelation but through displayUnitId, so one chart holds two
     * separate Unit links.
     */
    public final static io.objectbox.relation.RelationInfo<Chart, Unit> displayUnitRelation =
        new io.objectbox.relation.RelationInfo<>(
            instance,
            UnitEntityInfo.instance,
            displayUnitIdProperty,
            new ToOneGetter<Chart>() {
                @Override
                public ToOne<Unit> getToOne(Chart source) {
                    return source.getDisplayUnit();
                }
            }
    );

    public final static io.objectbox.relation.RelationInfo<Chart, Project> projectRelation =
        new io.objectbox.relation.RelationInfo<>(
            instance,
            ProjectEntityInfo.instance,
            projectIdProperty,
            new ToOneGetter<Chart>() {
                @Override
                public ToOne<Project> getToOne(Chart source) {
                    // Reads the project field directly rather than through a getter, unlike the
                    // two Unit relations above.
                    return source.project;
                }
            }
    );

    /**
     * Reads the id through Chart.getId(); a null Chart makes getId throw NullPointerException.
     */
    static final class ChartIdGetter implements IdGetter<Chart> {
        @Override
        public long getId(Chart object) {
            return object.getId();
        }
    }

}
