/*
 * Represents one dashboard indicator stored with ObjectBox: a title, an expression, a source and a
 * display unit, three colours with two thresholds, a dashboard position and the project it belongs
 * to. Each constructor creates the three ToOne relations before anything else, because
 * IndicatorCursor.put calls getTargetId on each of them without a null check. The third
 * constructor rebuilds an indicator from an IndicatorExport by matching units in a Unit box on
 * their hex value and linking the given project. IndicatorCursor later writes the fields, sets the
 * id and attaches the store.
 */
package com.briritia.b24.entities;

import com.briritia.b24.model.IndicatorExport;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToOne;

@Entity
public class Indicator {

    /**
     * Set by IndicatorCursor after every put; the transient modifier keeps it out of what the
     * store persists.
     */
    transient BoxStore __boxStore;

    /**
     * Stays 0 until a put, after which IndicatorCursor writes the assigned id back through setId.
     */
    private long id;

    private String title;
    private String expression;

    /**
     * Only each relation's target id is stored, and IndicatorCursor puts a target that has no id
     * yet before storing this entity.
     */
    private ToOne<Unit> sourceUnit;
    private ToOne<Unit> displayUnit;
    /**
     * Only the import constructor and the setter fill this; the other constructors leave it null.
     */
    private String unknownDisplayUnitName;

    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;

    /**
     * Kept beside the three colours and stored exactly as given; no code in this class compares
     * the two values.
     */
    private double lowToMiddleThreshold;
    private double middleToHighThreshold;

    private int dashboardPosition;

    /**
     * Public with no accessor, so IndicatorCursor and toString read the field directly.
     */
    public ToOne<Project> project;

    /**
     * No-argument form the store uses to build instances on read; the relations must still be
     * created here.
     */
    public Indicator() {

        sourceUnit = new ToOne<>(this, IndicatorEntityInfo.sourceUnitRelation);
        displayUnit = new ToOne<>(this, IndicatorEntityInfo.displayUnitRelation);

        project = new ToOne<>(this, IndicatorEntityInfo.projectRelation);

    }

    /**
     * Leaves dashboardPosition at 0, unknownDisplayUnitName null and the project relation empty;
     * the units become relation targets but are not saved.
     */
    public Indicator(String title, String expression, Unit sourceUnit, Unit displayUnit,
                     int lowIndicatorColour, int middleIndicatorColour,
                     int highIndicatorColour, double lowToMiddleThreshold, double middleToHighThreshold) {

        this.sourceUnit = new ToOne<>(this, IndicatorEntityInfo.sourceUnitRelation);
        this.displayUnit = new ToOne<>(this, IndicatorEntityInfo.displayUnitRelation);

        this.project = new ToOne<>(this, IndicatorEntityInfo.projectRelation);

        this.title = title;
        this.expression = expression;

        this.sourceUnit.setTarget(sourceUnit);
        this.displayUnit.setTarget(displayUnit);

        this.lowIndicatorColour = lowIndicatorColour;
        this.middleIndicatorColour = middleIndicatorColour;
        this.highIndicatorColour = highIndicatorColour;

        this.lowToMiddleThreshold = lowToMiddleThreshold;
        this.middleToHighThreshold = middleToHighThreshold;

    }

    /**
     * Each exported unit is looked up in unitBox by hex value; if the export has no unit, or no
     * stored unit matches, the relation keeps no target, and with several matches the first one
     * found is used.
     */
    public Indicator(IndicatorExport indicatorExport, Box<Unit> unitBox, Project project) {

        this.sourceUnit = new ToOne<>(this, IndicatorEntityInfo.sourceUnitRelation);
        this.displayUnit = new ToOne<>(this, IndicatorEntityInfo.displayUnitRelation);

        this.project = new ToOne<>(this, IndicatorEntityInfo.projectRelation);

        this.title = indicatorExport.getTitle();
        this.expression = indicatorExport.getExpression();

        if (indicatorExport.getSourceUnit() != null) {
            QueryBuilder<Unit> unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.hexValueProperty, indicatorExport.getSourceUnit().getHexValue());
            this.sourceUnit.setTarget(unitQueryBuilder.build().findFirst());
        }

        if (indicatorExport.getDisplayUnit() != null) {
            QueryBuilder<Unit> unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.hexValueProperty, indicatorExport.getDisplayUnit().getHexValue());
            this.displayUnit.setTarget(unitQueryBuilder.build().findFirst());
        }

        // Copied from the export whether or not the display unit lookup above found a match.
        this.unknownDisplayUnitName = indicatorExport.getUnknownUnitName();

        this.lowIndicatorColour = indicatorExport.getLowIndicatorColour();
        this.middleIndicatorColour = indicatorExport.getMiddleIndicatorColour();
        this.highIndicatorColour = indicatorExport.getHighIndicatorColour();

        this.lowToMiddleThreshold = indicatorExport.getLowToMiddleThreshold();
        this.middleToHighThreshold = indicatorExport.getMiddleToHighThreshold();

        // Only this constructor sets a position; the other two leave it at 0.
        this.dashboardPosition = indicatorExport.getDashboardPosition();

        // Only links the project; IndicatorCursor.put saves it first if it has no id yet.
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
     * Changes the target of the existing relation instead of replacing the ToOne, which stays
     * bound to this instance.
     */
    public void setDisplayUnit(Unit displayUnit) {
        this.displayUnit.setTarget(displayUnit);
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Returns the live relation, so calling setTarget on it changes this indicator.
     */
    public ToOne<Unit> getDisplayUnit() {
        return displayUnit;
    }

    public void setMiddleToHighThreshold(double middleToHighThreshold) {
        this.middleToHighThreshold = middleToHighThreshold;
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

    public void setLowIndicatorColour(int lowIndicatorColour) {
        this.lowIndicatorColour = lowIndicatorColour;
    }

    public void setUnknownDisplayUnitName(String unknownDisplayUnitName) {
        this.unknownDisplayUnitName = unknownDisplayUnitName;
    }

    public int getHighIndicatorColour() {
        return highIndicatorColour;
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

    public int getMiddleIndicatorColour() {
        return middleIndicatorColour;
    }

    public double getMiddleToHighThreshold() {
        return middleToHighThreshold;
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
        // Units print through their own toString, while the project prints only its target id, so
        // no project object is needed.
        return "Indicator{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit.getTarget() + '\'' +
                ", displayUnits='" + displayUnit.getTarget() + '\'' +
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
