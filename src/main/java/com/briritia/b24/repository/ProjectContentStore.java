/*
 * Reads and writes one project's content in ObjectBox: five kinds of dashboard items (charts,
 * gauges, indicators, metrics, tanks), the ordered expression elements attached to each item, and
 * the project's transmitter descriptions. Every query filters on a relation id: projectId for
 * items and descriptions, and the owning item's id for expression elements. saveExpressions writes
 * each element with its position in the node list, and loadExpressions depends on that, because it
 * finds a parent node by using the parent's order as an index into the nodes it has already built.
 * deleteProject follows the same relations by hand to remove a project together with everything
 * attached to it.
 */
package com.briritia.b24.repository;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.entities.Chart;
import com.briritia.b24.entities.ChartInfo;
import com.briritia.b24.entities.ExpressionElement;
import com.briritia.b24.entities.ExpressionElementInfo;
import com.briritia.b24.entities.Gauge;
import com.briritia.b24.entities.GaugeEntityInfo;
import com.briritia.b24.entities.Indicator;
import com.briritia.b24.entities.IndicatorEntityInfo;
import com.briritia.b24.entities.Metric;
import com.briritia.b24.entities.MetricEntityInfo;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Tank;
import com.briritia.b24.entities.TankEntityInfo;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.entities.TransmitterDescription;
import com.briritia.b24.entities.TransmitterDescriptionEntityInfo;
import com.briritia.b24.model.ChartData;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.model.GaugeData;
import com.briritia.b24.model.IndicatorTile;
import com.briritia.b24.model.MetricTile;
import com.briritia.b24.model.TankTile;
import com.briritia.b24.model.Tile;

