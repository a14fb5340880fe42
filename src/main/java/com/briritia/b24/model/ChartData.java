/*
 * Builds a chart tile's live state from a stored Chart. The Tile base gets the title, expression,
 * resolved units and position, and this class copies the axis bounds, update settings, point count
 * and trace colour. The constructor sizes the values and timestamps arrays to numberOfPoints and
 * wraps values in a FloatSeriesAdapter along with the axis bounds. firstPoint starts true until a
 * caller clears it through setFirstPoint.
 */
package com.briritia.b24.model;

import com.briritia.b24.adapters.FloatSeriesAdapter;
import com.briritia.b24.entities.Chart;

import java.util.Date;

/**
 * Live state for one chart tile: a fixed-length buffer of numberOfPoints values with matching
 * timestamps, plus the axis bounds handed to the plotting adapter.
 */
public class ChartData extends Tile {

    private double yAxisMin;
    private double yAxisMax;
    private int update;
    private double secondaryUpdate;
    private int numberOfPoints;
    private int traceColour;
    private Date[] timestamps;
    private FloatSeriesAdapter seriesAdapter;
    private boolean firstPoint;

    public void setFirstPoint(boolean firstPoint) {
        this.firstPoint = firstPoint;
    }

    public FloatSeriesAdapter getSeriesAdapter() {
        return seriesAdapter;
    }

    /**
     * Returns the live buffer, not a copy, so writes by the caller change the data this object
     * holds.
     */
    public float[] getValues() {
        return values;
    }

    public int getNumberOfPoints() {
        return numberOfPoints;
    }

    public Date[] getTimestamps() {
        return timestamps;
    }

    private float[] values;

    public ChartData(Chart chart) {
        super(chart.getTitle(), chart.getExpression(), chart.getSourceUnit().getTarget(), chart.getDisplayUnit().getTarget(), chart.getDashboardPosition());
        // The inherited entityId field holds the chart's entity id.
        entityId = chart.getId();
        yAxisMin = chart.getYAxisMin();
        yAxisMax = chart.getYAxisMax();
        update = chart.getUpdate();
        secondaryUpdate = chart.getUpdate2();
        numberOfPoints = chart.getNumberOfPoints();
        // A numberOfPoints of zero gives empty arrays; a negative one makes array creation throw
        // NegativeArraySizeException.
        values = new float[numberOfPoints];
        // Every timestamp slot starts null until something fills it.
        timestamps = new Date[numberOfPoints];
        traceColour = chart.getTraceColour();
        for(int i = 0; i < values.length; i++) values[i] = 0.0f;
        // When both bounds still hold these two sentinel values, the adapter gets 1.0 and -1.0
        // rather than the cast doubles; casting Double.MAX_VALUE to float would give Infinity. Any
        // other pair, including one where only a single bound is a sentinel, is cast to float and
        // passed as is.
        if(yAxisMin == Double.MIN_VALUE && yAxisMax == Double.MAX_VALUE) seriesAdapter = new FloatSeriesAdapter(values, 1.0f, -1.0f);
        else seriesAdapter = new FloatSeriesAdapter(values, (float)yAxisMin, (float)yAxisMax);
        unknownUnitName = chart.getUnknownDisplayUnitName();
        firstPoint = true;
    }

    /**
     * Leaves values, timestamps and seriesAdapter null.
     */
    public ChartData() {

    }


    @Override
    public String toString() {
        return "Chart{" +
                "title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit + '\'' +
                ", displayUnits='" + displayUnit + '\'' +
                ", dashboardPosition='" + dashboardPosition + '\'' +
                ", yAxisMin=" + yAxisMin +
                ", yAxisMax=" + yAxisMax +
                ", update=" + update +
                ", numberOfPoints=" + numberOfPoints +
                ", firstPoint=" + firstPoint +
                ", traceColour='" + traceColour + '\'' +
                '}';
    }

    public int getTraceColour() {
        return traceColour;
    }

    public int getUpdate() {
        return update;
    }

    public double getSecondaryUpdate() {
        return secondaryUpdate;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public boolean isFirstPoint() {
        return firstPoint;
    }
}
