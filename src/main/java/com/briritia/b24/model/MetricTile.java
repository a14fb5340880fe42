/*
 * Dashboard tile for a Metric entity. It adds the metric, format and action strings and the
 * indicator colours and thresholds to the shared Tile state. The constructor resolves the unit
 * relations with getTarget() and passes them to the Tile constructor, then copies the other entity
 * values. Readings go through Tile.setValue. The fields declared here are fixed once the tile is
 * built, since this class has only getters for them.
 */
package com.briritia.b24.model;

import com.briritia.b24.entities.Metric;

public class MetricTile extends Tile {
    private String metric;
    private String format;
    private String action;
    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;
    private double lowToMiddleThreshold;
    private double middleToHighThreshold;

    public MetricTile() {
    }

    public MetricTile(Metric metric) {
        // This starts Tile's min at Double.MAX_VALUE, its max at -Double.MAX_VALUE and its tare at
        // 0, so the first setValue sets both extremes. A null unit relation throws
        // NullPointerException before anything else is copied.
        super(metric.getTitle(), metric.getExpression(), metric.getSourceUnit().getTarget(), metric.getDisplayUnit().getTarget(), metric.getDashboardPosition());
        // entityId holds the entity id, and getEntityId() returns it.
        this.entityId = metric.getId();
        this.metric = metric.getMetric();
        this.format = metric.getFormat();
        this.action = metric.getAction();
        // This is set here because the Tile constructor has no parameter for the unknown unit
        // name.
        this.unknownUnitName = metric.getUnknownDisplayUnitName();
        this.lowIndicatorColour = metric.getLowIndicatorColour();
        this.middleIndicatorColour = metric.getMiddleIndicatorColour();
        this.highIndicatorColour = metric.getHighIndicatorColour();
        this.lowToMiddleThreshold = metric.getLowToMiddleThreshold();
        this.middleToHighThreshold = metric.getMiddleToHighThreshold();
    }

    public String getAction() {
        return action;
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

    @Override
    public String toString() {
        // The units are printed with Unit's toString inside quotes. The live value, extremes,
        // tare, entityId and unknownUnitName are left out.
        return "Metric{" +
                "title='" + title + '\'' +
                ", dashboardPosition='" + dashboardPosition + '\'' +
                ", lowIndicatorColour=" + lowIndicatorColour +
                ", middleIndicatorColour=" + middleIndicatorColour +
                ", highIndicatorColour=" + highIndicatorColour +
                ", lowToMiddleThreshold=" + lowToMiddleThreshold +
                ", middleToHighThreshold=" + middleToHighThreshold +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit + '\'' +
                ", displayUnits='" + displayUnit + '\'' +
                ", metric='" + metric + '\'' +
                ", format='" + format + '\'' +
                ", action='" + action + '\'' +
                '}';
    }

}
