/*
 * Describes the Unit entity to ObjectBox with six Property descriptors: id, four strings and a
 * double ratio. Tank's sourceUnitRelation and displayUnitRelation both use this class's instance
 * as their target. The singleton is built before the properties that pass it along, and each
 * EntityInfo getter returns one of the static fields or a fixed literal.
 */
package com.briritia.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Unit". Can be used for QueryBuilder and for referencing DB names.
 */
public final class UnitEntityInfo implements EntityInfo<Unit> {

public static final Class<Unit> entityClass = Unit.class;

public static final CursorFactory<Unit> cursorFactory = new UnitCursor.UnitCursorFactory();

static final UnitIdGetter idGetter = new UnitIdGetter();
/**
 * Must be initialised before the Property fields below, because they pass it to their constructors
 * and static fields run in order.
 */
public static final UnitEntityInfo instance = new UnitEntityInfo();

/**
 * The only property here built with the seven-argument form, which also passes "id" as a database
 * name.
 */
public static final Property<Unit> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");

public static final Property<Unit> hexValueProperty = new Property<>(instance, 1, 2, String.class, "hexValue");

public static final Property<Unit> groupProperty = new Property<>(instance, 2, 3, String.class, "group");

public static final Property<Unit> nameProperty = new Property<>(instance, 3, 4, String.class, "name");

public static final Property<Unit> symbolProperty = new Property<>(instance, 4, 5, String.class, "symbol");

public static final Property<Unit> ratioProperty = new Property<>(instance, 5, 6, double.class, "ratio");

/**
 * Here every second and third Property argument follows declaration order (0 and 1 through 5 and
 * 6); the array keeps the second-argument order.
 */
@SuppressWarnings("unchecked")
public static final Property<Unit>[] allProperties = new Property[] {
    idProperty,
    hexValueProperty,
    groupProperty,
    nameProperty,
    symbolProperty,
    ratioProperty
};

/**
 * Returns the shared array itself, not a copy.
 */
@SuppressWarnings("unchecked")
@Override
public Property<Unit>[] getAllProperties() {
    return allProperties;
}

@Override
public CursorFactory<Unit> getCursorFactory() {
    return cursorFactory;
}

@Override
public IdGetter<Unit> getIdGetter() {
    return idGetter;
}

@Override
public String getEntityName() {
    return "Unit";
}

@Override
public String getDbName() {
    return "Unit";
}

@Override
public Property<Unit> getIdProperty() {
    return idProperty;
}

@Override
public Class<Unit> getEntityClass() {
    return entityClass;
}

/**
 * Fixed number 12, distinct from the values returned by the other entity infos shown.
 */
@Override
public int getEntityId() {
    return 12;
}

/**
 * Delegates to Unit.getId(), so a null object throws NullPointerException.
 */
static final class UnitIdGetter implements IdGetter<Unit> {
    @Override
    public long getId(Unit object) {
        return object.getId();
    }
}


}
