/*
 * Represents one dashboard metric stored with ObjectBox: a title, an expression, a source and a
 * display unit, three strings named metric, format and action, three colours with two thresholds,
 * a dashboard position and the owning project. Each constructor creates the three ToOne relations
 * first, since MetricCursor.put calls getTargetId on each of them without a null check. The export
 * constructor fills the fields from a MetricExport, matches units in a Unit box on hex value and
 * links the given project. MetricCursor stores the result, sets the id and attaches the store.
 */
package com.briritia.b24.entities;

import com.briritia.b24.model.MetricExport;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToOne;

@Entity
public class Metric {

    /**
     * Set by MetricCursor after every put; being transient, it is not persisted.
     */
    transient BoxStore __boxStore;

    /**
     * 0 until a put, after which MetricCursor writes the assigned id back through setId.
     */
    private long id;

    private String title;
    private String expression;

    /**
     * Only the target id of each relation is persisted; MetricCursor saves a target that has no id
     * yet before storing this entity.
     */
    private ToOne<Unit> sourceUnit;
    private ToOne<Unit> displayUnit;
    /**
     * Set only by the export constructor and the setter; null after the other constructors.
     */
    private String unknownDisplayUnitName;

    /**
     * Plain strings copied as given; MetricCursor skips null ones by leaving their slots out.
     */
    private String metric;
    private String format;
    private String action;

    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;

    /**
     * Stored as given next to the three colours; no code in this class relates the two values.
     */
    private double lowToMiddleThreshold;
    private double middleToHighThreshold;

    private int dashboardPosition;

    /**
     * Public and without accessor, so MetricCursor and toString use the field directly.
     */
    public ToOne<Project> project;

    /**
     * No-argument form the store uses when it builds an instance on read; the relations must still
     * be created here.
     */
    public Metric() {

        sourceUnit = new ToOne<>(this, MetricEntityInfo.sourceUnitRelation);
        displayUnit = new ToOne<>(this, MetricEntityInfo.displayUnitRelation);

        project = new ToOne<>(this, MetricEntityInfo.projectRelation);

    }

    /**
     * Sets the units as relation targets without saving them, and leaves dashboardPosition 0,
     * unknownDisplayUnitName null and the project empty.
     */
    public Metric(String title, String expression, Unit sourceUnit, Unit displayUnit,
                  String metric, String format, String action,
                  int lowIndicatorColour, int middleIndicatorColour,
                  int highIndicatorColour, double lowToMiddleThreshold, double middleToHighThreshold) {

        this.sourceUnit = new ToOne<>(this, MetricEntityInfo.sourceUnitRelation);
        this.displayUnit = new ToOne<>(this, MetricEntityInfo.displayUnitRelation);

        this.project = new ToOne<>(this, MetricEntityInfo.projectRelation);

        this.title = title;
        this.expression = expression;

        this.sourceUnit.setTarget(sourceUnit);
        this.displayUnit.setTarget(displayUnit);

        this.metric = metric;
        this.format = format;
        this.action = action;

        this.lowIndicatorColour = lowIndicatorColour;
        this.middleIndicatorColour = middleIndicatorColour;
        this.highIndicatorColour = highIndicatorColour;

        this.lowToMiddleThreshold = lowToMiddleThreshold;
        this.middleToHighThreshold = middleToHighThreshold;

    }

    /**
     * Takes a Unit box so that exported units can be resolved to stored ones, plus the project the
     * metric belongs to.
     */
    public Metric(MetricExport metricExport, Box<Unit> unitBox, Project project) {

        this.sourceUnit = new ToOne<>(this, MetricEntityInfo.sourceUnitRelation);
        this.displayUnit = new ToOne<>(this, MetricEntityInfo.displayUnitRelation);

        this.project = new ToOne<>(this, MetricEntityInfo.projectRelation);

        this.title = metricExport.getTitle();
        this.expression = metricExport.getExpression();

        // The export's unit is matched on hex value; when it is absent or nothing matches, the
        // relation stays without a target, and among several matches the first found wins.
        if (metricExport.getSourceUnit() != null) {
            QueryBuilder<Unit> unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.hexValueProperty, metricExport.getSourceUnit().getHexValue());
            this.sourceUnit.setTarget(unitQueryBuilder.build().findFirst());
        }

        // Same lookup for the display unit, done separately so one unit can resolve while the
        // other does not.
        if (metricExport.getDisplayUnit() != null) {
            QueryBuilder<Unit> unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.hexValueProperty, metricExport.getDisplayUnit().getHexValue());
            this.displayUnit.setTarget(unitQueryBuilder.build().findFirst());
        }

        // Copied regardless of whether the display unit lookup above found a match.
        this.unknownDisplayUnitName = metricExport.getUnknownUnitName();

        this.metric = metricExport.getMetric();
        this.format = metricExport.getFormat();
        this.action = metricExport.getAction();

        this.lowIndicatorColour = metricExport.getLowIndicatorColour();
        this.middleIndicatorColour = metricExport.getMiddleIndicatorColour();
        this.highIndicatorColour = metricExport.getHighIndicatorColour();

        this.lowToMiddleThreshold = metricExport.getLowToMiddleThreshold();
        this.middleToHighThreshold = metricExport.getMiddleToHighThreshold();

        // Only this constructor sets a position; the other two leave it at 0.
        this.dashboardPosition = metricExport.getDashboardPosition();

        // Links without saving; MetricCursor.put stores the project first if it has no id.
        this.project.setTarget(project);

    }

    public String getAction() {
        return action;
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

    public void setAction(String action) {
        this.action = action;
    }

    public int getDashboardPosition() {
        return dashboardPosition;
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

    public void setExpression(String expression) {
        this.expression = expression;
    }

    /**
     * Returns the live relation, so calling setTarget on it changes this metric.
     */
    public ToOne<Unit> getDisplayUnit() {
        return displayUnit;
    }

    public void setLowIndicatorColour(int lowIndicatorColour) {
        this.lowIndicatorColour = lowIndicatorColour;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getExpression() {
        return expression;
    }

    public void setMetric(String metric) {
        this.metric = metric;
    }

    public void setMiddleIndicatorColour(int middleIndicatorColour) {
        this.middleIndicatorColour = middleIndicatorColour;
    }

    public String getFormat() {
        return format;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getHighIndicatorColour() {
        return highIndicatorColour;
    }

    public void setUnknownDisplayUnitName(String unknownDisplayUnitName) {
        this.unknownDisplayUnitName = unknownDisplayUnitName;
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

    public String getMetric() {
        return metric;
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
        // Unlike the indicator's form, this also prints unknownDisplayUnitName and the three extra
        // strings; the project appears only as its target id.
        return "Metric{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit.getTarget() + '\'' +
                ", displayUnits='" + displayUnit.getTarget() + '\'' +
                ", unknownDisplayUnitName='" + unknownDisplayUnitName + '\'' +
                ", metric='" + metric + '\'' +
                ", format='" + format + '\'' +
                ", action='" + action + '\'' +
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
