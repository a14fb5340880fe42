/*
 * Dashboard tile for an Indicator entity. On top of the shared Tile state, it keeps the three
 * indicator colours and the two thresholds that separate them. The constructor resolves the unit
 * relations with getTarget() before handing them to Tile, then copies the rest of the entity's
 * values. Live readings go through Tile.setValue, which updates the running extremes; the colour
 * and threshold fields here only change through a new construction.
 */
package com.briritia.b24.model;

import com.briritia.b24.entities.Indicator;

public class IndicatorTile extends Tile {
    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;
    private double lowToMiddleThreshold;
    private double middleToHighThreshold;

    public IndicatorTile() {
    }

    public IndicatorTile(Indicator indicator) {
        // The Tile constructor sets title, expression, units and dashboard position, along with
        // the min and max sentinels and a zero tare. A null unit relation throws
        // NullPointerException here, before any other field is copied.
        super(indicator.getTitle(), indicator.getExpression(), indicator.getSourceUnit().getTarget(), indicator.getDisplayUnit().getTarget(), indicator.getDashboardPosition());
        // The entity id is stored in entityId, so getEntityId() returns this id.
        this.entityId = indicator.getId();
        this.lowIndicatorColour = indicator.getLowIndicatorColour();
        this.middleIndicatorColour = indicator.getMiddleIndicatorColour();
        this.highIndicatorColour = indicator.getHighIndicatorColour();
        this.lowToMiddleThreshold = indicator.getLowToMiddleThreshold();
        this.middleToHighThreshold = indicator.getMiddleToHighThreshold();
        // unknownUnitName is assigned after super because the Tile constructor has no parameter
        // for it.
        this.unknownUnitName = indicator.getUnknownDisplayUnitName();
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

    public int getMiddleIndicatorColour() {
        return middleIndicatorColour;
    }

    public double getMiddleToHighThreshold() {
        return middleToHighThreshold;
    }

    @Override
    public String toString() {
        // The text leaves out the units, unknownUnitName, entityId and the live value, min, max
        // and tare kept in Tile.
        return "Indicator{" +
                "title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", dashboardPosition=" + dashboardPosition +
                ", lowIndicatorColour=" + lowIndicatorColour +
                ", middleIndicatorColour=" + middleIndicatorColour +
                ", highIndicatorColour=" + highIndicatorColour +
                ", lowToMiddleThreshold=" + lowToMiddleThreshold +
                ", middleToHighThreshold=" + middleToHighThreshold +
                '}';
    }
}
