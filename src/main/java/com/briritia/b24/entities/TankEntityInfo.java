/*
 * Describes the Tank entity to ObjectBox: its class, cursor factory, id getter, fifteen Property
 * descriptors and three to-one relations, two to Unit and one to Project. Static fields initialise
 * top to bottom, so the singleton instance exists before the properties and relations that pass it
 * to their constructors. Query code can use the static fields directly, and the EntityInfo getters
 * return those same objects.
 */
package com.briritia.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;
import io.objectbox.internal.ToOneGetter;
import io.objectbox.relation.RelationInfo;
import io.objectbox.relation.ToOne;

/**
 * Properties for entity "Tank". Can be used for QueryBuilder and for referencing DB names.
 */
public final class TankEntityInfo implements EntityInfo<Tank> {

public static final Class<Tank> entityClass = Tank.class;

public static final CursorFactory<Tank> cursorFactory = new TankCursor.TankCursorFactory();

static final TankIdGetter idGetter = new TankIdGetter();
/**
 * Declared above every Property and RelationInfo field because static initialisers run in textual
 * order; if it moved below them, their constructors would receive null.
 */
public static final TankEntityInfo instance = new TankEntityInfo();

/**
 * The only property in this file built with the seven-argument form, which also passes "id" as a
 * database name. In every Property here the second argument equals its index in allProperties.
 */
public static final Property<Tank> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");

public static final Property<Tank> titleProperty = new Property<>(instance, 1, 2, String.class, "title");

public static final Property<Tank> expressionProperty = new Property<>(instance, 2, 3, String.class, "expression");

/**
 * Ordinal 3 but third argument 16, so the third argument does not follow declaration order; keep
 * the two numbers apart when adding or reordering fields.
 */
public static final Property<Tank> unknownDisplayUnitNameProperty = new Property<>(instance, 3, 16, String.class, "unknownDisplayUnitName");

public static final Property<Tank> minProperty = new Property<>(instance, 4, 6, double.class, "min");

public static final Property<Tank> maxProperty = new Property<>(instance, 5, 7, double.class, "max");

public static final Property<Tank> lowIndicatorColourProperty = new Property<>(instance, 6, 11, int.class, "lowIndicatorColour");

public static final Property<Tank> middleIndicatorColourProperty = new Property<>(instance, 7, 12, int.class, "middleIndicatorColour");

public static final Property<Tank> highIndicatorColourProperty = new Property<>(instance, 8, 13, int.class, "highIndicatorColour");

public static final Property<Tank> lowToMiddleThresholdProperty = new Property<>(instance, 9, 14, double.class, "lowToMiddleThreshold");

public static final Property<Tank> middleToHighThresholdProperty = new Property<>(instance, 10, 15, double.class, "middleToHighThreshold");

public static final Property<Tank> dashboardPositionProperty = new Property<>(instance, 11, 10, int.class, "dashboardPosition");

/**
 * The three long columns built with the extra true flag are the id columns that the relations
 * below are tied to.
 */
public static final Property<Tank> sourceUnitIdProperty = new Property<>(instance, 12, 17, long.class, "sourceUnitId", true);

public static final Property<Tank> displayUnitIdProperty = new Property<>(instance, 13, 18, long.class, "displayUnitId", true);

public static final Property<Tank> projectIdProperty = new Property<>(instance, 14, 9, long.class, "projectId", true);

/**
 * The order must match each Property's second argument, for example titleProperty at index 1;
 * getAllProperties returns this same array.
 */
@SuppressWarnings("unchecked")
public static final Property<Tank>[] allProperties = new Property[] {
    idProperty,
    titleProperty,
    expressionProperty,
    unknownDisplayUnitNameProperty,
    minProperty,
    maxProperty,
    lowIndicatorColourProperty,
    middleIndicatorColourProperty,
    highIndicatorColourProperty,
    lowToMiddleThresholdProperty,
    middleToHighThresholdProperty,
    dashboardPositionProperty,
    sourceUnitIdProperty,
    displayUnitIdProperty,
    projectIdProperty
};

/**
 * Links a Tank to a Unit through sourceUnitId. The getter returns the entity's own ToOne, so
 * ObjectBox can read or set the target on that object.
 */
public static final RelationInfo<Tank, Unit> sourceUnitRelation = new RelationInfo<>(instance, UnitEntityInfo.instance, sourceUnitIdProperty, new ToOneGetter<Tank>() {
    @Override
    public ToOne<Unit> getToOne(Tank entity) {
        return entity.getSourceUnit();
    }
});

/**
 * Same target type as sourceUnitRelation, but kept in its own id column, so one Tank can point at
 * two different units.
 */
public static final RelationInfo<Tank, Unit> displayUnitRelation = new RelationInfo<>(instance, UnitEntityInfo.instance, displayUnitIdProperty, new ToOneGetter<Tank>() {
    @Override
    public ToOne<Unit> getToOne(Tank entity) {
        return entity.getDisplayUnit();
    }
});

/**
 * Unlike the two unit relations, this one reads the ToOne directly from the project field instead
 * of through a getter.
 */
public static final RelationInfo<Tank, Project> projectRelation = new RelationInfo<>(instance, ProjectEntityInfo.instance, projectIdProperty, new ToOneGetter<Tank>() {
    @Override
    public ToOne<Project> getToOne(Tank entity) {
        return entity.project;
    }
});

/**
 * Returns the shared static array itself, not a copy.
 */
@SuppressWarnings("unchecked")
@Override
public Property<Tank>[] getAllProperties() {
    return allProperties;
}

@Override
public CursorFactory<Tank> getCursorFactory() {
    return cursorFactory;
}

@Override
public IdGetter<Tank> getIdGetter() {
    return idGetter;
}

/**
 * getDbName returns the same literal, which also matches the simple name of entityClass.
 */
@Override
public String getEntityName() {
    return "Tank";
}

@Override
public String getDbName() {
    return "Tank";
}

@Override
public Property<Tank> getIdProperty() {
    return idProperty;
}

@Override
public Class<Tank> getEntityClass() {
    return entityClass;
}

/**
 * A fixed number; each entity info in this package shown here returns a different one (8 here; 10,
 * 11 and 12 in the others).
 */
@Override
public int getEntityId() {
    return 8;
}

/**
 * Reads the id through Tank.getId(), so passing a null Tank throws NullPointerException.
 */
static final class TankIdGetter implements IdGetter<Tank> {
    @Override
    public long getId(Tank object) {
        return object.getId();
    }
}


}
