package com.briritia.b24.model;

import com.briritia.b24.entities.Tank;

public class TankTile extends Tile {
    /**
     * tankMin and tankMax hold the tank's configured range. Tile keeps its own private min and max, and
     * setValue widens those directly without calling these overrides. Readings therefore never
     * change tankMin or tankMax.
     */
    private double tankMin;
    private double tankMax;
    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;
    private double lowToMiddleThreshold;
    private double middleToHighThreshold;

    public TankTile() {
    }

    public TankTile(Tank tank) {
        super(tank.getTitle(), tank.getExpression(), tank.getSourceUnit().getTarget(), tank.getDisplayUnit().getTarget(), tank.getDashboardPosition());
        // entityId holds the entity id, and getEntityId() returns it.
        this.entityId = tank.getId();
        this.tankMin = tank.getMin();
        this.tankMax = tank.getMax();
        this.lowIndicatorColour = tank.getLowIndicatorColour();
        this.middleIndicatorColour = tank.getMiddleIndicatorColour();
        this.highIndicatorColour = tank.getHighIndicatorColour();
        this.lowToMiddleThreshold = tank.getLowToMiddleThreshold();
        this.middleToHighThreshold = tank.getMiddleToHighThreshold();
        this.unknownUnitName = tank.getUnknownDisplayUnitName();
    }

    /**
     * Overriding all four accessors sends every outside read and write of min and max to tankMin and
     * tankMax. Tile's tracked extremes cannot be read through getMin or getMax.
     */
    @Override
    public void setMax(double max) {
        this.tankMax = max;
    }

    @Override
    public void setMin(double min) {
        this.tankMin = min;
    }

    @Override
    public double getMax() {
        return tankMax;
    }

    @Override
    public double getMin() {
        return tankMin;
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
        return "Tank{" +
                "title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", dashboardPosition=" + dashboardPosition +
                ", lowIndicatorColour=" + lowIndicatorColour +
                ", middleIndicatorColour=" + middleIndicatorColour +
                ", highIndicatorColour=" + highIndicatorColour +
                ", lowToMiddleThreshold=" + lowToMiddleThreshold +
                ", middleToHighThreshold=" + middleToHighThreshold +
                ", min=" + tankMin +
                ", max=" + tankMax +
                '}';
    }
}
