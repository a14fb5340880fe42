/*
 * Base state for dashboard tiles. It holds the configuration shared by the Indicator, Metric and
 * Tank tiles, the live value with its running minimum and maximum, a tare, and UI flags with the
 * CardView that shows the tile. setValue is the only method that does more than store a field:
 * each reading it receives also widens the tracked extremes. Subclasses fill entityId and
 * unknownUnitName directly, and TankTile overrides the min/max accessors to read its configured
 * range.
 */
package com.briritia.b24.model;

import androidx.cardview.widget.CardView;

import com.briritia.b24.entities.Unit;

/**
 * Base class for dashboard tiles. It holds shared configuration, the latest value, running
 * extremes and UI state. Subclasses set entityId to the entity id.
 */
public class Tile {
    protected String title;
    protected String expression;
    protected Unit sourceUnit;
    protected Unit displayUnit;
    protected String unknownUnitName;
    protected int dashboardPosition;

    /**
     * Set by subclass constructors to the source entity's id. It stays 0 on a tile built with the
     * no-arg constructor.
     */
    protected long entityId;
    private double value;
    private double max;
    private double min;
    private double tare;

    /**
     * The view that displays this tile. The tile stores the reference and never inflates or
     * releases it.
     */
    private CardView cardView;
    private boolean selected;
    private boolean highlighted;
    private boolean editable;
    private boolean dirty;

    public Tile() {
        // The extremes start at opposite sentinels so that the first setValue replaces both. Until
        // then, getMax returns -Double.MAX_VALUE and getMin returns Double.MAX_VALUE.
        this.max = -Double.MAX_VALUE;
        this.min = Double.MAX_VALUE;
        this.tare = 0.0;
    }

    /**
     * The tile keeps the Unit objects it is given. A null unit is stored as null.
     */
    public Tile(String title, String expression, Unit sourceUnit, Unit displayUnit, int dashboardPosition) {
        this.title = title;
        this.expression = expression;
        this.sourceUnit = sourceUnit;
        this.displayUnit = displayUnit;
        this.dashboardPosition = dashboardPosition;

        this.max = -Double.MAX_VALUE;
        this.min = Double.MAX_VALUE;
        this.tare = 0.0;
    }

    public CardView getCardView() {
        return cardView;
    }

    /**
     * This overwrites the tracked extreme outright. A later setValue only raises it again if a
     * reading exceeds the new value.
     */
    public void setMax(double max) {
        this.max = max;

    }

    public void setDashboardPosition(int dashboardPosition) {
        this.dashboardPosition = dashboardPosition;
    }

    public void setCardView(CardView cardView) {
        this.cardView = cardView;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public int getDashboardPosition() {
        return dashboardPosition;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Unit getDisplayUnit() {
        return displayUnit;
    }

    public void setTare(double tare) {
        this.tare = tare;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public String getExpression() {
        return expression;
    }

    /**
     * The value is stored as given, with no tare applied. For example, from a fresh tile,
     * setValue(3) gives max 3 and min 3, then setValue(5) gives max 5 and min 3, then setValue(1)
     * gives max 5 and min 1. A NaN reading is stored but changes neither extreme, because both
     * comparisons are false.
     */
    public void setValue(double v) {
        this.value = v;

        if (v > max) {
            max = v;
        }

        if (v < min) {
            min = v;
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getEntityId() {
        return entityId;
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }

    public Unit getSourceUnit() {
        return sourceUnit;
    }

    public double getTare() {
        return tare;
    }

    public String getTitle() {
        return title;
    }

    public String getUnknownUnitName() {
        return unknownUnitName;
    }

    public double getValue() {
        return value;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean isSelected() {
        return selected;
    }
}
