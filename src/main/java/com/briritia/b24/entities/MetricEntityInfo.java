/*
 * Gives ObjectBox the description of the Metric entity: its class, cursor factory, id getter,
 * sixteen stored properties and three to-one relations, two to Unit and one to Project. The static
 * finals are created once at class load and the EntityInfo methods simply return them. Besides the
 * fields shared with Gauge and Indicator, Metric stores three extra strings, metric, format and
 * action, so its ordinals differ from theirs.
 */
package com.briritia.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

public final class MetricEntityInfo implements EntityInfo<Metric> {
    public static final Class<Metric> entityClass = Metric.class;
    /**
     * Cursor factory the store uses to read and write Metric objects, taken from MetricCursor's
     * nested Factory.
     */
    public static final CursorFactory<Metric> cursorFactory = new MetricCursor.Factory();
    static final MetricIdGetter idGetter = new MetricIdGetter();

    /**
     * Yields a Metric's id through its getId accessor.
     */
    static final class MetricIdGetter implements IdGetter<Metric> {
        MetricIdGetter() {
        }

        @Override
        public long getId(Metric object) {
            return object.getId();
        }
    }

    /**
     * Has to precede the Property and RelationInfo fields, because static fields initialise in
     * source order and those fields take this instance as their entity.
     */
    public static final MetricEntityInfo instance = new MetricEntityInfo();
    /**
     * Ordinal 0 and model id 1, with true and "id" marking it as the id property and its stored
     * name.
     */
    public static final Property<Metric> idProperty = new Property(instance, 0, 1, Long.TYPE, "id", true, "id");
    public static final Property<Metric> titleProperty = new Property(instance, 1, 2, String.class, "title");
    public static final Property<Metric> expressionProperty = new Property(instance, 2, 3, String.class, "expression");
    /**
     * Ordinal and model id are independent, for example ordinal 3 with id 13 here and ordinal 7
     * with id 14 for lowIndicatorColour, so the ids must be kept as written.
     */
    public static final Property<Metric> unknownDisplayUnitNameProperty = new Property(instance, 3, 13, String.class, "unknownDisplayUnitName");
    public static final Property<Metric> metricProperty = new Property(instance, 4, 6, String.class, "metric");
    public static final Property<Metric> formatProperty = new Property(instance, 5, 7, String.class, "format");
    public static final Property<Metric> actionProperty = new Property(instance, 6, 8, String.class, "action");
    public static final Property<Metric> lowIndicatorColourProperty = new Property(instance, 7, 14, Integer.TYPE, "lowIndicatorColour");
    public static final Property<Metric> middleIndicatorColourProperty = new Property(instance, 8, 15, Integer.TYPE, "middleIndicatorColour");
    public static final Property<Metric> highIndicatorColourProperty = new Property(instance, 9, 16, Integer.TYPE, "highIndicatorColour");
    public static final Property<Metric> lowToMiddleThresholdProperty = new Property(instance, 10, 17, Double.TYPE, "lowToMiddleThreshold");
    public static final Property<Metric> middleToHighThresholdProperty = new Property(instance, 11, 18, Double.TYPE, "middleToHighThreshold");
    public static final Property<Metric> dashboardPositionProperty = new Property(instance, 12, 10, Integer.TYPE, "dashboardPosition");
    /**
     * Hold the ids of the linked Unit and Project objects and back the three RelationInfo fields
     * below.
     */
    public static final Property<Metric> sourceUnitIdProperty = new Property(instance, 13, 11, Long.TYPE, "sourceUnitId", true);
    public static final Property<Metric> displayUnitIdProperty = new Property(instance, 14, 12, Long.TYPE, "displayUnitId", true);
    public static final Property<Metric> projectIdProperty = new Property(instance, 15, 9, Long.TYPE, "projectId", true);
    /**
     * Must list the properties in ordinal order, 0 through 15, so a new one is appended with
     * ordinal 16.
     */
    public static final Property<Metric>[] allProperties = new Property[]{idProperty, titleProperty, expressionProperty, unknownDisplayUnitNameProperty, metricProperty, formatProperty, actionProperty, lowIndicatorColourProperty, middleIndicatorColourProperty, highIndicatorColourProperty, lowToMiddleThresholdProperty, middleToHighThresholdProperty, dashboardPositionProperty, sourceUnitIdProperty, displayUnitIdProperty, projectIdProperty};
    /**
     * Connects Metric to Unit through sourceUnitIdProperty; the getter exposes the entity's ToOne
     * for the store to load or set.
     */
    public static final RelationInfo<Metric, Unit> sourceUnitRelation = new RelationInfo(instance, UnitEntityInfo.instance, sourceUnitIdProperty, new ToOneGetter<Metric>() {
        @Override
        public ToOne<Unit> getToOne(Metric entity) {
            return entity.getSourceUnit();
        }
    });
    /**
     * Second Unit link, told apart from the source unit only by displayUnitIdProperty.
     */
    public static final RelationInfo<Metric, Unit> displayUnitRelation = new RelationInfo(instance, UnitEntityInfo.instance, displayUnitIdProperty, new ToOneGetter<Metric>() {
        @Override
        public ToOne<Unit> getToOne(Metric entity) {
            return entity.getDisplayUnit();
        }
    });
    /**
     * Accesses the project field directly, so that field must stay reachable from this package.
     */
    public static final RelationInfo<Metric, Project> projectRelation = new RelationInfo(instance, ProjectEntityInfo.instance, projectIdProperty, new ToOneGetter<Metric>() {
        @Override
        public ToOne<Project> getToOne(Metric entity) {
            return entity.project;
        }
    });

    @Override
    public Property<Metric>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public String getEntityName() {
        return "Metric";
    }

    @Override
    public String getDbName() {
        return "Metric";
    }

    @Override
    public Property<Metric> getIdProperty() {
        return idProperty;
    }

    @Override
    public int getEntityId() {
        // Model id for Metric, set apart from Gauge's 6 and Indicator's 7.
        return 4;
    }

    @Override
    public Class<Metric> getEntityClass() {
        return entityClass;
    }

    @Override
    public CursorFactory<Metric> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public IdGetter<Metric> getIdGetter() {
        // Returns the shared MetricIdGetter built when the class loaded.
        return idGetter;
    }
}
