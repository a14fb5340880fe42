/*
 * Supplies ObjectBox with the metadata for the Indicator entity: its class, cursor factory, id
 * getter, thirteen stored properties and three to-one relations, two to Unit and one to Project.
 * All of it is built once in static finals when the class loads, and the EntityInfo methods below
 * return those same instances on every call. The fields match Gauge's layout except that Indicator
 * has no min or max, so its ordinals and model ids differ from Gauge's.
 */
package com.briritia.b24.entities;

import io.objectbox.relation.ToOne;

public final class IndicatorEntityInfo implements io.objectbox.EntityInfo<Indicator> {
    public static final Class<Indicator> entityClass = Indicator.class;
    /**
     * The store calls this factory to create cursors for Indicator objects; it is the nested
     * Factory class of IndicatorCursor.
     */
    public static final io.objectbox.internal.CursorFactory<Indicator> cursorFactory = new IndicatorCursor.Factory();
    static final IndicatorIdGetter idGetter = new IndicatorIdGetter();

    /**
     * Returns an Indicator's id by calling getId on it.
     */
    static final class IndicatorIdGetter implements io.objectbox.internal.IdGetter<Indicator> {
        IndicatorIdGetter() {
        }

        @Override
        public long getId(Indicator object) {
            return object.getId();
        }
    }

    /**
     * Declared before every Property and RelationInfo: static initialisers run top to bottom, so
     * placing this line later would pass null as their entity info.
     */
    public static final IndicatorEntityInfo instance = new IndicatorEntityInfo();
    /**
     * Ordinal 0, model id 1; true and "id" make it the id property stored as "id".
     */
    public static final io.objectbox.Property<Indicator> idProperty = new io.objectbox.Property(instance, 0, 1, Long.TYPE, "id", true, "id");
    public static final io.objectbox.Property<Indicator> titleProperty = new io.objectbox.Property(instance, 1, 2, String.class, "title");
    public static final io.objectbox.Property<Indicator> expressionProperty = new io.objectbox.Property(instance, 2, 3, String.class, "expression");
    /**
     * The ordinal and the model id are separate values, for example ordinal 3 with id 14 here and
     * ordinal 10 with id 15 for sourceUnitId, so the model ids follow no order and must not be
     * renumbered.
     */
    public static final io.objectbox.Property<Indicator> unknownDisplayUnitNameProperty = new io.objectbox.Property(instance, 3, 14, String.class, "unknownDisplayUnitName");
    public static final io.objectbox.Property<Indicator> lowIndicatorColourProperty = new io.objectbox.Property(instance, 4, 9, Integer.TYPE, "lowIndicatorColour");
    public static final io.objectbox.Property<Indicator> middleIndicatorColourProperty = new io.objectbox.Property(instance, 5, 10, Integer.TYPE, "middleIndicatorColour");
    public static final io.objectbox.Property<Indicator> highIndicatorColourProperty = new io.objectbox.Property(instance, 6, 11, Integer.TYPE, "highIndicatorColour");
    public static final io.objectbox.Property<Indicator> lowToMiddleThresholdProperty = new io.objectbox.Property(instance, 7, 12, Double.TYPE, "lowToMiddleThreshold");
    public static final io.objectbox.Property<Indicator> middleToHighThresholdProperty = new io.objectbox.Property(instance, 8, 13, Double.TYPE, "middleToHighThreshold");
    public static final io.objectbox.Property<Indicator> dashboardPositionProperty = new io.objectbox.Property(instance, 9, 8, Integer.TYPE, "dashboardPosition");
    /**
     * These id properties carry the ids of the linked Unit and Project objects and feed the
     * RelationInfo fields below.
     */
    public static final io.objectbox.Property<Indicator> sourceUnitIdProperty = new io.objectbox.Property(instance, 10, 15, Long.TYPE, "sourceUnitId", true);
    public static final io.objectbox.Property<Indicator> displayUnitIdProperty = new io.objectbox.Property(instance, 11, 16, Long.TYPE, "displayUnitId", true);
    public static final io.objectbox.Property<Indicator> projectIdProperty = new io.objectbox.Property(instance, 12, 7, Long.TYPE, "projectId", true);
    /**
     * Listed in ordinal order, 0 through 12; appending a property means giving it ordinal 13 and
     * adding it last here.
     */
    public static final io.objectbox.Property<Indicator>[] allProperties = new io.objectbox.Property[]{idProperty, titleProperty, expressionProperty, unknownDisplayUnitNameProperty, lowIndicatorColourProperty, middleIndicatorColourProperty, highIndicatorColourProperty, lowToMiddleThresholdProperty, middleToHighThresholdProperty, dashboardPositionProperty, sourceUnitIdProperty, displayUnitIdProperty, projectIdProperty};
    /**
     * Links Indicator to Unit through sourceUnitIdProperty; the getter returns the entity's ToOne
     * so the store can load or assign the target.
     */
    public static final io.objectbox.relation.RelationInfo<Indicator, Unit> sourceUnitRelation = new io.objectbox.relation.RelationInfo(instance, UnitEntityInfo.instance, sourceUnitIdProperty, new io.objectbox.internal.ToOneGetter<Indicator>() {
        @Override
        public ToOne<Unit> getToOne(Indicator entity) {
            return entity.getSourceUnit();
        }
    });
    /**
     * A separate link to Unit that differs from the source unit only by its displayUnitIdProperty.
     */
    public static final io.objectbox.relation.RelationInfo<Indicator, Unit> displayUnitRelation = new io.objectbox.relation.RelationInfo(instance, UnitEntityInfo.instance, displayUnitIdProperty, new io.objectbox.internal.ToOneGetter<Indicator>() {
        @Override
        public ToOne<Unit> getToOne(Indicator entity) {
            return entity.getDisplayUnit();
        }
    });
    /**
     * Uses the project field directly, with no accessor, so the field must remain visible to this
     * package.
     */
    public static final io.objectbox.relation.RelationInfo<Indicator, Project> projectRelation = new io.objectbox.relation.RelationInfo(instance, ProjectEntityInfo.instance, projectIdProperty, new io.objectbox.internal.ToOneGetter<Indicator>() {
        @Override
        public ToOne<Project> getToOne(Indicator entity) {
            return entity.project;
        }
    });

    @Override
    public io.objectbox.Property<Indicator>[] getAllProperties() {
        return allProperties;
    }

    @Override
    public String getEntityName() {
        return "Indicator";
    }

    @Override
    public String getDbName() {
        return "Indicator";
    }

    @Override
    public io.objectbox.Property<Indicator> getIdProperty() {
        return idProperty;
    }

    @Override
    public int getEntityId() {
        // Model id for Indicator, distinct from Gauge's 6 and Metric's 4.
        return 7;
    }

    @Override
    public Class<Indicator> getEntityClass() {
        return entityClass;
    }

    @Override
    public io.objectbox.internal.CursorFactory<Indicator> getCursorFactory() {
        return cursorFactory;
    }

    @Override
    public io.objectbox.internal.IdGetter<Indicator> getIdGetter() {
        // Hands back the one IndicatorIdGetter created at class load.
        return idGetter;
    }
}
