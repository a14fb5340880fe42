/*
 * Describes the Project entity to ObjectBox at runtime: its six columns as Property descriptors,
 * its names, its entity number, how to read an object's id and which cursor factory to use.
 * ModelDefinition.createModel registers the static instance, and the numbers here have to match
 * the Project block in its schema. Every member is static and set during class initialisation, so
 * the getters only hand back fixed values.
 */
package com.briritia.b24.entities;

import java.util.Date;

public final class ProjectEntityInfo implements io.objectbox.EntityInfo<Project> {

    public static final Class<Project> entityClass = Project.class;

    public static final io.objectbox.internal.CursorFactory<Project> __CURSOR_FACTORY = new ProjectCursor.Factory();

    public static final io.objectbox.Property<Project>[] __ALL_PROPERTIES;

    /**
     * Must stay above the property fields, since each one passes instance. Static fields
     * initialize in textual order, so moving this below them would give them null.
     */
    public static final ProjectEntityInfo instance = new ProjectEntityInfo();

    /**
     * The arguments are the owning info, the position in __ALL_PROPERTIES, the schema property
     * number, the Java type and the name. The id property adds true and a database name, which
     * marks it as the id column.
     */
    public static final io.objectbox.Property<Project> idProperty = new io.objectbox.Property<>(instance, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.Property<Project> nameProperty = new io.objectbox.Property<>(instance, 1, 2, String.class, "name");

    public static final io.objectbox.Property<Project> iconProperty = new io.objectbox.Property<>(instance, 2, 3, int.class, "icon");

    public static final io.objectbox.Property<Project> viewPinProperty = new io.objectbox.Property<>(instance, 3, 4, String.class, "viewPin");

    public static final io.objectbox.Property<Project> timeoutProperty = new io.objectbox.Property<>(instance, 4, 5, int.class, "timeout");

    public static final io.objectbox.Property<Project> latestEditProperty = new io.objectbox.Property<>(instance, 5, 6, Date.class, "latestEdit");

    // All properties of the entity
    @Override
    public io.objectbox.Property<Project>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    // Entity name
    @Override
    public String getEntityName() {
        return "Project";
    }

    @Override
    public String getDbName() {
        return "Project";
    }

    @Override
    public io.objectbox.Property<Project> getIdProperty() {
        return idProperty;
    }

    // Entity class
    @Override
    public Class<Project> getEntityClass() {
        return entityClass;
    }

    // Entity id in the model
    @Override
    public int getEntityId() {
        return 1;
    }

    // Getter for the object's id
    @Override
    public io.objectbox.internal.IdGetter<Project> getIdGetter() {
        return ID_GETTER;
    }

    // Cursor factory
    @Override
    public io.objectbox.internal.CursorFactory<Project> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    /**
     * Delegates to Project.getId(). Passing a null object throws a NullPointerException from that
     * call.
     */
    static final class ProjectIdGetter implements io.objectbox.internal.IdGetter<Project> {
        @Override
        public long getId(Project object) {
            return object.getId();
        }
    }

    static final ProjectIdGetter ID_GETTER = new ProjectIdGetter();

    static {
        // Placed in a static block at the end so it runs after all six property fields are set.
        // The array order is ordinal order, from idProperty at 0 to latestEditProperty at 5.
        // getAllProperties returns this array itself, not a copy.
        __ALL_PROPERTIES = new io.objectbox.Property[] { idProperty, nameProperty, iconProperty, viewPinProperty, timeoutProperty, latestEditProperty };
    }

}
