/*
 * Stores one node of an expression tree. Each node has its own tree node id (elementId), a
 * position, type and value text, and selection flags. It also links to a parent element and to the
 * chart, gauge, indicator, metric or tank tile it belongs to, with tileType naming which. Every
 * constructor builds all six ToOne holders first, because the setters, toString and the cursor's
 * put use them without a null check. The tree-node constructor finds the parent by querying stored
 * elements on elementId. A parent must therefore be stored before its children for the link to
 * resolve.
 */
package com.briritia.b24.entities;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.query.QueryBuilder;
import io.objectbox.relation.ToOne;

@Entity
public class ExpressionElement {
    /**
     * The cursor sets this after each put so the relations can load their targets from the store;
     * being transient, it is not stored as a property.
     */
    transient BoxStore __boxStore;
    @Id
    private long id;
    /**
     * The node's id within the expression tree, separate from the store id above. Parent lookups
     * match on this value.
     */
    private long elementId;
    private int order;
    private String type;
    private String value;
    /**
     * Set by the tree-node constructor to chart, gauge, indicator, metric or tank. It is null when
     * the associated object is none of those.
     */
    private String tileType;
    private boolean selectable;
    private boolean selected;

    /**
     * Self-relation to another stored element; it has no target when the tree node has no parent.
     */
    private ToOne<ExpressionElement> parent;
    private ToOne<Tank> tank;
    private ToOne<Metric> metric;
    private ToOne<Indicator> indicator;
    private ToOne<Gauge> gauge;
    private ToOne<Chart> chart;

    public ExpressionElement(){
        this.tank = new ToOne<>(this, ExpressionElementInfo.tankRelation);
        this.metric = new ToOne<>(this, ExpressionElementInfo.metricRelation);
        this.indicator = new ToOne<>(this, ExpressionElementInfo.indicatorRelation);
        this.gauge = new ToOne<>(this, ExpressionElementInfo.gaugeRelation);
        this.chart = new ToOne<>(this, ExpressionElementInfo.chartRelation);
        this.parent = new ToOne<>(this, ExpressionElementInfo.parentRelation);
    }

    /**
     * Copies only the scalar fields of an export record. tileType and every relation stay empty
     * until set through the setters.
     */
    public ExpressionElement(com.briritia.b24.model.ExpressionElementExport element){
        this.tank = new ToOne<>(this, ExpressionElementInfo.tankRelation);
        this.metric = new ToOne<>(this, ExpressionElementInfo.metricRelation);
        this.indicator = new ToOne<>(this, ExpressionElementInfo.indicatorRelation);
        this.gauge = new ToOne<>(this, ExpressionElementInfo.gaugeRelation);
        this.chart = new ToOne<>(this, ExpressionElementInfo.chartRelation);
        this.parent = new ToOne<>(this, ExpressionElementInfo.parentRelation);
        this.elementId = element.getElementId();
        this.order = element.getOrder();
        this.type = element.getType();
        this.value = element.getValue();
        this.selectable = element.isSelectable();
        this.selected = element.isSelected();
    }

