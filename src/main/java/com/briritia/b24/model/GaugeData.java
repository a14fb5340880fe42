/*
 * Live state for one gauge tile, copied from a stored Gauge. Tile receives the title, expression,
 * resolved source and display units, and dashboard position. This class keeps the range, two
 * thresholds and three indicator colours, and also sets the gauge's entity id and unknown-unit
 * name on inherited fields. The no-argument constructor leaves every field at zero or null.
 */
package com.briritia.b24.model;

import com.briritia.b24.entities.Gauge;

public class GaugeData extends Tile {

    private int lowIndicatorColour;
    private int middleIndicatorColour;
    private int highIndicatorColour;
    private double lowToMiddleThreshold;
    private double middleToHighThreshold;
    private double gaugeMin;
    private double gaugeMax;

    /**
     * Min and max are kept in gaugeMin and gaugeMax. These overrides route every read and write through
     * them, and the constructor seeds them from the gauge.
     */
    @Override
    public void setMax(double max) { gaugeMax = max; }

    @Override
    public void setMin(double min) { gaugeMin = min; }

    @Override
    public double getMax() {
        return gaugeMax;
    }

    @Override
    public double getMin() {
        return gaugeMin;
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

    /**
     * Reads getTarget on the source and display unit relations, so a gauge without those targets
     * passes null units to Tile.
     */
    public GaugeData(Gauge gauge) {
        super(gauge.getTitle(), gauge.getExpression(), gauge.getSourceUnit().getTarget(), gauge.getDisplayUnit().getTarget(), gauge.getDashboardPosition());
        // The inherited entityId field holds the gauge's entity id.
        entityId = gauge.getId();
        gaugeMin = gauge.getMin();
        gaugeMax = gauge.getMax();
        lowIndicatorColour = gauge.getLowIndicatorColour();
        middleIndicatorColour = gauge.getMiddleIndicatorColour();
        highIndicatorColour = gauge.getHighIndicatorColour();
        lowToMiddleThreshold = gauge.getLowToMiddleThreshold();
        middleToHighThreshold = gauge.getMiddleToHighThreshold();
        unknownUnitName = gauge.getUnknownDisplayUnitName();
    }

    public GaugeData() {

    }

    /**
     * Prints the range as min and max taken from gaugeMin and gaugeMax; the units appear through
     * their own toString.
     */
    @Override
    public String toString() {
        return "Gauge{" +
                "title='" + title + '\'' +
                ", expression='" + expression + '\'' +
                ", sourceUnits='" + sourceUnit + '\'' +
                ", displayUnits='" + displayUnit + '\'' +
                ", dashboardPosition=" + dashboardPosition +
                ", lowIndicatorColour=" + lowIndicatorColour +
                ", middleIndicatorColour=" + middleIndicatorColour +
                ", highIndicatorColour=" + highIndicatorColour +
                ", lowToMiddleThreshold=" + lowToMiddleThreshold +
                ", middleToHighThreshold=" + middleToHighThreshold +
                ", min=" + gaugeMin +
                ", max=" + gaugeMax +
                '}';
    }

    public double getMiddleToHighThreshold() {
        return middleToHighThreshold;
    }



}
