/*
 * Describes the Transmitter entity to ObjectBox with four Property descriptors and no relations of
 * its own. TransmitterDescriptionEntityInfo points its transmitter relation at this class's
 * instance.
 */
package com.briritia.b24.entities;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Transmitter". Can be used for QueryBuilder and for referencing DB names.
 */
public final class TransmitterEntityInfo implements EntityInfo<Transmitter> {

public static final Class<Transmitter> entityClass = Transmitter.class;

public static final CursorFactory<Transmitter> cursorFactory = new TransmitterCursor.TransmitterCursorFactory();

static final TransmitterIdGetter idGetter = new TransmitterIdGetter();
/**
 * Created before the Property fields below, which pass it to their constructors.
 */
public static final TransmitterEntityInfo instance = new TransmitterEntityInfo();

public static final Property<Transmitter> idProperty = new Property<>(instance, 0, 1, long.class, "id", true, "id");

/**
 * Ordinal 1 but third argument 8, and dataTag uses 4 and unit uses 7, so the third argument is
 * independent of field order.
 */
public static final Property<Transmitter> countProperty = new Property<>(instance, 1, 8, int.class, "count");

public static final Property<Transmitter> dataTagProperty = new Property<>(instance, 2, 4, String.class, "dataTag");

public static final Property<Transmitter> unitProperty = new Property<>(instance, 3, 7, String.class, "unit");

/**
 * The array position of each property matches its second constructor argument.
 */
@SuppressWarnings("unchecked")
public static final Property<Transmitter>[] allProperties = new Property[] {
    idProperty,
    countProperty,
    dataTagProperty,
    unitProperty
};

/**
 * Returns the shared static array rather than a copy.
 */
@SuppressWarnings("unchecked")
@Override
public Property<Transmitter>[] getAllProperties() {
    return allProperties;
}

@Override
public CursorFactory<Transmitter> getCursorFactory() {
    return cursorFactory;
}

@Override
public IdGetter<Transmitter> getIdGetter() {
    return idGetter;
}

@Override
public String getEntityName() {
    return "Transmitter";
}

@Override
public String getDbName() {
    return "Transmitter";
}

@Override
public Property<Transmitter> getIdProperty() {
    return idProperty;
}

@Override
public Class<Transmitter> getEntityClass() {
    return entityClass;
}

/**
 * Fixed number 10, different from the other entity infos shown here.
 */
@Override
public int getEntityId() {
    return 10;
}

/**
 * Delegates to Transmitter.getId(), so a null object throws NullPointerException.
 */
static final class TransmitterIdGetter implements IdGetter<Transmitter> {
    @Override
    public long getId(Transmitter object) {
        return object.getId();
    }
}


}
