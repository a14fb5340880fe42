package com.briritia.b24.entities;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.j.a_2;
import io.objectbox.relation.ToOne;

/**
 * Cursor for {@link Tank} entities.
 */
public final class TankCursor extends Cursor<Tank> {
    /**
     * Read once when the class loads; a() passes every id lookup to it.
     */
    private final static TankEntityInfo.TankIdGetter idGetter = TankEntityInfo.idGetter;

    /**
     * Offsets are read once when the class loads. Each is sent only when its value is present,
     * because b() uses 0 in place of a null string's offset.
     */
    private final static int stringOffset1 = TankEntityInfo.titleProperty.b;
    private final static int stringOffset2 = TankEntityInfo.expressionProperty.b;
    private final static int stringOffset3 = TankEntityInfo.unknownDisplayUnitNameProperty.b;
    private final static int propertyOffset4 = TankEntityInfo.minProperty.b;
    private final static int propertyOffset5 = TankEntityInfo.maxProperty.b;
    private final static int propertyOffset6 = TankEntityInfo.lowIndicatorColourProperty.b;
    private final static int propertyOffset7 = TankEntityInfo.middleIndicatorColourProperty.b;
    private final static int propertyOffset8 = TankEntityInfo.highIndicatorColourProperty.b;
    private final static int propertyOffset9 = TankEntityInfo.lowToMiddleThresholdProperty.b;
    private final static int propertyOffset10 = TankEntityInfo.middleToHighThresholdProperty.b;
    private final static int propertyOffset11 = TankEntityInfo.dashboardPositionProperty.b;
    private final static int firstUnitOffset = TankEntityInfo.sourceUnitIdProperty.b;
    private final static int secondUnitOffset = TankEntityInfo.displayUnitIdProperty.b;
    private final static int projectOffset = TankEntityInfo.projectIdProperty.b;

    public TankCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, TankEntityInfo.instance, boxStore);
    }

    static final class TankCursorFactory implements a_2<Tank> {
        @Override
        public Cursor<Tank> a(Transaction tx, long cursor, BoxStore boxStore) {
            return new TankCursor(tx, cursor, boxStore);
        }
    }

    @Override
    public final long a(Tank entity) {
        return idGetter.a(entity);
    }

    /** Puts pending to-one targets, then the entity in two parts; returns the id it was stored under. */
    @Override
    public final long b(Tank entity) {
        // Related targets are handled before the entity because the collect calls below read each
        // relation's b() value. A null ToOne field is skipped here.
        ToOne<Unit> sourceUnit = entity.getSourceUnit();
        if (sourceUnit != null && sourceUnit.c()) {
            Cursor<Unit> targetCursor = a(Unit.class);
            try {
                sourceUnit.a(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Unit> displayUnit = entity.getDisplayUnit();
        if (displayUnit != null && displayUnit.c()) {
            Cursor<Unit> targetCursor = a(Unit.class);
            try {
                displayUnit.a(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        ToOne<Project> project = entity.project;
        if (project != null && project.c()) {
            Cursor<Project> targetCursor = a(Project.class);
            try {
                project.a(targetCursor);
            } finally {
                targetCursor.close();
            }
        }
        // A null string is sent with offset 0 instead of its property offset, which leaves that
        // slot empty.
        String title = entity.getTitle();
        int titleOffset = title != null ? stringOffset1 : 0;
        String expression = entity.getExpression();
        int expressionOffset = expression != null ? stringOffset2 : 0;
        String unknownDisplayUnitName = entity.getUnknownDisplayUnitName();
        int unknownDisplayUnitNameOffset = unknownDisplayUnitName != null ? stringOffset3 : 0;

        // Flag 1 opens a put that the next call completes, so only the second call carries the
        // entity id. Zero offsets paired with null or 0.0f fill the slots Tank does not use.
        collect313311(c, 0, 1,
                titleOffset, title, expressionOffset, expression, unknownDisplayUnitNameOffset, unknownDisplayUnitName,
                0,  null,
                firstUnitOffset, entity.getSourceUnit().b(), secondUnitOffset, entity.getDisplayUnit().b(), projectOffset, entity.project.b(), propertyOffset6, entity.getLowIndicatorColour(), propertyOffset7, entity.getMiddleIndicatorColour(), propertyOffset8, entity.getHighIndicatorColour(), 0, 0.0f,
                propertyOffset4, entity.getMin());
        // Flag 2 completes the put and returns the id the entity was stored under. A new entity
        // with id 0 gets a fresh id.
        long id = collect002033(c, entity.getId(), 2, 
                propertyOffset11, entity.getDashboardPosition(), 
                0, 0, 
                0, 0, 
                0, 0, 
                0, 0, 
                propertyOffset5, entity.getMax(), 
                propertyOffset9, entity.getLowToMiddleThreshold(), 
                propertyOffset10, entity.getMiddleToHighThreshold());
        // Writing the id back means a later put of this object reuses the same id.
        entity.setId(id);
        setBoxStore(entity);
        return id;
    }

    /**
     * Only entities with a __boxStore field get this step, so the Transmitter and Unit cursors
     * leave it out.
     */
    private void setBoxStore(Tank entity) {
        entity.__boxStore = d;
    }
}