import io.objectbox.Box;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ProjectContentStore {
    /**
     * The boxes are taken from the app once, at construction, and kept for the store's lifetime;
     * the class holds no other state.
     */
    private Box<Project> projects;
    private Box<Chart> charts;
    private Box<Gauge> gauges;
    private Box<Indicator> indicators;
    private Box<Metric> metrics;
    private Box<Tank> tanks;
    private Box<TransmitterDescription> transmitterDescriptions;
    private Box<ExpressionElement> expressionElements;

    public ProjectContentStore(BriritiaApp app) {
        this.projects = app.getProjectBox();
        this.charts = app.getChartBox();
        this.gauges = app.getGaugeBox();
        this.indicators = app.getIndicatorBox();
        this.metrics = app.getMetricBox();
        this.tanks = app.getTankBox();
        this.transmitterDescriptions = app.getTransmitterDescriptionBox();
        this.expressionElements = app.getExpressionElementBox();
    }

    /**
     * Collects every item whose projectId equals the project's id and wraps each in its tile type.
     * The list is grouped by kind in a fixed order: charts, then gauges, indicators, metrics and
     * tanks. Within a kind, items keep the order the query returns. A project with no items yields
     * an empty list, not null.
     */
    public List<Tile> loadProjectItems(Project project) {
        List<Tile> result = new ArrayList<>();

        QueryBuilder<Chart> chartsQ = charts.query();
        chartsQ.equal(ChartInfo.projectIdProperty, project.getId());
        Query<Chart> chartQuery = chartsQ.build();
        List<Chart> chartsData = chartQuery.find();

        QueryBuilder<Gauge> gaugesQ = gauges.query();
        gaugesQ.equal(GaugeEntityInfo.projectIdProperty, project.getId());
        Query<Gauge> gaugeQuery = gaugesQ.build();
        List<Gauge> gaugesData = gaugeQuery.find();

        QueryBuilder<Indicator> indicatorsQ = indicators.query();
        indicatorsQ.equal(IndicatorEntityInfo.projectIdProperty, project.getId());
        Query<Indicator> indicatorQuery = indicatorsQ.build();
        List<Indicator> indicatorsData = indicatorQuery.find();

        QueryBuilder<Metric> metricsQ = metrics.query();
        metricsQ.equal(MetricEntityInfo.projectIdProperty, project.getId());
        Query<Metric> metricQuery = metricsQ.build();
        List<Metric> metricsData = metricQuery.find();

        QueryBuilder<Tank> tanksQ = tanks.query();
        tanksQ.equal(TankEntityInfo.projectIdProperty, project.getId());
        Query<Tank> tankQuery = tanksQ.build();
        List<Tank> tanksData = tankQuery.find();

        for(Chart c :chartsData) {
            result.add(new ChartData(c));
        }

        for(Gauge g : gaugesData) {
            result.add(new GaugeData(g));
        }

        for(Indicator i : indicatorsData) {
            result.add(new IndicatorTile(i));
        }

        for(Metric m : metricsData) {
            result.add(new MetricTile(m));
        }

        for(Tank t : tanksData) {
            result.add(new TankTile(t));
        }

        return result;
    }

    /**
     * Loads one item's expression elements in ascending order and rebuilds them as nodes. item
     * must be a Chart, Gauge, Indicator, Metric or Tank. Any other object leaves elements null,
     * and so does an item with no elements, so callers get null rather than an empty list and must
     * check for it.
     */
    public List<ExpressionNode> loadExpressions(Object item) {
        List<ExpressionNode> result = new ArrayList<>();
        List<ExpressionElement> elements = null;

        if (item instanceof Chart) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.chartIdProperty, ((Chart) item).getId());
            // Ascending order is required because the loop below finds parents in result by
            // position, so a parent has to be added before any of its children.
            elementQ.order(ExpressionElementInfo.orderProperty);
            Query<ExpressionElement> elementQuery = elementQ.build();
            elements = elementQuery.find();
        } else if (item instanceof Gauge) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.gaugeIdProperty, ((Gauge) item).getId());
            elementQ.order(ExpressionElementInfo.orderProperty);
            Query<ExpressionElement> elementQuery = elementQ.build();
            elements = elementQuery.find();
        } else if (item instanceof Indicator) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.indicatorIdProperty, ((Indicator) item).getId());
            elementQ.order(ExpressionElementInfo.orderProperty);
            Query<ExpressionElement> elementQuery = elementQ.build();
            elements = elementQuery.find();
        } else if (item instanceof Metric) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.metricIdProperty, ((Metric) item).getId());
            elementQ.order(ExpressionElementInfo.orderProperty);
            Query<ExpressionElement> elementQuery = elementQ.build();
            elements = elementQuery.find();
        } else if (item instanceof Tank) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.tankIdProperty, ((Tank) item).getId());
            elementQ.order(ExpressionElementInfo.orderProperty);
            Query<ExpressionElement> elementQuery = elementQ.build();
            elements = elementQuery.find();
        }

        // Both cases return early: item was of another type, or the item has no stored expression.
        if (elements == null || elements.isEmpty()) return null;
        for (ExpressionElement element : elements) {
            // an element without a parent has no parent node
            if(element.getParent().getTarget() == null) {
                ExpressionNode node = new ExpressionNode(element.getType(), element.getValue(), null,
                        element.isSelectable(), element.isSelected(), expressionElements);
                result.add(node);
            }
            else {
                // The parent's order doubles as its index in result. This works when orders run 0,
                // 1, 2 … without gaps, as saveExpressions writes them. For example, an element
                // with order 3 whose parent has order 1 takes result.get(1) as its parent. If
                // there is a gap, or a parent order not yet in result, this picks the wrong node
                // or throws IndexOutOfBoundsException.
                ExpressionNode node = new ExpressionNode(element.getType(), element.getValue(), result.get(element.getParent().getTarget().getOrder()),
                        element.isSelectable(), element.isSelected(), expressionElements);
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Deletes a project by id with everything linked to it. The transmitter descriptions go first.
     * Then, for each of the five kinds, each item's expression elements are removed, followed by
     * the items themselves. The project row goes last. Transmitter entities are never touched;
     * only the descriptions that tie them to this project are removed.
     */
    public void deleteProject(long id) {
        QueryBuilder<TransmitterDescription> descriptionQ = transmitterDescriptions.query();
        descriptionQ.equal(TransmitterDescriptionEntityInfo.projectIdProperty, id);
        Query<TransmitterDescription> descriptionQuery = descriptionQ.build();
        final List<TransmitterDescription> descriptions = descriptionQuery.find();
        transmitterDescriptions.remove(descriptions);

        // All five item lists are fetched before any item is removed. Each list is used twice:
        // once per item to find its elements, and once for the bulk remove of the items.
        QueryBuilder<Chart> chartQ = charts.query();
        chartQ.equal(ChartInfo.projectIdProperty, id);
        Query<Chart> chartQuery = chartQ.build();
        final List<Chart> chartData = chartQuery.find();

        QueryBuilder<Gauge> gaugeQ = gauges.query();
        gaugeQ.equal(GaugeEntityInfo.projectIdProperty, id);
        Query<Gauge> gaugeQuery = gaugeQ.build();
        final List<Gauge> gaugesData = gaugeQuery.find();

        QueryBuilder<Indicator> indicatorQ = indicators.query();
        indicatorQ.equal(IndicatorEntityInfo.projectIdProperty, id);
        Query<Indicator> indicatorQuery = indicatorQ.build();
        final List<Indicator> indicatorsData = indicatorQuery.find();

        QueryBuilder<Metric> metricQ = metrics.query();
        metricQ.equal(MetricEntityInfo.projectIdProperty, id);
        Query<Metric> metricQuery = metricQ.build();
        final List<Metric> metricsData = metricQuery.find();

        QueryBuilder<Tank> tankQ = tanks.query();
        tankQ.equal(TankEntityInfo.projectIdProperty, id);
        Query<Tank> tankQuery = tankQ.build();
        final List<Tank> tanksData = tankQuery.find();

        // each item's expression elements are removed before the item itself
        for(Chart chart : chartData) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.chartIdProperty, chart.getId());
            Query<ExpressionElement> elementQuery = elementQ.build();
            final List<ExpressionElement> elementsData = elementQuery.find();
            expressionElements.remove(elementsData);
        }
        charts.remove(chartData);

        for(Gauge gauge : gaugesData) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.gaugeIdProperty, gauge.getId());
            Query<ExpressionElement> elementQuery = elementQ.build();
            final List<ExpressionElement> elementsData = elementQuery.find();
            expressionElements.remove(elementsData);
        }
        gauges.remove(gaugesData);

        for(Indicator indicator : indicatorsData) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.indicatorIdProperty, indicator.getId());
            Query<ExpressionElement> elementQuery = elementQ.build();
            final List<ExpressionElement> elementsData = elementQuery.find();
            expressionElements.remove(elementsData);
        }
        indicators.remove(indicatorsData);

        for(Metric metric : metricsData) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.metricIdProperty, metric.getId());
            Query<ExpressionElement> elementQuery = elementQ.build();
            final List<ExpressionElement> elementsData = elementQuery.find();
            expressionElements.remove(elementsData);
        }
        metrics.remove(metricsData);

        for(Tank tank : tanksData) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.tankIdProperty, tank.getId());
            Query<ExpressionElement> elementQuery = elementQ.build();
            final List<ExpressionElement> elementsData = elementQuery.find();
            expressionElements.remove(elementsData);
        }
        tanks.remove(tanksData);

        // Removed last, after every row that carries this projectId.
        projects.remove(id);
    }

    /**
     * Box.put inserts when the entity's id is 0 and assigns it a new id; otherwise it overwrites
     * the row with that id. The other save methods behave the same way.
     */
    public void saveChart(Chart chart) {
        charts.put(chart);
    }

    public void saveGauge(Gauge gauge) {
        gauges.put(gauge);
    }

    public void saveIndicator(Indicator indicator) {
        indicators.put(indicator);
    }

    public void saveMetric(Metric metric) {
        metrics.put(metric);
    }

    public void saveTank(Tank tank) {
        tanks.put(tank);
    }

    /**
     * Replaces an item's whole expression. Every stored element is deleted and nodes is written
     * again from scratch, so callers must pass the complete list, not only the changed nodes. An
     * empty nodes list leaves the item with no elements, and loadExpressions then returns null. An
     * item of any other type returns before anything is deleted or written, and nodes is ignored.
     */
    public void saveExpressions(Object item, List<ExpressionNode> nodes) {
        List<ExpressionElement> elements = null;

        if (item instanceof Chart) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.chartIdProperty, ((Chart) item).getId());
            elementQ.orderDesc(ExpressionElementInfo.orderProperty);
            Query<ExpressionElement> elementQuery = elementQ.build();
            elements = elementQuery.find();
        } else if (item instanceof Gauge) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.gaugeIdProperty, ((Gauge) item).getId());
            elementQ.orderDesc(ExpressionElementInfo.orderProperty);
            Query<ExpressionElement> elementQuery = elementQ.build();
            elements = elementQuery.find();
        } else if (item instanceof Indicator) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.indicatorIdProperty, ((Indicator) item).getId());
            elementQ.orderDesc(ExpressionElementInfo.orderProperty);
            Query<ExpressionElement> elementQuery = elementQ.build();
            elements = elementQuery.find();
        } else if (item instanceof Metric) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.metricIdProperty, ((Metric) item).getId());
            elementQ.orderDesc(ExpressionElementInfo.orderProperty);
            Query<ExpressionElement> elementQuery = elementQ.build();
            elements = elementQuery.find();
        } else if (item instanceof Tank) {
            QueryBuilder<ExpressionElement> elementQ = expressionElements.query();
            elementQ.equal(ExpressionElementInfo.tankIdProperty, ((Tank) item).getId());
            elementQ.orderDesc(ExpressionElementInfo.orderProperty);
            Query<ExpressionElement> elementQuery = elementQ.build();
            elements = elementQuery.find();
        }

        // Only null for an item of an unsupported type; an empty result still falls through, so
        // the new nodes are written.
        if (elements == null) return;
        for (ExpressionElement le : elements) {
            expressionElements.remove(le);
        }

        // Each node is stored with its index i in nodes. loadExpressions reads that order back as
        // a list index, so a node's parent must come earlier in nodes than the node itself.
        for (int i = 0; i < nodes.size(); i++) {
            ExpressionElement ee = new ExpressionElement(nodes.get(i), i, item, expressionElements);
            expressionElements.put(ee);
        }

    }

    /**
     * Box.get returns null when no row has this id. The other getters behave the same way.
     */
    public Chart getChart(long id) {
        return charts.get(id);
    }

    public Gauge getGauge(long id) {
        return gauges.get(id);
    }

    public Indicator getIndicator(long id) {
        return indicators.get(id);
    }

    public Metric getMetric(long id) {
        return metrics.get(id);
    }

    public Tank getTank(long id) {
        return tanks.get(id);
    }

    /**
     * Returns the transmitter of each description in the project, one entry per description, in
     * query order. A project with no descriptions yields an empty list.
     */
    public List<Transmitter> listTransmitters(long projectId) {
        List<Transmitter> result = new ArrayList<>();
        QueryBuilder<TransmitterDescription> descrQ = transmitterDescriptions.query();
        descrQ.equal(TransmitterDescriptionEntityInfo.projectIdProperty, projectId);
        Query<TransmitterDescription> descrQuery = descrQ.build();
        List<TransmitterDescription> descrList = descrQuery.find();

        for (TransmitterDescription td : descrList) {
            result.add(td.getTransmitter());
        }

        return result;
    }
}
