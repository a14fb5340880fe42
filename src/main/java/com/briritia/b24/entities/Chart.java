/*
 * Holds one chart tile of a project as a stored ObjectBox entity: title, expression, y-axis
 * limits, two update settings, point count, trace colour and dashboard position, plus to-one links
 * to a project and to a source and a display Unit. Every constructor first builds all three ToOne
 * holders, because the setters, toString and ChartCursor.put read them without a null check. The
 * export constructor resolves units by hex value in a Unit box and attaches the given project. The
 * value constructor leaves the project link and dashboard position unset. After each put,
 * ChartCursor writes the store-assigned id back through setId.
 */
package com.briritia.b24.entities;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToOne;

@Entity
public class Chart {
    /**
     * ChartCursor sets this after each put so the relations can load their targets from the store;
     * being transient, it is not stored as a property.
     */
    transient BoxStore __boxStore;
    /**
     * Zero for a chart that has not been put yet; the store then assigns the value and the cursor
     * writes it back through setId.
     */
    @Id
    private long id;
    /**
     * Public, unlike the unit links, and read directly by ChartCursor; with no target, put stores
     * 0 as the project id.
     */
    public ToOne<Project> project;
    private ToOne<Unit> displayUnit;
    private ToOne<Unit> sourceUnit;

    private String title;
    private String expression;
    private String unknownDisplayUnitName;
    private double YAxisMin;
    private double YAxisMax;
    private int update;
    private double update2;
    private int numberOfPoints;
    private int traceColour;
    private int dashboardPosition;

    public Chart(){
        this.project = new ToOne<>(this, ChartInfo.projectRelation);
        this.displayUnit = new ToOne<>(this, ChartInfo.displayUnitRelation);
        this.sourceUnit = new ToOne<>(this, ChartInfo.sourceUnitRelation);
    }

    /**
     * Units are not copied from the export but looked up in unitBox by hex value. A null export
     * unit leaves the link empty. When no stored Unit matches, findFirst returns null and the link
     * also stays empty. When several match, the first found wins. For example, an export display
     * unit whose hex value matches nothing gives a chart whose display unit id is written as 0 on
     * put.
     */
    public Chart(com.briritia.b24.model.ChartExport chart, Box<Unit> unitBox, Project project){
        this.project = new ToOne<>(this, ChartInfo.projectRelation);
        this.displayUnit = new ToOne<>(this, ChartInfo.displayUnitRelation);
        this.sourceUnit = new ToOne<>(this, ChartInfo.sourceUnitRelation);
        this.title = chart.getTitle();
        this.expression = chart.getExpression();

        if (chart.getSourceUnit()!=null){
            QueryBuilder<Unit> unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.hexValueProperty, chart.getSourceUnit().getHexValue());
            this.sourceUnit.setTarget(unitQueryBuilder.build().findFirst());
        }
        if (chart.getDisplayUnit()!=null){
            QueryBuilder<Unit> unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.hexValueProperty, chart.getDisplayUnit().getHexValue());
            this.displayUnit.setTarget(unitQueryBuilder.build().findFirst());
        }
        this.unknownDisplayUnitName = chart.getUnknownDisplayUnitName();
        this.YAxisMin = chart.getYAxisMin();
        this.YAxisMax = chart.getYAxisMax();
        this.update = chart.getUpdate();
        this.update2 = chart.getUpdate2();
        this.numberOfPoints = chart.getNumberOfPoints();
        this.traceColour = chart.getTraceColour();
        this.dashboardPosition = chart.getDashboardPosition();
        // The project is attached last; a null project leaves the chart with no project link.
        this.project.setTarget(project);
    }

    /**
     * Project and dashboardPosition keep their defaults (no target, 0) until set later, and either
     * unit may be null for an empty link.
     */
    public Chart(String title, String expression, Unit sourceUnits, Unit displayUnits, double YAxisMin, double YAxisMax, int update, double update2, int numberOfPoints, int traceColour) {
        this.project = new ToOne<>(this, ChartInfo.projectRelation);
        this.displayUnit = new ToOne<>(this, ChartInfo.displayUnitRelation);
        this.sourceUnit = new ToOne<>(this, ChartInfo.sourceUnitRelation);
        this.title = title;
        this.expression = expression;
        this.sourceUnit.setTarget(sourceUnits);
        this.displayUnit.setTarget(displayUnits);
        this.YAxisMin = YAxisMin;
        this.YAxisMax = YAxisMax;
        this.update = update;
        this.update2 =  update2;
        this.numberOfPoints = numberOfPoints;
        this.traceColour = traceColour;
    }

    public int getDashboardPosition(){
        return dashboardPosition;
    }

    public void setUpdate2(double update2){
        this.update2 = update2;
    }

    public void setDashboardPosition(int dashboardPosition){
        this.dashboardPosition = dashboardPosition;
    }

    public void setId(long id){
        this.id = id;
    }

    /**
     * Changes only the in-memory link. The new unit id reaches the store on the next put, which
     * first stores the unit if it has never been put.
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

    public void setYAxisMax(double yAxisMax){
        this.YAxisMax = yAxisMax;
    }

    public void setNumberOfPoints(int numberOfPoints){
        this.numberOfPoints = numberOfPoints;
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

    public void setYAxisMin(double yAxisMin){
        this.YAxisMin = yAxisMin;
    }

    public void setTraceColour(int traceColour){
        this.traceColour = traceColour;
    }

    public void setUnknownDisplayUnitName(String fakeUnit){
        this.unknownDisplayUnitName = fakeUnit;
    }

    public long getId(){
        return this.id;
    }

    public void setUpdate(int update){
        this.update = update;
    }

    public int getNumberOfPoints(){
        return this.numberOfPoints;
    }

    public ToOne<Unit> getSourceUnit(){
        return this.sourceUnit;
    }

    public String getTitle(){
        return this.title;
    }

    public int getTraceColour(){
        return this.traceColour;
    }

    public String getUnknownDisplayUnitName(){
        return this.unknownDisplayUnitName;
    }

    public int getUpdate(){
        return this.update;
    }


    public double getUpdate2() {
        return update2;
    }

    public double getYAxisMax(){
        return this.YAxisMax;
    }

    public double getYAxisMin(){
        return this.YAxisMin;
    }

    /**
     * The project appears by name only, or as null when none is linked; the units print through
     * their own toString.
     */
    @Override
    public String toString() {
        return "Chart{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit.getTarget() + '\'' +
                ", displayUnits='" + displayUnit.getTarget() + '\'' +
                ", YAxisMin=" + YAxisMin +
                ", YAxisMax=" + YAxisMax +
                ", update=" + update +
                ", numberOfPoints=" + numberOfPoints +
                ", traceColour='" + traceColour + '\'' +
                ", dashboardPosition=" + dashboardPosition +
                ", project=" + (project.getTarget() == null ? null : project.getTarget().getName()) +
                '}';
    }
}