    /**
     * expressionElementBox is used only to find the parent. The given order replaces any position
     * the node may carry.
     */
    public ExpressionElement(com.briritia.b24.model.ExpressionNode element, int order, Object associated, Box<ExpressionElement> expressionElementBox){
        //Instantiates the relations so I can set their objects
        this.tank = new ToOne<>(this, ExpressionElementInfo.tankRelation);
        this.metric = new ToOne<>(this, ExpressionElementInfo.metricRelation);
        this.indicator = new ToOne<>(this, ExpressionElementInfo.indicatorRelation);
        this.gauge = new ToOne<>(this, ExpressionElementInfo.gaugeRelation);
        this.chart = new ToOne<>(this, ExpressionElementInfo.chartRelation);
        this.parent = new ToOne<>(this, ExpressionElementInfo.parentRelation);

        this.elementId = element.getId();
        this.order = order;
        this.type = element.getType();
        this.value = element.getValue();

        // With no tree parent the link is cleared. Otherwise the stored element whose elementId
        // equals the parent node's id becomes the target. findFirst returns null when that parent
        // is not stored yet, which leaves the link empty, and picks the first match when several
        // elements share the elementId.
        if (element.getParent()==null){
            this.parent.setTarget(null);
        }
        else{
            QueryBuilder<ExpressionElement> elementQueryBuilder = expressionElementBox.query();
            elementQueryBuilder.equal(ExpressionElementInfo.elementIdProperty, element.getParent().getId());
            this.parent.setTarget(elementQueryBuilder.build().findFirst());
        }

        // The instanceof chain takes the first matching type in the order chart, gauge, indicator,
        // metric, tank. For example, a Gauge sets tileType "gauge" and only the gauge link. Any
        // other object, or null, leaves tileType null and no tile link set.
        if (associated instanceof Chart){
            this.tileType="chart";
            this.chart.setTarget((Chart) associated);
        }
        else if(associated instanceof Gauge){
            this.tileType="gauge";
            this.gauge.setTarget((Gauge) associated);
        }
        else if(associated instanceof Indicator){
            this.tileType="indicator";
            this.indicator.setTarget((Indicator) associated);
        }
        else if(associated instanceof Metric){
            this.tileType="metric";
            this.metric.setTarget((Metric) associated);
        }
        else if(associated instanceof Tank){
            this.tileType="tank";
            this.tank.setTarget((Tank) associated);
        }
        else{
            this.tileType=null;
        }

        // Selection flags are taken from the node as they stand.
        this.selectable = element.isSelectable();
        this.selected = element.isSelected();
    }

    public ToOne<Chart> getChart() {
        return chart;
    }

    public void setId(long id){
        this.id = id;
    }

    public void setChart(Chart chart) {
        this.chart.setTarget(chart);
    }

    public void setParent(ExpressionElement parent) {
        this.parent.setTarget(parent);
    }

    public void setGauge(Gauge gauge) {
        this.gauge.setTarget(gauge);
    }

    public void setIndicator(Indicator indicator) {
        this.indicator.setTarget(indicator);
    }

    public void setMetric(Metric metric) {
        this.metric.setTarget(metric);
    }

    public void setTank(Tank tank) {
        this.tank.setTarget(tank);
    }

    public void setTileType(String tileType) {
        this.tileType = tileType;
    }

    public long getElementId() {
        return elementId;
    }

    public ToOne<Gauge> getGauge() {
        return gauge;
    }

    public long getId() {
        return id;
    }

    public ToOne<Indicator> getIndicator() {
        return indicator;
    }

    public ToOne<Metric> getMetric() {
        return metric;
    }

    public int getOrder() {
        return order;
    }

    public ToOne<ExpressionElement> getParent() {
        return parent;
    }

    public ToOne<Tank> getTank() {
        return tank;
    }

    public String getTileType() {
        return tileType;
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

    /**
     * The parent prints as its store id only. The trailing newline puts consecutive elements on
     * separate lines when a collection of them is printed.
     */
    @Override
    public String toString() {
        return "ExpressionElement{" +
                "id=" + id +
                ", elementId=" + elementId +
                ", order=" + order +
                ", type='" + type + '\'' +
                ", value='" + value + '\'' +
                ", parent=" + (parent.getTarget() == null ? null : parent.getTarget().getId()) +
                ", selectable=" + selectable +
                ", selected=" + selected +
                ", tileType='" + tileType + '\'' +
                ", chart=" + chart.getTarget() +
                ", gauge=" + gauge.getTarget() +
                ", indicator=" + indicator.getTarget() +
                ", metric=" + metric.getTarget() +
                ", tank=" + tank.getTarget() +
                '}'+"\n";
    }
}
