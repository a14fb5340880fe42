package com.briritia.b24.entities;

import java.util.Date;

/**
 * Describes Project for the store. The name, the entity number and the property numbers must match
 * the "Project" block in ModelDefinition.
 */
public final class ProjectEntityInfo implements io.objectbox.c_2<Project> {

    public static final Class<Project> entityClass = Project.class;

    public static final io.objectbox.j.a_2<Project> __CURSOR_FACTORY = new ProjectCursor.Factory();

    public static final io.objectbox.h<Project>[] __ALL_PROPERTIES;

    /**
     * Must stay above the property fields, since each one passes __INSTANCE. Static fields
     * initialize in textual order, so moving this below them would give them null.
     */
    public static final ProjectEntityInfo __INSTANCE = new ProjectEntityInfo();

    /**
     * The second argument is the position in __ALL_PROPERTIES (0 to 5). The third is the property
     * number from ModelDefinition. Only id passes true.
     */
    public static final io.objectbox.h<Project> id = new io.objectbox.h<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public static final io.objectbox.h<Project> name = new io.objectbox.h<>(__INSTANCE, 1, 2, String.class, "name");

    public static final io.objectbox.h<Project> icon = new io.objectbox.h<>(__INSTANCE, 2, 3, int.class, "icon");

    public static final io.objectbox.h<Project> viewPin = new io.objectbox.h<>(__INSTANCE, 3, 4, String.class, "viewPin");

    public static final io.objectbox.h<Project> timeout = new io.objectbox.h<>(__INSTANCE, 4, 5, int.class, "timeout");

    public static final io.objectbox.h<Project> latestEdit = new io.objectbox.h<>(__INSTANCE, 5, 6, Date.class, "latestEdit");

    // All properties of the entity
    @Override
    public io.objectbox.h<Project>[] p() {
        return __ALL_PROPERTIES;
    }

    // Entity name
    @Override
    public String q() {
        return "Project";
    }

    // Entity class
    @Override
    public Class<Project> r() {
        return entityClass;
    }

    // Entity id in the model
    @Override
    public int n() {
        // Must equal the 1 used for "Project" in ModelDefinition.
        return 1;
    }

    // Getter for the object's id
    @Override
    public io.objectbox.j.b_2<Project> o() {
        return ID_GETTER;
    }

    // Cursor factory
    @Override
    public io.objectbox.j.a_2<Project> s() {
        return __CURSOR_FACTORY;
    }

    static final class ProjectIdGetter implements io.objectbox.j.b_2<Project> {
        @Override
        public long a(Project object) {
            return object.getId();
        }
    }

    static final ProjectIdGetter ID_GETTER = new ProjectIdGetter();

    static {
        // Runs after all field initializers above it, so none of the entries are null. The order
        // must follow each property's index argument.
        __ALL_PROPERTIES = new io.objectbox.h[] { id, name, icon, viewPin, timeout, latestEdit };
    }

}
