/*
 * Builds a Gson-serializable snapshot of a Tank entity. It holds title, expression, units,
 * dashboard position, indicator colours, thresholds and the configured min/max range. The
 * constructor reads each value once from the entity and turns the unit relations into whole Unit
 * objects with getTarget(). @SerializedName fixes the JSON keys. After construction, the three
 * colour setters are the only way to change any field.
 */
package com.briritia.b24.model;

import com.google.gson.annotations.SerializedName;
import com.briritia.b24.entities.Tank;
import com.briritia.b24.entities.Unit;

public class TankExport {
    /**
     * The key written is unknownDisplayUnitName even though the field is unknownUnitName. Import
     * and export must agree on the annotation, not the Java name.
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
    @SerializedName("min")
    private double min;
    @SerializedName("max")
    private double max;

    /**
     * Gson can build the object through this constructor and fill the fields from matching keys.
     * Missing keys leave null, 0 or 0.0.
     */
    public TankExport() {
    }

    public TankExport(Tank tank) {
        this.unknownUnitName = tank.getUnknownDisplayUnitName();
        this.title = tank.getTitle();
        this.expression = tank.getExpression();
        // Each relation is dereferenced at once, so a null relation throws NullPointerException,
        // and the fields after it are never assigned.
        this.sourceUnit = tank.getSourceUnit().getTarget();
        this.displayUnit = tank.getDisplayUnit().getTarget();
        this.dashboardPosition = tank.getDashboardPosition();
        this.lowIndicatorColour = tank.getLowIndicatorColour();
        this.middleIndicatorColour = tank.getMiddleIndicatorColour();
        this.highIndicatorColour = tank.getHighIndicatorColour();
        this.lowToMiddleThreshold = tank.getLowToMiddleThreshold();
        this.middleToHighThreshold = tank.getMiddleToHighThreshold();
        // The range is copied as configured on the tank, not the extremes seen at runtime. A
        // TankTile keeps the same configured pair in tankMin and tankMax.
        this.min = tank.getMin();
        this.max = tank.getMax();
    }

    public int getDashboardPosition() {
        return dashboardPosition;
    }

    public void setHighIndicatorColour(int highIndicatorColour) {
        this.highIndicatorColour = highIndicatorColour;
    }

    public Unit getDisplayUnit() {
        return displayUnit;
    }

    public void setLowIndicatorColour(int lowIndicatorColour) {
        this.lowIndicatorColour = lowIndicatorColour;
    }

    public String getExpression() {
        return expression;
    }

    public void setMiddleIndicatorColour(int middleIndicatorColour) {
        this.middleIndicatorColour = middleIndicatorColour;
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

    public double getMax() {
        return max;
    }

    public int getMiddleIndicatorColour() {
        return middleIndicatorColour;
    }

    public double getMiddleToHighThreshold() {
        return middleToHighThreshold;
    }

    public double getMin() {
        return min;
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
}
