/*
 * Flattens one stored expression element for JSON export, replacing relations with plain numbers:
 * the parent becomes its order, and the owning tile becomes its dashboard position. The
 * no-argument constructor leaves every field at its default for Gson to fill.
 */
package com.briritia.b24.model;

import com.google.gson.annotations.SerializedName;

import com.briritia.b24.entities.ExpressionElement;

public class ExpressionElementExport {
    @SerializedName("elementId")
    private long elementId;
    @SerializedName("order")
    private int order;
    @SerializedName("type")
    private String type;
    @SerializedName("value")
    private String value;
    @SerializedName("parentOrder")
    private int parentOrder;
    @SerializedName("selectable")
    private boolean selectable;
    @SerializedName("selected")
    private boolean selected;
    @SerializedName("tilePosition")
    private int tilePosition;

    public ExpressionElementExport(ExpressionElement element) {
        elementId = element.getElementId();
        order = element.getOrder();
        type = element.getType();
        value = element.getValue();
        // An element with no parent target gets -1, which keeps a root distinct from a parent
        // whose order is 0.
        if(element.getParent().getTarget() != null) {
            parentOrder = element.getParent().getTarget().getOrder();
        } else {
            parentOrder = -1;
        }
        selectable = element.isSelectable();
        selected = element.isSelected();
        int tempTilePosition;
        // Picks the relation that matches the element's tile type; a tileType of gauge, for
        // example, reads the gauge target's dashboardPosition. Each case expects that relation to
        // have a target.
        switch (element.getTileType()) {
            case "metric":
                tempTilePosition = element.getMetric().getTarget().getDashboardPosition();
                break;
            case "indicator":
                tempTilePosition = element.getIndicator().getTarget().getDashboardPosition();
                break;
            case "gauge":
                tempTilePosition = element.getGauge().getTarget().getDashboardPosition();
                break;
            case "chart":
                tempTilePosition = element.getChart().getTarget().getDashboardPosition();
                break;
            case "tank":
                tempTilePosition = element.getTank().getTarget().getDashboardPosition();
                break;
            // Every other field is already set by this point, so an unknown tile type leaves only
            // tilePosition at its int default of 0.
            default:
                // unknown tile type: tilePosition is left unset
                return;
        }
        tilePosition = tempTilePosition;
    }

    public ExpressionElementExport() {

    }

    public long getElementId() {
        return elementId;
    }

    public int getOrder() {
        return order;
    }

    public int getParentOrder() {
        return parentOrder;
    }

    public int getTilePosition() {
        return tilePosition;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public boolean isSelected() {
        return selected;
    }
}
