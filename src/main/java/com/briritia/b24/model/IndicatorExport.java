/*
 * Builds a Gson-serializable snapshot of an Indicator entity: title, expression, units, dashboard
 * position, three indicator colours and the two thresholds between them. The constructor copies
 * each value once from the entity, and @SerializedName fixes the JSON keys. Units are copied as
 * whole Unit objects through getTarget() on the entity's relations. After that, only the colours
 * have setters.
 */
package com.briritia.b24.model;

import com.google.gson.annotations.SerializedName;
import com.briritia.b24.entities.Indicator;
import com.briritia.b24.entities.Unit;

public class IndicatorExport {
    /**
     * The exported key is unknownDisplayUnitName, not the field name, so the annotation, not the
     * Java name, is what import and export must match.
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

    /**
     * Used when Gson builds the object from JSON. Fields with no matching key stay at null, 0 or
     * 0.0.
     */
    public IndicatorExport() {
    }

    public IndicatorExport(Indicator indicator) {
        this.unknownUnitName = indicator.getUnknownDisplayUnitName();
        this.title = indicator.getTitle();
        this.expression = indicator.getExpression();
        // Each relation is dereferenced immediately, so a null relation throws
        // NullPointerException and stops the copy partway through.
        this.sourceUnit = indicator.getSourceUnit().getTarget();
        this.displayUnit = indicator.getDisplayUnit().getTarget();
        this.dashboardPosition = indicator.getDashboardPosition();
        this.lowIndicatorColour = indicator.getLowIndicatorColour();
        this.middleIndicatorColour = indicator.getMiddleIndicatorColour();
        this.highIndicatorColour = indicator.getHighIndicatorColour();
        // The thresholds are copied as given. No ordering between lowToMiddleThreshold and
        // middleToHighThreshold is checked or enforced.
        this.lowToMiddleThreshold = indicator.getLowToMiddleThreshold();
        this.middleToHighThreshold = indicator.getMiddleToHighThreshold();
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
}
