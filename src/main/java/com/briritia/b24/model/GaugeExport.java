/*
 * Builds a flat, Gson-serializable snapshot of a Gauge entity. The constructor reads every value
 * once from the entity, and @SerializedName fixes the JSON key of each field, so the exported
 * format follows the annotations rather than the Java names. The source and display units are
 * stored as whole Unit objects, taken from the entity's relations with getTarget(), so they are
 * nested in the JSON instead of being referenced. After construction only the three indicator
 * colours can be changed; everything else is read-only.
 */
package com.briritia.b24.model;

import com.google.gson.annotations.SerializedName;
import com.briritia.b24.entities.Gauge;
import com.briritia.b24.entities.Unit;

public class GaugeExport {
    /**
     * The JSON key unknownDisplayUnitName differs from the field name unknownUnitName. Renaming
     * the field leaves the JSON unchanged, but editing the annotation changes the key that export
     * and import must agree on.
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
     * Gson can create the object through this constructor and then set fields from matching JSON
     * keys. A key missing from the JSON leaves its field at the Java default: null, 0 or 0.0.
     */
    public GaugeExport() {
    }

    public GaugeExport(Gauge gauge) {
        this.unknownUnitName = gauge.getUnknownDisplayUnitName();
        this.title = gauge.getTitle();
        this.expression = gauge.getExpression();
        // getTarget() is called directly on each unit relation, so a null relation throws
        // NullPointerException. If getTarget() itself returns null, null is stored in the field.
        this.sourceUnit = gauge.getSourceUnit().getTarget();
        this.displayUnit = gauge.getDisplayUnit().getTarget();
        this.dashboardPosition = gauge.getDashboardPosition();
        this.lowIndicatorColour = gauge.getLowIndicatorColour();
        this.middleIndicatorColour = gauge.getMiddleIndicatorColour();
        this.highIndicatorColour = gauge.getHighIndicatorColour();
        this.lowToMiddleThreshold = gauge.getLowToMiddleThreshold();
        this.middleToHighThreshold = gauge.getMiddleToHighThreshold();
        // min and max are copied unchanged from the gauge. Nothing here checks that min is below
        // max or that the thresholds fall inside that range.
        this.min = gauge.getMin();
        this.max = gauge.getMax();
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
