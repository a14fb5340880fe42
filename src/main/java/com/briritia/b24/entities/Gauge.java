/*
 * Holds one gauge tile as a stored ObjectBox entity: title and expression, min and max, three
 * indicator colours, two threshold values, a dashboard position, and to-one links to a project and
 * to a source and a display Unit. Every constructor first builds the three ToOne holders, which
 * the setters, toString and GaugeCursor.put use without a null check. The export constructor
 * resolves units by hex value in a Unit box and attaches the given project. The value constructor
 * leaves the project and dashboard position unset. After each put, GaugeCursor writes the
 * store-assigned id back through setId.
 */
package com.briritia.b24.entities;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToOne;

@Entity
public class Gauge {
    /**
     * GaugeCursor sets this after each put so the relations can load their targets from the store;
     * being transient, it is not stored as a property.
     */
    transient BoxStore __boxStore;
    /**
     * Zero for a gauge that has not been put yet; the store assigns the value and the cursor
     * writes it back through setId.
     */
    @Id
    private long id;
    /**
     * Public and read directly by GaugeCursor. With no target, put stores 0 as the project id.
     */
    public ToOne<Project> project;
    private ToOne<Unit> displayUnit;
    private ToOne<Unit> sourceUnit;

    private String title;
    private String expression;
    private String unknownDisplayUnitName;
    private double min;
    private double max;
    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;
    private double lowToMiddleThreshold;
    private double middleToHighThreshold;
    private int dashboardPosition;

    public Gauge(){
        this.project = new ToOne<>(this, GaugeEntityInfo.projectRelation);
        this.displayUnit = new ToOne<>(this, GaugeEntityInfo.displayUnitRelation);
        this.sourceUnit = new ToOne<>(this, GaugeEntityInfo.sourceUnitRelation);
    }

