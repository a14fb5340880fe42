/*
 * Represents one dashboard tank stored with ObjectBox: a title, an expression, a source and a
 * display unit, three colours with two thresholds, a min and a max, a dashboard position and the
 * owning project. Each constructor creates the three ToOne relations before setting anything else,
 * so they are never null for code that reads their target ids. The export constructor fills the
 * fields from a TankExport, matches units in a Unit box on hex value and links the given project.
 */
package com.briritia.b24.entities;

import com.briritia.b24.model.TankExport;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToOne;

@Entity
public class Tank {

    /**
     * Transient, so it is not persisted; nothing in this class sets it.
     */
    transient BoxStore __boxStore;

    /**
     * Stays 0 until the tank is stored and setId is called with the assigned id.
     */
    private long id;

    private String title;
    private String expression;

    /**
     * Each relation holds a target object or id; this class links units but never saves them.
     */
    private ToOne<Unit> sourceUnit;
    private ToOne<Unit> displayUnit;
    /**
     * Filled only by the export constructor and its setter; null otherwise.
     */
    private String unknownDisplayUnitName;


    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;

    /**
     * Stored as given beside the three colours; nothing in this class checks one against the
     * other.
     */
    private double lowToMiddleThreshold;
    private double middleToHighThreshold;

    /**
     * Set by the second and third constructors and the setters; the no-argument constructor leaves
     * both at 0.0.
     */
    private double min;
    private double max;


    private int dashboardPosition;

    /**
     * Public and without accessor, so callers and toString use the field directly.
     */
    public ToOne<Project> project;

    /**
     * No-argument form for building instances on read; the relations still have to exist before
     * any field is filled.
     */
    public Tank() {

        sourceUnit = new ToOne<>(this, TankEntityInfo.sourceUnitRelation);
        displayUnit = new ToOne<>(this, TankEntityInfo.displayUnitRelation);

        project = new ToOne<>(this, TankEntityInfo.projectRelation);

    }

    /**
     * Sets the units as relation targets without saving them, and leaves dashboardPosition 0,
     * unknownDisplayUnitName null and the project empty.
     */
    public Tank(String title, String expression, Unit sourceUnit, Unit displayUnit,
                     int lowIndicatorColour, int middleIndicatorColour,
                     int highIndicatorColour, double lowToMiddleThreshold, double middleToHighThreshold,
                double min, double max) {

        this.sourceUnit = new ToOne<>(this, TankEntityInfo.sourceUnitRelation);
        this.displayUnit = new ToOne<>(this, TankEntityInfo.displayUnitRelation);

        this.project = new ToOne<>(this, TankEntityInfo.projectRelation);

        this.title = title;
        this.expression = expression;

        this.sourceUnit.setTarget(sourceUnit);
        this.displayUnit.setTarget(displayUnit);

        this.lowIndicatorColour = lowIndicatorColour;
        this.middleIndicatorColour = middleIndicatorColour;
        this.highIndicatorColour = highIndicatorColour;

        this.lowToMiddleThreshold = lowToMiddleThreshold;
        this.middleToHighThreshold = middleToHighThreshold;

        this.min = min;
        this.max = max;

    }

    /**
     * Takes a Unit box so that exported units resolve to stored ones, plus the project to link.
     */
    public Tank(TankExport tankExport, Box<Unit> unitBox, Project project) {

        this.sourceUnit = new ToOne<>(this, TankEntityInfo.sourceUnitRelation);
        this.displayUnit = new ToOne<>(this, TankEntityInfo.displayUnitRelation);

        this.project = new ToOne<>(this, TankEntityInfo.projectRelation);

        this.title = tankExport.getTitle();
        this.expression = tankExport.getExpression();

        // The export's unit is matched on hex value; if it is absent or nothing matches, the
        // relation stays without a target, and with several matches the first found is used.
        if (tankExport.getSourceUnit() != null) {
            QueryBuilder<Unit> unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.hexValueProperty, tankExport.getSourceUnit().getHexValue());
            this.sourceUnit.setTarget(unitQueryBuilder.build().findFirst());
        }

