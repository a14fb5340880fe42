/*
 * Flat, Gson-serializable copy of a chart's settings, with JSON keys fixed by SerializedName so
 * that renaming a field does not change the output. The Chart constructor resolves the source and
 * display unit relations to their Unit targets and holds those Unit objects in the export. The
 * no-argument constructor leaves every field at its default for Gson to fill when reading. Only
 * traceColour has a setter, so it is the one field that can be rewritten after construction.
 */
package com.briritia.b24.model;

import com.google.gson.annotations.SerializedName;

import com.briritia.b24.entities.Chart;
import com.briritia.b24.entities.Unit;

public class ChartExport {
    @SerializedName("unknownDisplayUnitName")
    private String unknownDisplayUnitName;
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
    @SerializedName("yAxisMin")
    private double yAxisMin;
    @SerializedName("yAxisMax")
    private double yAxisMax;
    @SerializedName("update")
    private int update;
    /**
     * The JSON key is update2, matching the entity's getUpdate2, while ChartData keeps the same
     * value as secondaryUpdate.
     */
    @SerializedName("update2")
    private double update2;
    @SerializedName("numberOfPoints")
    private int numberOfPoints;
    @SerializedName("traceColour")
    private int traceColour;

    public ChartExport(Chart chart) {
        unknownDisplayUnitName = chart.getUnknownDisplayUnitName();
        title = chart.getTitle();
        expression = chart.getExpression();
        // getTarget is read on both relations, so a chart whose relation has no target stores null
        // here.
        sourceUnit = chart.getSourceUnit().getTarget();
        displayUnit = chart.getDisplayUnit().getTarget();
        dashboardPosition = chart.getDashboardPosition();
        yAxisMin = chart.getYAxisMin();
        yAxisMax = chart.getYAxisMax();
        update = chart.getUpdate();
        update2 = chart.getUpdate2();
        numberOfPoints = chart.getNumberOfPoints();
        traceColour = chart.getTraceColour();
    }

    public ChartExport() {

    }

    public int getDashboardPosition() {
        return dashboardPosition;
    }

    public void setTraceColour(int traceColour) {
        this.traceColour = traceColour;
    }

    public Unit getDisplayUnit() {
        return displayUnit;
    }

    public String getExpression() {
        return expression;
    }

    public int getNumberOfPoints() {
        return numberOfPoints;
    }

    public Unit getSourceUnit() {
        return sourceUnit;
    }

    public String getTitle() {
        return title;
    }

    public int getTraceColour() {
        return traceColour;
    }

    public String getUnknownDisplayUnitName() {
        return unknownDisplayUnitName;
    }

    public int getUpdate() {
        return update;
    }

    public double getUpdate2() {
        return update2;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }
}