    /**
     * Units are looked up in unitBox by hex value rather than copied. A null export unit leaves
     * the link empty. A hex value with no stored match also leaves it empty, since findFirst
     * returns null. With several matches the first found is used.
     */
    public Gauge(com.briritia.b24.model.GaugeExport gauge, Box<Unit> unitBox, Project project){
        this.project = new ToOne<>(this, GaugeEntityInfo.projectRelation);
        this.displayUnit = new ToOne<>(this, GaugeEntityInfo.displayUnitRelation);
        this.sourceUnit = new ToOne<>(this, GaugeEntityInfo.sourceUnitRelation);
        this.title = gauge.getTitle();
        this.expression = gauge.getExpression();

        if (gauge.getSourceUnit()!=null){
            QueryBuilder<Unit> unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.hexValueProperty, gauge.getSourceUnit().getHexValue());
            this.sourceUnit.setTarget(unitQueryBuilder.build().findFirst());
        }
        if (gauge.getDisplayUnit()!=null){
            QueryBuilder<Unit> unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.hexValueProperty, gauge.getDisplayUnit().getHexValue());
            this.displayUnit.setTarget(unitQueryBuilder.build().findFirst());
        }
        // The export's getter is named getUnknownUnitName, unlike the field it fills.
        this.unknownDisplayUnitName = gauge.getUnknownUnitName();
        this.min = gauge.getMin();
        this.max = gauge.getMax();
        this.lowIndicatorColour = gauge.getLowIndicatorColour();
        this.middleIndicatorColour = gauge.getMiddleIndicatorColour();
        this.highIndicatorColour = gauge.getHighIndicatorColour();
        this.lowToMiddleThreshold = gauge.getLowToMiddleThreshold();
        this.middleToHighThreshold = gauge.getMiddleToHighThreshold();
        this.dashboardPosition = gauge.getDashboardPosition();
        // The project is attached last; a null project leaves the gauge with no project link.
        this.project.setTarget(project);

    }

    /**
     * Colours and thresholds come before min and max, unlike the field order. For example, new
     * Gauge(t, e, src, disp, c1, c2, c3, 30, 70, 0, 100) sets thresholds 30 and 70 and min 0, max
     * 100. Project and dashboardPosition stay at no target and 0.
     */
    public Gauge(String title, String expression, Unit sourceUnits, Unit displayUnits, int lowIndicatorColour, int middleIndicatorColour, int highIndicatorColour, double lowToMiddleThreshold, double middleToHighThreshold, double min, double max){
        this.project = new ToOne<>(this, GaugeEntityInfo.projectRelation);
        this.displayUnit = new ToOne<>(this, GaugeEntityInfo.displayUnitRelation);
        this.sourceUnit = new ToOne<>(this, GaugeEntityInfo.sourceUnitRelation);
        this.title = title;
        this.expression = expression;
        this.sourceUnit.setTarget(sourceUnits);
        this.displayUnit.setTarget(displayUnits);
        this.lowIndicatorColour = lowIndicatorColour;
        this.middleIndicatorColour = middleIndicatorColour;
        this.highIndicatorColour = highIndicatorColour;
        this.lowToMiddleThreshold = lowToMiddleThreshold;
        this.middleToHighThreshold = middleToHighThreshold;
        this.min = min;
        this.max = max;
    }

    public int getDashboardPosition(){
        return dashboardPosition;
    }

    public void setLowToMiddleThreshold(double lowToMiddleThreshold){
        this.lowToMiddleThreshold = lowToMiddleThreshold;
    }

    public void setDashboardPosition(int dashboardPosition){
        this.dashboardPosition = dashboardPosition;
    }

    public void setId(long id){
        this.id = id;
    }

    /**
     * Changes only the in-memory link. The new unit id is stored on the next put, which first
     * stores the unit if it has never been put.
     */
    public void setDisplayUnit(Unit unit){
        this.displayUnit.setTarget(unit);
    }

    public void setExpression(String expression){
        this.expression = expression;
    }

    /**
     * Returns the live relation holder, so a caller can read or replace the target through it.
     */
    public ToOne<Unit> getDisplayUnit(){
        return this.displayUnit;
    }

    public void setMax(double max){
        this.max = max;
    }

    public void setHighIndicatorColour(int highIndicatorColour){
        this.highIndicatorColour = highIndicatorColour;
    }

    public void setSourceUnit(Unit unit){
        this.sourceUnit.setTarget(unit);
    }

    public void setTitle(String title){
        this.title = title;
    }

    public String getExpression(){
        return this.expression;
    }

    public void setMiddleToHighThreshold(double middleToHighThreshold){
        this.middleToHighThreshold = middleToHighThreshold;
    }

    public void setLowIndicatorColour(int lowIndicatorColour){
        this.lowIndicatorColour = lowIndicatorColour;
    }

    public void setUnknownDisplayUnitName(String fakeUnit){
        this.unknownDisplayUnitName = fakeUnit;
    }

    public int getHighIndicatorColour(){
        return this.highIndicatorColour;
    }

    public void setMin(double min){
        this.min = min;
    }

    public void setMiddleIndicatorColour(int middleIndicatorColour){
        this.middleIndicatorColour = middleIndicatorColour;
    }

    public long getId(){
        return this.id;
    }

    public int getLowIndicatorColour(){
        return this.lowIndicatorColour;
    }

    public double getLowToMiddleThreshold(){
        return this.lowToMiddleThreshold;
    }

    public double getMax(){
        return this.max;
    }

    public int getMiddleIndicatorColour(){
        return this.middleIndicatorColour;
    }

    public double getMiddleToHighThreshold() {
        return middleToHighThreshold;
    }

    public double getMin(){
        return this.min;
    }

    /**
     * Like getDisplayUnit, this hands out the holder itself rather than the Unit.
     */
    public ToOne<Unit> getSourceUnit(){
        return this.sourceUnit;
    }

    public String getTitle(){
        return this.title;
    }

    public String getUnknownDisplayUnitName(){
        return this.unknownDisplayUnitName;
    }

    /**
     * The project appears by name only, or as null when none is linked; the units print through
     * their own toString.
     */
    @Override
    public String toString() {
        return "Gauge{" +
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
                ", project=" + (project.getTarget() == null ? null : project.getTarget().getName()) +
                '}';
    }
}
