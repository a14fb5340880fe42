/*
 * Gathers one project into a Gson-serializable snapshot: name, view PIN, timeout and mapped icon,
 * then every metric, chart, gauge, indicator and tank whose projectId matches, each turned into
 * its export type. Right after each tile is exported, the expression elements linked to that
 * tile's id are queried and appended, so expressionElementExports ends up grouped tile by tile in
 * the order metrics, charts, gauges, indicators, tanks. Colour fields are rewritten through
 * indexOfColorResId before each export object is stored, and transmitters come last through the
 * project content and transmitter stores. The no-argument constructor leaves every field null for
 * Gson to fill.
 */
package com.briritia.b24.model;

import com.google.gson.annotations.SerializedName;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.TransmitterUtils;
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
import com.briritia.b24.repository.ProjectContentStore;
import com.briritia.b24.repository.TransmitterStore;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON keys are fixed by SerializedName, so renaming a field keeps the exported format.
 */
public class ExportData {
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private int icon;
    @SerializedName("viewPin")
    private String viewPin;
    @SerializedName("timeout")
    private int timeout;
    /**
     * All seven lists are non-null after the project constructor and are empty when the project
     * has no rows of that kind.
     */
    @SerializedName("metricExports")
    private List<MetricExport> metricExports;
    @SerializedName("chartExports")
    private List<ChartExport> chartExports;
    @SerializedName("gaugeExports")
    private List<GaugeExport> gaugeExports;
    @SerializedName("indicatorExports")
    private List<IndicatorExport> indicatorExports;
    @SerializedName("tankExports")
    private List<TankExport> tankExports;
    @SerializedName("expressionElementExports")
    private List<ExpressionElementExport> expressionElementExports;
    @SerializedName("transmitterExports")
    private List<TransmitterExport> transmitterExports;

