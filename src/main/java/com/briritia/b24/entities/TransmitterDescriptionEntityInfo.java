/*
 * Describes the TransmitterDescription entity to ObjectBox: its class, cursor factory, id getter,
 * four Property descriptors and two to-one relations. One relation points to Project and one to
 * Transmitter, each tied to its own long id column. The singleton is created before the properties
 * and relations that take it as their owner, and the getters return the same static objects.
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
 * Properties for entity "TransmitterDescription". Can be used for QueryBuilder and for referencing DB names.
 */
public final class TransmitterDescriptionEntityInfo implements EntityInfo<TransmitterDescription> {

public static final Class<TransmitterDescription> entityClass = TransmitterDescription.class;

public static final CursorFactory<TransmitterDescription> cursorFactory = new TransmitterDescriptionCursor.TransmitterDescriptionCursorFactory();

static final TransmitterDescriptionIdGetter idGetter = new TransmitterDescriptionIdGetter();
/**
 * Must stay above the Property and RelationInfo fields, since static fields initialise in order
 * and those constructors read instance.
 */
public static final TransmitterDescriptionEntityInfo instance = new TransmitterDescriptionEntityInfo();

public static final Property<TransmitterDescription> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");

public static final Property<TransmitterDescription> descriptionProperty = new Property<>(instance, 1, 2, String.class, "description");

/**
 * projectId and transmitterId carry the extra true flag and back the two relations below; both are
 * ordinary long columns in allProperties as well.
 */
public static final Property<TransmitterDescription> projectIdProperty = new Property<>(instance, 2, 3, long.class, "projectId", true);

public static final Property<TransmitterDescription> transmitterIdProperty = new Property<>(instance, 3, 4, long.class, "transmitterId", true);

/**
 * Index in this array equals each property's second constructor argument, from id at 0 to
 * transmitterId at 3.
 */
@SuppressWarnings("unchecked")
public static final Property<TransmitterDescription>[] allProperties = new Property[] {
    idProperty,
    descriptionProperty,
    projectIdProperty,
    transmitterIdProperty
};

/**
 * Reads the project ToOne straight from the field, so the entity class must keep that field
 * visible to this package.
 */
public static final RelationInfo<TransmitterDescription, Project> projectRelation = new RelationInfo<>(instance, ProjectEntityInfo.instance, projectIdProperty, new ToOneGetter<TransmitterDescription>() {
    @Override
    public ToOne<Project> getToOne(TransmitterDescription entity) {
        return entity.project;
    }
});

/**
 * Targets TransmitterEntityInfo.instance, so that class has to be loaded for this field to
 * initialise; the link is stored in transmitterIdProperty.
 */
public static final RelationInfo<TransmitterDescription, Transmitter> transmitterRelation = new RelationInfo<>(instance, TransmitterEntityInfo.instance, transmitterIdProperty, new ToOneGetter<TransmitterDescription>() {
    @Override
    public ToOne<Transmitter> getToOne(TransmitterDescription entity) {
        return entity.transmitter;
    }
});

/**
 * Hands out the shared static array, not a copy.
 */
@SuppressWarnings("unchecked")
@Override
public Property<TransmitterDescription>[] getAllProperties() {
    return allProperties;
}

@Override
public CursorFactory<TransmitterDescription> getCursorFactory() {
    return cursorFactory;
}

@Override
public IdGetter<TransmitterDescription> getIdGetter() {
    return idGetter;
}

@Override
public String getEntityName() {
    return "TransmitterDescription";
}

@Override
public String getDbName() {
    return "TransmitterDescription";
}

@Override
public Property<TransmitterDescription> getIdProperty() {
    return idProperty;
}

@Override
public Class<TransmitterDescription> getEntityClass() {
    return entityClass;
}

/**
 * Fixed number 11, distinct from the values returned by the Tank, Transmitter and Unit infos.
 */
@Override
public int getEntityId() {
    return 11;
}

/**
 * Delegates to getId(); a null argument throws NullPointerException.
 */
static final class TransmitterDescriptionIdGetter implements IdGetter<TransmitterDescription> {
    @Override
    public long getId(TransmitterDescription object) {
        return object.getId();
    }
}


}
