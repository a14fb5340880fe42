package com.briritia.b24.model;

import com.briritia.b24.entities.Tank;

public class TankTile extends Tile {
    /**
     * min3 and max3 hold the tank's configured range. Tile keeps its own private min and max, and
     * setValue widens those directly without calling these overrides. Readings therefore never
     * change min3 or max3.
     */
    private double min3;
    private double max3;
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
        this.min3 = tank.getMin();
        this.max3 = tank.getMax();
        this.lowIndicatorColour = tank.getLowIndicatorColour();
        this.middleIndicatorColour = tank.getMiddleIndicatorColour();
        this.highIndicatorColour = tank.getHighIndicatorColour();
        this.lowToMiddleThreshold = tank.getLowToMiddleThreshold();
        this.middleToHighThreshold = tank.getMiddleToHighThreshold();
        this.unknownUnitName = tank.getUnknownDisplayUnitName();
    }

    /**
     * Overriding all four accessors sends every outside read and write of min and max to min3 and
     * max3. Tile's tracked extremes cannot be read through getMin or getMax.
     */
    @Override
    public void setMax(double max) {
        this.max3 = max;
    }

    @Override
    public void setMin(double min) {
        this.min3 = min;
    }

    @Override
    public double getMax() {
        return max3;
    }

    @Override
    public double getMin() {
        return min3;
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
                ", min=" + min3 +
                ", max=" + max3 +
                '}';
    }
}
