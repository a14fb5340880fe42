/*
 * Builds a Gson-serializable snapshot of a Metric entity. It holds the common tile settings
 * (title, expression, units, dashboard position), the metric, format and action strings, and the
 * indicator colours and thresholds. The constructor reads each value once from the entity and
 * resolves the unit relations to whole Unit objects. @SerializedName fixes the JSON keys. After
 * construction only the colours have setters, and toString gives a readable dump of every field.
 */
package com.briritia.b24.model;

import com.google.gson.annotations.SerializedName;
import com.briritia.b24.entities.Metric;
import com.briritia.b24.entities.Unit;

public class MetricExport {
    /**
     * The annotation maps the field to the key unknownDisplayUnitName. JSON read back must use
     * that key, or the field stays null.
     */
    @SerializedName("unknownDisplayUnitName")
    private String unknownUnitName;
    @SerializedName("title")
    private String title;
    @SerializedName("expression")
    private String expression;
    @SerializedName("sourceUnit")
    private Unit sourceUnit;
    @SerializedName("displayUnit")
    private Unit displayUnit;
    @SerializedName("dashboardPosition")
    private int dashboardPosition;
    /**
     * metric, format and action are plain strings copied as-is from the entity. Nothing in this
     * class checks or interprets them.
     */
    @SerializedName("metric")
    private String metric;
    @SerializedName("format")
    private String format;
    @SerializedName("action")
    private String action;
    @SerializedName("lowIndicatorColour")
    private int lowIndicatorColour;
    @SerializedName("middleIndicatorColour")
    private int middleIndicatorColour;
    @SerializedName("highIndicatorColour")
    private int highIndicatorColour;
    @SerializedName("lowToMiddleThreshold")
    private double lowToMiddleThreshold;
    @SerializedName("middleToHighThreshold")
    private double middleToHighThreshold;

    /**
     * Used when Gson builds the object from JSON. Any key absent from the input leaves its field
     * at null, 0 or 0.0.
     */
    public MetricExport() {
    }

    /**
     * Copies all fields, including unknownUnitName. A null from getSourceUnit() or
     * getDisplayUnit() throws NullPointerException because getTarget() is called on it.
     */
    public MetricExport(Metric metric) {
        this.unknownUnitName = metric.getUnknownDisplayUnitName();
        this.title = metric.getTitle();
        this.expression = metric.getExpression();
        this.sourceUnit = metric.getSourceUnit().getTarget();
        this.displayUnit = metric.getDisplayUnit().getTarget();
        this.dashboardPosition = metric.getDashboardPosition();
        // The field metric shares its name with the constructor parameter, so this.metric is the
        // string field, while the bare metric is the entity being copied.
        this.metric = metric.getMetric();
        this.format = metric.getFormat();
        this.action = metric.getAction();
        this.lowIndicatorColour = metric.getLowIndicatorColour();
        this.middleIndicatorColour = metric.getMiddleIndicatorColour();
        this.highIndicatorColour = metric.getHighIndicatorColour();
        this.lowToMiddleThreshold = metric.getLowToMiddleThreshold();
        this.middleToHighThreshold = metric.getMiddleToHighThreshold();
    }

    public String getAction() {
        return action;
    }

    public void setHighIndicatorColour(int highIndicatorColour) {
        this.highIndicatorColour = highIndicatorColour;
    }

    public int getDashboardPosition() {
        return dashboardPosition;
    }

    public void setLowIndicatorColour(int lowIndicatorColour) {
        this.lowIndicatorColour = lowIndicatorColour;
    }

    public Unit getDisplayUnit() {
        return displayUnit;
    }

    public void setMiddleIndicatorColour(int middleIndicatorColour) {
        this.middleIndicatorColour = middleIndicatorColour;
    }

    public String getExpression() {
        return expression;
    }

    public String getFormat() {
        return format;
    }

    public int getHighIndicatorColour() {
        return highIndicatorColour;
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

    public Unit getSourceUnit() {
        return sourceUnit;
    }

    public String getTitle() {
        return title;
    }

    public String getUnknownUnitName() {
        return unknownUnitName;
    }

    @Override
    public String toString() {
        // The label unknownDisplayUnitName matches the JSON key, not the field name. The units are
        // printed with Unit's own toString.
        return "MetricExport{" +
                "title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnit=" + sourceUnit +
                ", displayUnit=" + displayUnit +
                ", unknownDisplayUnitName='" + unknownUnitName + '\'' +
                ", lowIndicatorColour=" + lowIndicatorColour +
                ", middleIndicatorColour=" + middleIndicatorColour +
                ", highIndicatorColour=" + highIndicatorColour +
                ", lowToMiddleThreshold=" + lowToMiddleThreshold +
                ", middleToHighThreshold=" + middleToHighThreshold +
                ", dashboardPosition=" + dashboardPosition +
                ", metric='" + metric + '\'' +
                ", format='" + format + '\'' +
                ", action='" + action + '\'' +
                '}';
    }
}
