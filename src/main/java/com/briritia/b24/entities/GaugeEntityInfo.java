/*
 * Describes the Gauge entity to the ObjectBox store: its class, cursor factory, id getter, fifteen
 * stored properties and three to-one relations, two to Unit and one to Project. Every object here
 * is a static final built once when the class loads. The EntityInfo methods at the end only return
 * those shared objects, so the store and any query code see the same Property and RelationInfo
 * instances. The public property constants are also what queries on Gauge use.
 */
package com.briritia.b24.entities;

import io.objectbox.relation.ToOne;

public final class GaugeEntityInfo implements io.objectbox.EntityInfo<Gauge> {
    public static final Class<Gauge> entityClass = Gauge.class;
    /**
     * Factory the store uses to create cursors that read and write Gauge objects; here it is the
     * nested GaugeCursorFactory, whereas the other entity infos use a class named Factory.
     */
    public static final io.objectbox.internal.CursorFactory<Gauge> cursorFactory = new GaugeCursor.GaugeCursorFactory();
    static final GaugeIdGetter idGetter = new GaugeIdGetter();

    /**
     * Gets an object's id by calling its getId accessor, so the store does not need to reach the
     * field itself.
     */
    static final class GaugeIdGetter implements io.objectbox.internal.IdGetter<Gauge> {
        GaugeIdGetter() {
        }

        @Override
        public long getId(Gauge object) {
            return object.getId();
        }
    }

    /**
     * Must stay above the Property and RelationInfo fields: static fields initialise in source
     * order, and if it were moved below them they would be built with a null entity info.
     */
    public static final GaugeEntityInfo instance = new GaugeEntityInfo();
    /**
     * Ordinal 0 with model id 1; the trailing true and "id" mark this as the id property and give
     * its stored name.
     */
    public static final io.objectbox.Property<Gauge> idProperty = new io.objectbox.Property(instance, 0, 1, Long.TYPE, "id", true, "id");
    public static final io.objectbox.Property<Gauge> titleProperty = new io.objectbox.Property(instance, 1, 2, String.class, "title");
    public static final io.objectbox.Property<Gauge> expressionProperty = new io.objectbox.Property(instance, 2, 3, String.class, "expression");
    /**
     * In each Property the second number is the ordinal and the third the model id, and the two
     * are independent: unknownDisplayUnitName sits at ordinal 3 but carries id 18, so neither
     * number should be renumbered to follow the other.
     */
    public static final io.objectbox.Property<Gauge> unknownDisplayUnitNameProperty = new io.objectbox.Property(instance, 3, 18, String.class, "unknownDisplayUnitName");
    public static final io.objectbox.Property<Gauge> minProperty = new io.objectbox.Property(instance, 4, 6, Double.TYPE, "min");
    public static final io.objectbox.Property<Gauge> maxProperty = new io.objectbox.Property(instance, 5, 7, Double.TYPE, "max");
    public static final io.objectbox.Property<Gauge> lowIndicatorColourProperty = new io.objectbox.Property(instance, 6, 13, Integer.TYPE, "lowIndicatorColour");
    public static final io.objectbox.Property<Gauge> middleIndicatorColourProperty = new io.objectbox.Property(instance, 7, 14, Integer.TYPE, "middleIndicatorColour");
    public static final io.objectbox.Property<Gauge> highIndicatorColourProperty = new io.objectbox.Property(instance, 8, 15, Integer.TYPE, "highIndicatorColour");
    public static final io.objectbox.Property<Gauge> lowToMiddleThresholdProperty = new io.objectbox.Property(instance, 9, 16, Double.TYPE, "lowToMiddleThreshold");
    public static final io.objectbox.Property<Gauge> middleToHighThresholdProperty = new io.objectbox.Property(instance, 10, 17, Double.TYPE, "middleToHighThreshold");
    public static final io.objectbox.Property<Gauge> dashboardPositionProperty = new io.objectbox.Property(instance, 11, 10, Integer.TYPE, "dashboardPosition");
    /**
     * These three long properties hold the ids of the related Unit and Project objects and are the
     * id properties the RelationInfo fields below point at.
     */
    public static final io.objectbox.Property<Gauge> sourceUnitIdProperty = new io.objectbox.Property(instance, 12, 11, Long.TYPE, "sourceUnitId", true);
    public static final io.objectbox.Property<Gauge> displayUnitIdProperty = new io.objectbox.Property(instance, 13, 12, Long.TYPE, "displayUnitId", true);
    public static final io.objectbox.Property<Gauge> projectIdProperty = new io.objectbox.Property(instance, 14, 9, Long.TYPE, "projectId", true);
    /**
     * Array order must equal the ordinals, 0 through 14, so a new property goes at the end with
     * ordinal 15.
     */
    public static final io.objectbox.Property<Gauge>[] allProperties = new io.objectbox.Property[]{idProperty, titleProperty, expressionProperty, unknownDisplayUnitNameProperty, minProperty, maxProperty, lowIndicatorColourProperty, middleIndicatorColourProperty, highIndicatorColourProperty, lowToMiddleThresholdProperty, middleToHighThresholdProperty, dashboardPositionProperty, sourceUnitIdProperty, displayUnitIdProperty, projectIdProperty};
    /**
     * Ties Gauge to Unit through sourceUnitIdProperty; the getter gives the store the entity's
     * ToOne so it can load or set the target.
     */
    public static final io.objectbox.relation.RelationInfo<Gauge, Unit> sourceUnitRelation = new io.objectbox.relation.RelationInfo(instance, UnitEntityInfo.instance, sourceUnitIdProperty, new io.objectbox.internal.ToOneGetter<Gauge>() {
        @Override
        public ToOne<Unit> getToOne(Gauge entity) {
            return entity.getSourceUnit();
        }
    });
    /**
     * A second link to the same Unit entity, kept apart from the source unit only by using
     * displayUnitIdProperty.
     */
    public static final io.objectbox.relation.RelationInfo<Gauge, Unit> displayUnitRelation = new io.objectbox.relation.RelationInfo(instance, UnitEntityInfo.instance, displayUnitIdProperty, new io.objectbox.internal.ToOneGetter<Gauge>() {
        @Override
        public ToOne<Unit> getToOne(Gauge entity) {
            return entity.getDisplayUnit();
        }
    });
    /**
     * Reads the project field directly rather than through an accessor, so that field has to stay
     * reachable from this package.
     */
    public static final io.objectbox.relation.RelationInfo<Gauge, Project> projectRelation = new io.objectbox.relation.RelationInfo(instance, ProjectEntityInfo.instance, projectIdProperty, new io.objectbox.internal.ToOneGetter<Gauge>() {
        @Override
        public ToOne<Project> getToOne(Gauge entity) {
            return entity.project;
        }
    });

    @Override
    public io.objectbox.Property<Gauge>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public String getEntityName() {
        return "Gauge";
    }

    @Override
    public String getDbName() {
        return "Gauge";
    }

    @Override
    public io.objectbox.Property<Gauge> getIdProperty() {
        return idProperty;
    }

    @Override
    public int getEntityId() {
        // Fixed model id for Gauge; Indicator uses 7 and Metric 4, so each entity keeps its own
        // value.
        return 6;
    }

    @Override
    public Class<Gauge> getEntityClass() {
        return entityClass;
    }

    @Override
    public io.objectbox.internal.CursorFactory<Gauge> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public io.objectbox.internal.IdGetter<Gauge> getIdGetter() {
        // Returns the single GaugeIdGetter made at class load instead of creating one per call.
        return idGetter;
    }
}