        // Separate lookup, so the display unit can resolve even when the source unit does not.
        if (tankExport.getDisplayUnit() != null) {
            QueryBuilder<Unit> unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.hexValueProperty, tankExport.getDisplayUnit().getHexValue());
            this.displayUnit.setTarget(unitQueryBuilder.build().findFirst());
        }

        // Copied whether or not the display unit lookup above found a match.
        this.unknownDisplayUnitName = tankExport.getUnknownUnitName();

        // min and max come straight from the export with no conversion.
        this.min = tankExport.getMin();
        this.max = tankExport.getMax();

        this.lowIndicatorColour = tankExport.getLowIndicatorColour();
        this.middleIndicatorColour = tankExport.getMiddleIndicatorColour();
        this.highIndicatorColour = tankExport.getHighIndicatorColour();

        this.lowToMiddleThreshold = tankExport.getLowToMiddleThreshold();
        this.middleToHighThreshold = tankExport.getMiddleToHighThreshold();

        // Only this constructor sets a position; the other two leave it at 0.
        this.dashboardPosition = tankExport.getDashboardPosition();

        // Links the project without saving it.
        this.project.setTarget(project);

    }

    public int getDashboardPosition() {
        return dashboardPosition;
    }

    public void setLowToMiddleThreshold(double lowToMiddleThreshold) {
        this.lowToMiddleThreshold = lowToMiddleThreshold;
    }

    public void setDashboardPosition(int dashboardPosition) {
        this.dashboardPosition = dashboardPosition;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Changes the existing relation's target, keeping the ToOne bound to this instance.
     */
    public void setDisplayUnit(Unit displayUnit) {
        this.displayUnit.setTarget(displayUnit);
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Returns the live relation, so calling setTarget on it changes this tank.
     */
    public ToOne<Unit> getDisplayUnit() {
        return displayUnit;
    }

    public void setMax(double max) {
        this.max = max;
    }

    public void setHighIndicatorColour(int highIndicatorColour) {
        this.highIndicatorColour = highIndicatorColour;
    }

    public void setSourceUnit(Unit sourceUnit) {
        this.sourceUnit.setTarget(sourceUnit);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getExpression() {
        return expression;
    }

    public void setMiddleToHighThreshold(double middleToHighThreshold) {
        this.middleToHighThreshold = middleToHighThreshold;
    }

    public void setLowIndicatorColour(int lowIndicatorColour) {
        this.lowIndicatorColour = lowIndicatorColour;
    }

    public void setUnknownDisplayUnitName(String unknownDisplayUnitName) {
        this.unknownDisplayUnitName = unknownDisplayUnitName;
    }

    public int getHighIndicatorColour() {
        return highIndicatorColour;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setMiddleIndicatorColour(int middleIndicatorColour) {
        this.middleIndicatorColour = middleIndicatorColour;
    }

    public long getId() {
        return id;
    }

    public int getLowIndicatorColour() {
        return lowIndicatorColour;
    }

    public double getLowToMiddleThreshold() {
        return lowToMiddleThreshold;
    }

    public double getMax() {
        return max;
    }

    public int getMiddleIndicatorColour() {
        return middleIndicatorColour;
    }

    public double getMiddleToHighThreshold() {
        return middleToHighThreshold;
    }

    public double getMin() {
        return min;
    }

    public ToOne<Unit> getSourceUnit() {
        return sourceUnit;
    }

    public String getTitle() {
        return title;
    }

    public String getUnknownDisplayUnitName() {
        return unknownDisplayUnitName;
    }

    @Override
    public String toString() {
        // Prints min and max after the units; the project shows only as its target id, and
        // unknownDisplayUnitName is not printed.
        return "Tank{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit.getTarget() + '\'' +
                ", displayUnits='" + displayUnit.getTarget() + '\'' +
                ", min=" + min +
                ", max=" + max +
                ", lowIndicatorColour=" + lowIndicatorColour +
                ", middleIndicatorColour=" + middleIndicatorColour +
                ", highIndicatorColour=" + highIndicatorColour +
                ", lowToMiddleThreshold=" + lowToMiddleThreshold +
                ", middleToHighThreshold=" + middleToHighThreshold +
                ", dashboardPosition=" + dashboardPosition +
                ", project=" + project.getTargetId() +
                '}';
    }
}