    /**
     * Runs one ObjectBox query per tile kind plus one per tile for its elements, so export cost
     * grows with the number of tiles.
     */
    public ExportData(Project project, BriritiaApp app) {
        name = project.getName();
        // The icon is stored as whatever indexOfIconResId returns for the project's icon, not the
        // icon value itself.
        icon = TransmitterUtils.indexOfIconResId(app, project.getIcon());
        viewPin = project.getViewPin();
        timeout = project.getTimeout();

        // Both lists are created before any loop because every tile loop below appends to
        // expressionElementExports, and the transmitter step appends at the end.
        expressionElementExports = new ArrayList<>();
        transmitterExports = new ArrayList<>();
        // One box serves every element query; each tile builds a fresh query on it, filtered by a
        // different relation property.
        Box<ExpressionElement> expressionBox = app.getExpressionElementBox();

        // Reused across all five tile loops; each assignment replaces the previous tile's results.
        List<ExpressionElement> elements;

        metricExports = new ArrayList<>();
        QueryBuilder<Metric> metricBuilder = app.getMetricBox().query();
        // Only metrics whose projectId equals this project's id are exported; a project with none
        // leaves metricExports empty and adds no elements.
        metricBuilder.equal(MetricEntityInfo.projectIdProperty, project.getId());
        // find returns all matches at once; an empty list simply skips the loop.
        List<Metric> metrics = metricBuilder.build().find();
        for(Metric metric : metrics) {
            MetricExport temp = new MetricExport(metric);
            // Colours are replaced by indexOfColorResId of the stored value, so the JSON holds the
            // mapped value, not the raw colour.
            temp.setLowIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getLowIndicatorColour()));
            temp.setMiddleIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getMiddleIndicatorColour()));
            temp.setHighIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getHighIndicatorColour()));
            // The export is added after its colours are remapped, so the list never holds raw
            // colour values.
            metricExports.add(temp);

            QueryBuilder<ExpressionElement> elementBuilder = expressionBox.query();
            // Elements are matched on metricIdProperty, so only elements tied to this metric are
            // copied; each export records its tile through tilePosition rather than an id.
            elementBuilder.equal(ExpressionElementInfo.metricIdProperty, metric.getId());
            elements = elementBuilder.build().find();
            for(ExpressionElement element : elements) {
                expressionElementExports.add(new ExpressionElementExport(element));
            }
        }

        chartExports = new ArrayList<>();
        QueryBuilder<Chart> chartBuilder = app.getChartBox().query();
        chartBuilder.equal(ChartInfo.projectIdProperty, project.getId());
        List<Chart> charts = chartBuilder.build().find();
        for(Chart chart : charts) {
            ChartExport temp = new ChartExport(chart);
            // A chart has one colour, its trace, remapped the same way as the three indicator
            // colours of the other tile kinds.
            temp.setTraceColour(TransmitterUtils.indexOfColorResId(app, temp.getTraceColour()));
            chartExports.add(temp);
            QueryBuilder<ExpressionElement> elementBuilder = expressionBox.query();
            // Same element pass as for metrics, keyed on chartIdProperty.
            elementBuilder.equal(ExpressionElementInfo.chartIdProperty, chart.getId());
            elements = elementBuilder.build().find();
            for(ExpressionElement element : elements) {
                expressionElementExports.add(new ExpressionElementExport(element));
            }
        }

        gaugeExports = new ArrayList<>();
        QueryBuilder<Gauge> gaugeBuilder = app.getGaugeBox().query();
        gaugeBuilder.equal(GaugeEntityInfo.projectIdProperty, project.getId());
        List<Gauge> gauges = gaugeBuilder.build().find();
        for(Gauge gauge : gauges) {
            GaugeExport temp = new GaugeExport(gauge);
            // Gauges, indicators and tanks follow the metric pattern: three colours remapped, then
            // elements found through the matching id property.
            temp.setLowIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getLowIndicatorColour()));
            temp.setMiddleIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getMiddleIndicatorColour()));
            temp.setHighIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getHighIndicatorColour()));
            gaugeExports.add(temp);

            QueryBuilder<ExpressionElement> elementBuilder = expressionBox.query();
            elementBuilder.equal(ExpressionElementInfo.gaugeIdProperty, gauge.getId());
            elements = elementBuilder.build().find();
            for(ExpressionElement element : elements) {
                expressionElementExports.add(new ExpressionElementExport(element));
            }
        }

        indicatorExports = new ArrayList<>();
        QueryBuilder<Indicator> indicatorBuilder = app.getIndicatorBox().query();
        indicatorBuilder.equal(IndicatorEntityInfo.projectIdProperty, project.getId());
        List<Indicator> indicators = indicatorBuilder.build().find();
        for(Indicator indicator : indicators) {
            IndicatorExport temp = new IndicatorExport(indicator);
            temp.setLowIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getLowIndicatorColour()));
            temp.setMiddleIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getMiddleIndicatorColour()));
            temp.setHighIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getHighIndicatorColour()));
            indicatorExports.add(temp);

            QueryBuilder<ExpressionElement> elementBuilder = expressionBox.query();
            elementBuilder.equal(ExpressionElementInfo.indicatorIdProperty, indicator.getId());
            elements = elementBuilder.build().find();
            for(ExpressionElement element : elements) {
                expressionElementExports.add(new ExpressionElementExport(element));
            }
        }

        tankExports = new ArrayList<>();
        QueryBuilder<Tank> tankBuilder = app.getTankBox().query();
        // Tanks are the last tile kind, so their elements close out expressionElementExports.
        tankBuilder.equal(TankEntityInfo.projectIdProperty, project.getId());
        List<Tank> tanks = tankBuilder.build().find();
        for(Tank tank : tanks) {
            TankExport temp = new TankExport(tank);
            temp.setLowIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getLowIndicatorColour()));
            temp.setMiddleIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getMiddleIndicatorColour()));
            temp.setHighIndicatorColour(TransmitterUtils.indexOfColorResId(app, temp.getHighIndicatorColour()));
            tankExports.add(temp);

            QueryBuilder<ExpressionElement> elementBuilder = expressionBox.query();
            elementBuilder.equal(ExpressionElementInfo.tankIdProperty, tank.getId());
            elements = elementBuilder.build().find();
            for(ExpressionElement element : elements) {
                expressionElementExports.add(new ExpressionElementExport(element));
            }
        }
        // Transmitters are listed from the project content store, but each exported entry is built
        // from the description the transmitter store returns for the project id and transmitter id
        // pair, not from the Transmitter itself.
        ProjectContentStore store = new ProjectContentStore(app);
        TransmitterStore txStore = new TransmitterStore(app);
        List<Transmitter> transmitterList = store.listTransmitters(project.getId());
        for(Transmitter t : transmitterList) {
            transmitterExports.add(new TransmitterExport(txStore.findDescription(project.getId(), t.getId())));
        }
    }

    public ExportData() {

    }

    /**
     * The getters return the stored lists directly, so changes made by callers show up in this
     * object.
     */
    public List<ChartExport> getChartExports() {
        return chartExports;
    }

    public List<ExpressionElementExport> getExpressionElementExports() {
        return expressionElementExports;
    }

    public List<GaugeExport> getGaugeExports() {
        return gaugeExports;
    }

    /**
     * Returns the mapped index stored at construction, not the project's raw icon value.
     */
    public int getIcon() {
        return icon;
    }

    public List<IndicatorExport> getIndicatorExports() {
        return indicatorExports;
    }

    public List<MetricExport> getMetricExports() {
        return metricExports;
    }

    public String getName() {
        return name;
    }

    public List<TankExport> getTankExports() {
        return tankExports;
    }

    public int getTimeout() {
        return timeout;
    }

    public List<TransmitterExport> getTransmitterExports() {
        return transmitterExports;
    }

    public String getViewPin() {
        return viewPin;
    }

    @Override
    public String toString() {
        return "ExportData{" +
                "name='" + name + '\'' +
                ", icon=" + icon +
                ", viewPin='" + viewPin + '\'' +
                ", timeout=" + timeout +
                ", metricExports=" + metricExports +
                ", chartExports=" + chartExports +
                ", gaugeExports=" + gaugeExports +
                ", indicatorExports=" + indicatorExports +
                ", tankExports=" + tankExports +
                ", expressionElementExports=" + expressionElementExports +
                ", transmitterExports=" + transmitterExports +
                '}';
    }
}
