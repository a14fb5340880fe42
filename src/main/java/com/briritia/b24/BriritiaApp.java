/*
 * Sets up process-wide state held by the Application object: onCreate opens the ObjectBox store,
 * takes one Box per entity type from it, and then fills the lists and static fields that the
 * getters hand out. The unit table takes one of two paths at start-up. An empty table is seeded
 * from an embedded JSON array; a table that already holds a megapascal row is patched in place
 * instead. A demonstration project is kept only as JSON text and is not stored in the database
 * here. Getters return the held objects themselves rather than copies, so a caller that changes a
 * returned list changes it for every other holder. The setters and the static fields keep run-time
 * state, such as timing values and the chosen Bluetooth device, in memory only; none of it is
 * written to the database by this class.
 */
package com.briritia.b24;

import android.app.Application;
import android.bluetooth.BluetoothDevice;

import com.google.gson.Gson;
import com.briritia.b24.entities.Chart;
import com.briritia.b24.entities.ExpressionElement;
import com.briritia.b24.entities.Gauge;
import com.briritia.b24.entities.Indicator;
import com.briritia.b24.entities.Metric;
import com.briritia.b24.entities.ModelDefinition;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Tank;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.entities.TransmitterDescription;
import com.briritia.b24.entities.Unit;
import com.briritia.b24.entities.UnitEntityInfo;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.model.LiveTransmitter;
import com.briritia.b24.model.Tile;

import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.BoxStoreBuilder;
import io.objectbox.query.Query;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Boxes are entity accessors providing access to Entity data in ObjectBox. Use it to put, read, remove Entity Objects.
 * The App class opens the ObjectBox store, seeds the unit table and holds the icon and colour resource lists.
 * bluetoothDevice is the device selected for Bluetooth communication.
 */
public class BriritiaApp extends Application {
    /**
     * Public and static, so any code in the process can read or replace it without an instance;
     * nothing in this class touches it after the initialiser.
     */
    public static String sharedText = "";
    /**
     * The one open ObjectBox store. Every Box field below is obtained from it in onCreate, so all
     * of those fields stay null until onCreate has run.
     */
    private BoxStore boxStore;
    private Box<Project> projectBox;
    /**
     * Built once in onCreate with no conditions, so it matches every stored Project. A built
     * ObjectBox query can be run repeatedly, and each run reads the box's contents at that moment
     * rather than at build time.
     */
    private Query<Project> projectQuery;
    private Box<Transmitter> transmitterBox;
    private Box<Chart> chartBox;
    private Box<Gauge> gaugeBox;
    private Box<Indicator> indicatorBox;
    private Box<Metric> metricBox;
    private Box<Tank> tankBox;
    private Box<TransmitterDescription> transmitterDescriptionBox;
    private Box<Unit> unitBox;
    private Box<ExpressionElement> expressionElementBox;
    /**
     * Holds a complete demonstration project as JSON text. onCreate only assigns the string;
     * nothing here parses it or puts it into projectBox.
     */
    private String projectExportJson;
    /**
     * Drawable resource ids whose meaning rests purely on position, filled once in onCreate. Any
     * index kept elsewhere would point at a different drawable if entries were inserted or
     * reordered, so new icons belong at the end.
     */
    private List<Integer> iconResIds = new ArrayList<>();
    /**
     * Colour resource ids, filled in onCreate in the order colorPicker1 to colorPicker18; like
     * iconResIds, an entry is identified only by its position.
     */
    private List<Integer> colorResIds = new ArrayList<>();
    /**
     * Created with the instance, so it is never null unless setExpressionNodes is given null; it
     * stays empty until onCreate adds the first node.
     */
    private List<ExpressionNode> expressionNodes = new ArrayList<>();
    /**
     * Null until setBluetoothDevice is called, and getBluetoothDevice then returns null, so a
     * caller has to check for null before using the device.
     */
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Has no setter, so the list created in onCreate is the only one for the life of the process;
     * any change has to be made to its contents.
     */
    private List<LiveTransmitter> liveTransmitters;
    private List<Tile> dashboardTiles;
    /**
     * Static counter that starts at 0; this class never changes or reads it.
     */
    public static int tick = 0;
    /**
     * Plain values stored and returned through setStartTime/getStartTime and
     * setEndTime/getEndTime. Both stay 0 until set, and nothing here checks that the end follows
     * the start.
     */
    private long startTime;
    private long endTime;
    /**
     * These statics start at the Java defaults (false, null, false, 0), and this class never
     * writes them. Because they are static, they are shared process-wide and outlive any single
     * activity.
     */
    public static boolean ready;
    public static String lastEngValue;
    public static boolean sensitivityPending;
    public static int sensitivityRange;
    /**
     * Public instance flag that starts true; this class never reads or changes it.
     */
    public boolean enabled = true;

    /**
     * Like every box getter here, returns the field assigned in onCreate, so it yields null only
     * if it is called before onCreate has run.
     */
    public Box<Chart> getChartBox() {
        return chartBox;
    }

    /**
     * Stores the value as given; it is not compared against endTime.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Replaces any earlier selection. Passing null clears it, after which getBluetoothDevice
     * returns null.
     */
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * Keeps the caller's list object itself, not a copy, so later changes made through either
     * reference are seen by both. A null argument makes getExpressionNodes return null.
     */
    public void setExpressionNodes(List<ExpressionNode> expressionNodes) {
        this.expressionNodes = expressionNodes;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Keeps the given list object, replacing the empty list created in onCreate. Passing null
     * makes getDashboardTiles return null.
     */
    public void setDashboardTiles(List<Tile> dashboardTiles) {
        this.dashboardTiles = dashboardTiles;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * Returns null before onCreate and the fixed demonstration JSON afterwards; callers receive
     * text and have to parse it themselves.
     */
    public String getProjectExportJson() {
        return projectExportJson;
    }

    /**
     * Returns the held list, so adding or removing nodes through the result changes the list this
     * class keeps, including the node that onCreate added.
     */
    public List<ExpressionNode> getExpressionNodes() {
        return expressionNodes;
    }

    public Box<ExpressionElement> getExpressionElementBox() {
        return expressionElementBox;
    }

    public Box<Gauge> getGaugeBox() {
        return gaugeBox;
    }

    public Box<Indicator> getIndicatorBox() {
        return indicatorBox;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the held list, which is empty right after onCreate. With no setter, changing its
     * contents is the only way to alter it.
     */
    public List<LiveTransmitter> getLiveTransmitters() {
        return liveTransmitters;
    }

    public Box<Metric> getMetricBox() {
        return metricBox;
    }

    /**
     * Returns the held list rather than a copy, so a change made through the result is visible to
     * every other caller of this getter.
     */
    public List<Integer> getColorResIds() {
        return colorResIds;
    }

    public Box<Project> getProjectBox() {
        return projectBox;
    }

    /**
     * Returns the held list of 114 drawables, in the order they are added in onCreate. A lookup by
     * index past 113 throws IndexOutOfBoundsException.
     */
    public List<Integer> getIconResIds() {
        return iconResIds;
    }

    /**
     * Returns the same Query instance on every call, so all holders share the one match-all query
     * over projectBox.
     */
    public Query<Project> getProjectQuery() {
        return projectQuery;
    }

    /**
     * Runs once per process, before any activity. The order matters where a later step uses an
     * earlier result: the boxes need boxStore, the first node needs expressionElementBox, and the
     * unit patches need unitBox.
     */
    @Override
    public void onCreate() {
        // Called first so that the framework's own Application setup finishes before the store is
        // opened and resources are read below.
        super.onCreate();
        /**
         * boxStore is the gateway
         */
        BoxStoreBuilder objectBoxBuilder = ModelDefinition.createModel();
        // ObjectBox uses this context to find the app's storage area for the database files.
        // Passing the Application rather than an activity ties the store to the process lifetime.
        objectBoxBuilder.androidContext(this);
        // Opens the database. An exception here is not caught, so onCreate ends before any Box
        // field is assigned.
        boxStore = objectBoxBuilder.build();
        // boxFor returns the accessor for one entity class; each box is fetched once here and kept
        // in a field for the life of the process.
        projectBox = boxStore.boxFor(Project.class);
        // Depends on projectBox, so it must stay after the line above.
        projectQuery = projectBox.query().build();

        // These calls depend only on boxStore, so their order among themselves does not matter.
        transmitterBox = boxStore.boxFor(Transmitter.class);
        chartBox = boxStore.boxFor(Chart.class);
        gaugeBox = boxStore.boxFor(Gauge.class);
        indicatorBox = boxStore.boxFor(Indicator.class);
        metricBox = boxStore.boxFor(Metric.class);
        tankBox = boxStore.boxFor(Tank.class);
        transmitterDescriptionBox = boxStore.boxFor(TransmitterDescription.class);
        expressionElementBox = boxStore.boxFor(ExpressionElement.class);

        // This must follow the assignment of expressionElementBox above, because the node is given
        // that box. The expressionNodes list therefore starts with exactly one node. Calling
        // setExpressionNodes replaces the whole list and drops this node.
        expressionNodes.add(new ExpressionNode(expressionElementBox));

        // A demonstration project with seven dashboard items at positions 1 to 7. Each item's
        // expression is also spelled out in expressionElementExports, tagged by tilePosition.
        // Within a tile, order gives the sequence; parentOrder 0 marks elements inside the
        // function at order 0, and -1 marks top-level elements. Tile 2 reads sin( time / 3 ) *
        // 1000, which is sin(time/3)*1000, the metric at position 2. The ranges fit the
        // expressions: sin(time/3)+1 lies in 0..2, the gauge's min and max and the chart's y axis,
        // and sin(time/3) lies in -1..1, the tank's min and max.
        projectExportJson = "{" +
                "  \"chartExports\": [" +
                "    {" +
                "      \"dashboardPosition\": 5," +
                "      \"expression\": \"sin(time/3)+1\"," +
                "      \"numberOfPoints\": 100," +
                "      \"title\": \"History\"," +
                "      \"traceColour\": 1," +
                "      \"unknownDisplayUnitName\": \"\"," +
                "      \"update\": 1," +
                "      \"yAxisMax\": 2," +
                "      \"yAxisMin\": 0" +
                "    }" +
                "  ]," +
                "  \"expressionElementExports\": [" +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 0," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 1," +
                "      \"type\": \"constant\"," +
                "      \"value\": \"time\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 0," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 2," +
                "      \"type\": \"function\"," +
                "      \"value\": \"sin(\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 1," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 2," +
                "      \"type\": \"constant\"," +
                "      \"value\": \"time\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 2," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 2," +
                "      \"type\": \"operator\"," +
                "      \"value\": \"/\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 3," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 2," +
                "      \"type\": \"number\"," +
                "      \"value\": \"3\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 4," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 2," +
                "      \"type\": \"parenthesis\"," +
                "      \"value\": \")\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 5," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 2," +
                "      \"type\": \"operator\"," +
                "      \"value\": \"*\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 6," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 2," +
                "      \"type\": \"number\"," +
                "      \"value\": \"1000\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 0," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 5," +
                "      \"type\": \"function\"," +
                "      \"value\": \"sin(\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 1," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 5," +
                "      \"type\": \"constant\"," +
                "      \"value\": \"time\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 2," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 5," +
                "      \"type\": \"operator\"," +
                "      \"value\": \"/\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 3," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 5," +
                "      \"type\": \"number\"," +
                "      \"value\": \"3\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 4," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 5," +
                "      \"type\": \"parenthesis\"," +
                "      \"value\": \")\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 5," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 5," +
                "      \"type\": \"operator\"," +
                "      \"value\": \"+\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 6," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 5," +
                "      \"type\": \"number\"," +
                "      \"value\": \"1\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 0," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 4," +
                "      \"type\": \"function\"," +
                "      \"value\": \"sin(\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 1," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 4," +
                "      \"type\": \"constant\"," +
                "      \"value\": \"time\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 2," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 4," +
                "      \"type\": \"operator\"," +
                "      \"value\": \"/\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 3," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 4," +
                "      \"type\": \"number\"," +
                "      \"value\": \"3\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 4," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 4," +
                "      \"type\": \"parenthesis\"," +
                "      \"value\": \")\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 5," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 4," +
                "      \"type\": \"operator\"," +
                "      \"value\": \"+\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 6," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 4," +
                "      \"type\": \"number\"," +
                "      \"value\": \"1\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 0," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 6," +
                "      \"type\": \"function\"," +
                "      \"value\": \"sin(\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 1," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 6," +
                "      \"type\": \"constant\"," +
                "      \"value\": \"time\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 2," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 6," +
                "      \"type\": \"operator\"," +
                "      \"value\": \"/\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 3," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 6," +
                "      \"type\": \"number\"," +
                "      \"value\": \"3\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 4," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 6," +
                "      \"type\": \"parenthesis\"," +
                "      \"value\": \")\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 0," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 7," +
                "      \"type\": \"function\"," +
                "      \"value\": \"sin(\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 1," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 7," +
                "      \"type\": \"constant\"," +
                "      \"value\": \"time\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 2," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 7," +
                "      \"type\": \"operator\"," +
                "      \"value\": \"/\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 3," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 7," +
                "      \"type\": \"number\"," +
                "      \"value\": \"3\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 4," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 7," +
                "      \"type\": \"parenthesis\"," +
                "      \"value\": \")\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 0," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 3," +
                "      \"type\": \"function\"," +
                "      \"value\": \"sin(\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 1," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 3," +
                "      \"type\": \"constant\"," +
                "      \"value\": \"time\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 2," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 3," +
                "      \"type\": \"operator\"," +
                "      \"value\": \"/\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 3," +
                "      \"parentOrder\": 0," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 3," +
                "      \"type\": \"number\"," +
                "      \"value\": \"3\"" +
                "    }," +
                "    {" +
                "      \"elementId\": 0," +
                "      \"order\": 4," +
                "      \"parentOrder\": -1," +
                "      \"selectable\": false," +
                "      \"selected\": false," +
                "      \"tilePosition\": 3," +
                "      \"type\": \"parenthesis\"," +
                "      \"value\": \")\"" +
                "    }" +
                "  ]," +
                "  \"gaugeExports\": [" +
                "    {" +
                "      \"dashboardPosition\": 4," +
                "      \"expression\": \"sin(time/3)+1\"," +
                "      \"highIndicatorColour\": 3," +
                "      \"lowIndicatorColour\": 15," +
                "      \"lowToMiddleThreshold\": 1," +
                "      \"max\": 2," +
                "      \"middleIndicatorColour\": 9," +
                "      \"middleToHighThreshold\": 1.8," +
                "      \"min\": 0," +
                "      \"title\": \"Gauge\"," +
                "      \"unknownDisplayUnitName\": \"\"" +
                "    }" +
                "  ]," +
                "  \"icon\": 72," +
                "  \"indicatorExports\": [" +
                "    {" +
                "      \"dashboardPosition\": 6," +
                "      \"expression\": \"sin(time/3)\"," +
                "      \"highIndicatorColour\": 13," +
                "      \"lowIndicatorColour\": 2," +
                "      \"lowToMiddleThreshold\": 0," +
                "      \"middleIndicatorColour\": 13," +
                "      \"middleToHighThreshold\": 0.1," +
                "      \"title\": \"Warning\"" +
                "    }," +
                "    {" +
                "      \"dashboardPosition\": 7," +
                "      \"expression\": \"sin(time/3)\"," +
                "      \"highIndicatorColour\": 6," +
                "      \"lowIndicatorColour\": 2," +
                "      \"lowToMiddleThreshold\": 0.8," +
                "      \"middleIndicatorColour\": 7," +
                "      \"middleToHighThreshold\": 0.9," +
                "      \"title\": \"Alarm\"" +
                "    }" +
                "  ]," +
                "  \"metricExports\": [" +
                "    {" +
                "      \"action\": \"Zero tile only\"," +
                "      \"dashboardPosition\": 1," +
                "      \"expression\": \"time\"," +
                "      \"format\": \"0000\"," +
                "      \"highIndicatorColour\": 12," +
                "      \"lowIndicatorColour\": 4," +
                "      \"lowToMiddleThreshold\": 10," +
                "      \"metric\": \"Actual Value\"," +
                "      \"middleIndicatorColour\": 13," +
                "      \"middleToHighThreshold\": 20," +
                "      \"title\": \"Timer\"," +
                "      \"unknownDisplayUnitName\": \"\"" +
                "    }," +
                "    {" +
                "      \"action\": \"None\"," +
                "      \"dashboardPosition\": 2," +
                "      \"expression\": \"sin(time/3)*1000\"," +
                "      \"format\": \"000.0\"," +
                "      \"highIndicatorColour\": 6," +
                "      \"lowIndicatorColour\": 8," +
                "      \"lowToMiddleThreshold\": 200," +
                "      \"metric\": \"Actual Value\"," +
                "      \"middleIndicatorColour\": 13," +
                "      \"middleToHighThreshold\": 500," +
                "      \"title\": \"Value\"" +
                "    }" +
                "  ]," +
                "  \"name\": \"Demonstration\"," +
                "  \"tankExports\": [" +
                "    {" +
                "      \"dashboardPosition\": 3," +
                "      \"expression\": \"sin(time/3)\"," +
                "      \"highIndicatorColour\": 6," +
                "      \"lowIndicatorColour\": 2," +
                "      \"lowToMiddleThreshold\": 0.7," +
                "      \"max\": 1," +
                "      \"middleIndicatorColour\": 7," +
                "      \"middleToHighThreshold\": 0.9," +
                "      \"min\": -1," +
                "      \"title\": \"Tank\"" +
                "    }" +
                "  ]," +
                "  \"timeout\": 30," +
                "  \"transmitterExports\": []," +
                "  \"viewPin\": \"0000\"" +
                "}";

        // liveTransmitters and dashboardTiles are only created here, so their getters return null
        // until onCreate has run.
        liveTransmitters = new ArrayList<>();
        dashboardTiles = new ArrayList<>();
        // Fetched after the other boxes and just before its first use. The megapascal lookup below
        // is the first read of the unit table.
        unitBox = boxStore.boxFor(Unit.class);
        QueryBuilder<Unit> unitQueryBuilder = unitBox.query();
        // Matches on the name property. findFirst returns the first hit, or null when no unit has
        // that name, and that null decides whether the table is rebuilt. Because the seed list
        // below contains megapascal, a table seeded by this code passes the check on every later
        // start.
        unitQueryBuilder.equal(UnitEntityInfo.nameProperty, "megapascal");
        Query<Unit> unitQuery = unitQueryBuilder.build();
        Unit unitMegaPascal = unitQuery.findFirst();

        // A unit table without megapascal is cleared so that it is seeded again below
        if(unitMegaPascal == null){
            // On an already empty box this removes nothing. Either way, count() below then reads 0
            // and the seed branch runs.
            unitBox.removeAll();
        }

        // Only two states reach this test: an empty table, which is seeded, or a table known to
        // contain megapascal, which is patched. A table that has megapascal but lacks other units
        // is therefore not reseeded.
        if (unitBox.count() == 0) {
            String unitJson;
            Unit[] units;

            // Each object gives a unit's hexValue, group, name, symbol and ratio. In every group
            // except Undefined, at least one unit has ratio 1, and each other unit's ratio is how
            // many of it make one of that unit. In length, for example, meters is 1, centimeters
            // 100 and kilometers 0.001. The Undefined entry has ratio 0.
            unitJson = "[" +
                    "{\"id\":0,\"hexValue\":\"0x00\",\"group\":\"ratio\",\"name\":\"mV/V\",\"symbol\":\"mV/V\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x03\",\"group\":\"angle\",\"name\":\"circumference\",\"symbol\":\"\",\"ratio\":0.159},\n" +
                    "{“id”:0,\"hexValue\":\"0x02\",\"group\":\"angle\",\"name\":\"degrees\",\"symbol\":\"°\",\"ratio\":57.3},\n" +
                    "{“id”:0,\"hexValue\":\"0x04\",\"group\":\"angle\",\"name\":\"grade\",\"symbol\":\"\",\"ratio\":63.7},\n" +
                    "{“id”:0,\"hexValue\":\"0x05\",\"group\":\"angle\",\"name\":\"minutes\",\"symbol\":\"'\",\"ratio\":3440},\n" +
                    "{“id”:0,\"hexValue\":\"0x01\",\"group\":\"angle\",\"name\":\"radians\",\"symbol\":\"rad\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x07\",\"group\":\"angle\",\"name\":\"revolutions\",\"symbol\":\"rev\",\"ratio\":0.159},\n" +
                    "{“id”:0,\"hexValue\":\"0x06\",\"group\":\"angle\",\"name\":\"seconds\",\"symbol\":\"''\",\"ratio\":206000},\n" +
                    "{“id”:0,\"hexValue\":\"0x10\",\"group\":\"length\",\"name\":\"angstrom\",\"symbol\":\"Å\",\"ratio\":10000000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x11\",\"group\":\"length\",\"name\":\"astronomical unit\",\"symbol\":\"AU\",\"ratio\":6.69e-12},\n" +
                    "{“id”:0,\"hexValue\":\"0x12\",\"group\":\"length\",\"name\":\"centimeters\",\"symbol\":\"cm\",\"ratio\":100},\n" +
                    "{“id”:0,\"hexValue\":\"0x13\",\"group\":\"length\",\"name\":\"chains gunters\",\"symbol\":\"ch\",\"ratio\":0.0497},\n" +
                    "{“id”:0,\"hexValue\":\"0x14\",\"group\":\"length\",\"name\":\"ell\",\"symbol\":\"ell\",\"ratio\":0.875},\n" +
                    "{“id”:0,\"hexValue\":\"0x15\",\"group\":\"length\",\"name\":\"em\",\"symbol\":\"em\",\"ratio\":236},\n" +
                    "{“id”:0,\"hexValue\":\"0x16\",\"group\":\"length\",\"name\":\"fathoms\",\"symbol\":\"fm\",\"ratio\":0.547},\n" +
                    "{“id”:0,\"hexValue\":\"0x17\",\"group\":\"length\",\"name\":\"feet\",\"symbol\":\"ft\",\"ratio\":3.28},\n" +
                    "{“id”:0,\"hexValue\":\"0x18\",\"group\":\"length\",\"name\":\"furlongs\",\"symbol\":\"fur\",\"ratio\":0.00497},\n" +
                    "{“id”:0,\"hexValue\":\"0x19\",\"group\":\"length\",\"name\":\"inches\",\"symbol\":\"in\",\"ratio\":39.4},\n" +
                    "{“id”:0,\"hexValue\":\"0x1A\",\"group\":\"length\",\"name\":\"kilometers\",\"symbol\":\"km\",\"ratio\":0.001},\n" +
                    "{“id”:0,\"hexValue\":\"0x1B\",\"group\":\"length\",\"name\":\"league\",\"symbol\":\"lea\",\"ratio\":0.000207},\n" +
                    "{“id”:0,\"hexValue\":\"0x1C\",\"group\":\"length\",\"name\":\"leagues\",\"symbol\":\"league\",\"ratio\":0.00018},\n" +
                    "{“id”:0,\"hexValue\":\"0x1D\",\"group\":\"length\",\"name\":\"light years\",\"symbol\":\"ly\",\"ratio\":1.06e-16},\n" +
                    "{“id”:0,\"hexValue\":\"0x1E\",\"group\":\"length\",\"name\":\"lines\",\"symbol\":\"ln\",\"ratio\":472},\n" +
                    "{“id”:0,\"hexValue\":\"0x0F\",\"group\":\"length\",\"name\":\"meters\",\"symbol\":\"m\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x1F\",\"group\":\"length\",\"name\":\"microns\",\"symbol\":\"\u03bc\",\"ratio\":1000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x21\",\"group\":\"length\",\"name\":\"miles\",\"symbol\":\"mi\",\"ratio\":0.000622},\n" +
                    "{“id”:0,\"hexValue\":\"0x20\",\"group\":\"length\",\"name\":\"miles nautical\",\"symbol\":\"mi n\",\"ratio\":0.00054},\n" +
                    "{“id”:0,\"hexValue\":\"0x22\",\"group\":\"length\",\"name\":\"millimeters\",\"symbol\":\"mm\",\"ratio\":1000},\n" +
                    "{“id”:0,\"hexValue\":\"0x23\",\"group\":\"length\",\"name\":\"mils\",\"symbol\":\"mil\",\"ratio\":39400},\n" +
                    "{“id”:0,\"hexValue\":\"0x24\",\"group\":\"length\",\"name\":\"nanometers\",\"symbol\":\"nm\",\"ratio\":1000000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x25\",\"group\":\"length\",\"name\":\"parsec\",\"symbol\":\"pc\",\"ratio\":3.24e-17},\n" +
                    "{“id”:0,\"hexValue\":\"0x26\",\"group\":\"length\",\"name\":\"yards\",\"symbol\":\"yd\",\"ratio\":1.09},\n" +
                    "{“id”:0,\"hexValue\":\"0x2E\",\"group\":\"mass\",\"name\":\"drams\",\"symbol\":\"dr av\",\"ratio\":564},\n" +
                    "{“id”:0,\"hexValue\":\"0x2F\",\"group\":\"mass\",\"name\":\"grains\",\"symbol\":\"gr\",\"ratio\":15400},\n" +
                    "{“id”:0,\"hexValue\":\"0x30\",\"group\":\"mass\",\"name\":\"grams\",\"symbol\":\"g\",\"ratio\":1000},\n" +
                    "{“id”:0,\"hexValue\":\"0x2D\",\"group\":\"mass\",\"name\":\"kilograms\",\"symbol\":\"kg\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x35\",\"group\":\"mass\",\"name\":\"kilopounds\",\"symbol\":\"klb\",\"ratio\":0.0022},\n" +
                    "{“id”:0,\"hexValue\":\"0x31\",\"group\":\"mass\",\"name\":\"milligrams\",\"symbol\":\"mg\",\"ratio\":1000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x32\",\"group\":\"mass\",\"name\":\"ounces\",\"symbol\":\"oz\",\"ratio\":35.3},\n" +
                    "{“id”:0,\"hexValue\":\"0x33\",\"group\":\"mass\",\"name\":\"pennyweights\",\"symbol\":\"pwt\",\"ratio\":643},\n" +
                    "{“id”:0,\"hexValue\":\"0x34\",\"group\":\"mass\",\"name\":\"pounds\",\"symbol\":\"lb\",\"ratio\":2.2},\n" +
                    "{“id”:0,\"hexValue\":\"0x36\",\"group\":\"mass\",\"name\":\"scruples\",\"symbol\":\"s ap\",\"ratio\":772},\n" +
                    "{“id”:0,\"hexValue\":\"0x37\",\"group\":\"mass\",\"name\":\"slug\",\"symbol\":\"slug\",\"ratio\":0.0685},\n" +
                    "{“id”:0,\"hexValue\":\"0x3A\",\"group\":\"mass\",\"name\":\"tonnes\",\"symbol\":\"tonne\",\"ratio\":0.001},\n" +
                    "{“id”:0,\"hexValue\":\"0x38\",\"group\":\"mass\",\"name\":\"tons long\",\"symbol\":\"ton\",\"ratio\":0.000984},\n" +
                    "{“id”:0,\"hexValue\":\"0x39\",\"group\":\"mass\",\"name\":\"tons metric\",\"symbol\":\"T\",\"ratio\":0.001},\n" +
                    "{“id”:0,\"hexValue\":\"0x3B\",\"group\":\"mass\",\"name\":\"tons short\",\"symbol\":\"sh tn\",\"ratio\":0.0011},\n" +
                    "{“id”:0,\"hexValue\":\"0x45\",\"group\":\"force\",\"name\":\"crinals\",\"symbol\":\"crinal\",\"ratio\":98.1},\n" +
                    "{“id”:0,\"hexValue\":\"0x46\",\"group\":\"force\",\"name\":\"dynes\",\"symbol\":\"dyn\",\"ratio\":1000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x47\",\"group\":\"force\",\"name\":\"grams force\",\"symbol\":\"gf\",\"ratio\":1000},\n" +
                    "{“id”:0,\"hexValue\":\"0x48\",\"group\":\"force\",\"name\":\"joules per cm\",\"symbol\":\"J/cm\",\"ratio\":0.0981},\n" +
                    "{“id”:0,\"hexValue\":\"0x49\",\"group\":\"force\",\"name\":\"kilograms force\",\"symbol\":\"kgf\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x4A\",\"group\":\"force\",\"name\":\"kilograms force kp\",\"symbol\":\"kp\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x4B\",\"group\":\"force\",\"name\":\"kilograms meter/second²\",\"symbol\":\"kg ms²\",\"ratio\":9.81},\n" +
                    "{“id”:0,\"hexValue\":\"0x42\",\"group\":\"force\",\"name\":\"kilonewtons\",\"symbol\":\"kN\",\"ratio\":0.00981},\n" +
                    "{“id”:0,\"hexValue\":\"0x44\",\"group\":\"force\",\"name\":\"meganewtons\",\"symbol\":\"MN \",\"ratio\":9.81e-06},\n" +
                    "{“id”:0,\"hexValue\":\"0x43\",\"group\":\"force\",\"name\":\"millinewtons\",\"symbol\":\"mN\",\"ratio\":9810},\n" +
                    "{“id”:0,\"hexValue\":\"0x41\",\"group\":\"force\",\"name\":\"newtons\",\"symbol\":\"N\",\"ratio\":9.81},\n" +
                    "{“id”:0,\"hexValue\":\"0x4C\",\"group\":\"force\",\"name\":\"ounces force\",\"symbol\":\"ozf\",\"ratio\":35.3},\n" +
                    "{“id”:0,\"hexValue\":\"0x4E\",\"group\":\"force\",\"name\":\"poundals\",\"symbol\":\"pdl\",\"ratio\":70.9},\n" +
                    "{“id”:0,\"hexValue\":\"0x4D\",\"group\":\"force\",\"name\":\"pounds force\",\"symbol\":\"lbf\",\"ratio\":2.2},\n" +
                    "{“id”:0,\"hexValue\":\"0x4F\",\"group\":\"force\",\"name\":\"tons force long\",\"symbol\":\"tonfl\",\"ratio\":0.000984},\n" +
                    "{“id”:0,\"hexValue\":\"0x51\",\"group\":\"force\",\"name\":\"tons force metric\",\"symbol\":\"tonfm\",\"ratio\":0.001},\n" +
                    "{“id”:0,\"hexValue\":\"0x50\",\"group\":\"force\",\"name\":\"tons force short\",\"symbol\":\"tonfs\",\"ratio\":0.0011},\n" +
                    "{“id”:0,\"hexValue\":\"0x61\",\"group\":\"pressure\",\"name\":\"atmosphere phys\",\"symbol\":\"atm\",\"ratio\":0.987},\n" +
                    "{“id”:0,\"hexValue\":\"0x60\",\"group\":\"pressure\",\"name\":\"atmosphere techn\",\"symbol\":\"at\",\"ratio\":1.02},\n" +
                    "{“id”:0,\"hexValue\":\"0x5F\",\"group\":\"pressure\",\"name\":\"bar\",\"symbol\":\"bar\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x62\",\"group\":\"pressure\",\"name\":\"dyne/cm²\",\"symbol\":\"dyncm²\",\"ratio\":1000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x63\",\"group\":\"pressure\",\"name\":\"foot of water (39°F)\",\"symbol\":\"ftH20\",\"ratio\":33.5},\n" +
                    "{“id”:0,\"hexValue\":\"0x65\",\"group\":\"pressure\",\"name\":\"gigapascal\",\"symbol\":\"GPa\",\"ratio\":0.0001},\n" +
                    "{“id”:0,\"hexValue\":\"0x70\",\"group\":\"pressure\",\"name\":\"megapascal\",\"symbol\":\"MPa\",\"ratio\":0.1},\n" +
                    "{“id”:0,\"hexValue\":\"0x66\",\"group\":\"pressure\",\"name\":\"hectopascal\",\"symbol\":\"hP\",\"ratio\":1000},\n" +
                    "{“id”:0,\"hexValue\":\"0x64\",\"group\":\"pressure\",\"name\":\"inch of water (39°F)\",\"symbol\":\"inH2O\",\"ratio\":401},\n" +
                    "{“id”:0,\"hexValue\":\"0x67\",\"group\":\"pressure\",\"name\":\"kg force / cm²\",\"symbol\":\"kgfcm²\",\"ratio\":1.02},\n" +
                    "{“id”:0,\"hexValue\":\"0x68\",\"group\":\"pressure\",\"name\":\"kg force / m²\",\"symbol\":\"kgf/m²\",\"ratio\":10200},\n" +
                    "{“id”:0,\"hexValue\":\"0x69\",\"group\":\"pressure\",\"name\":\"microbar \",\"symbol\":\"\u03bcbar\",\"ratio\":1000000},\n" +
                    "{“id”:0,\"hexValue\":\"0x6B\",\"group\":\"pressure\",\"name\":\"newton/m²\",\"symbol\":\"N/m²\",\"ratio\":100000},\n" +
                    "{“id”:0,\"hexValue\":\"0x6C\",\"group\":\"pressure\",\"name\":\"ounce(avdp)/square inch\",\"symbol\":\"oz/in²\",\"ratio\":232},\n" +
                    "{“id”:0,\"hexValue\":\"0x6A\",\"group\":\"pressure\",\"name\":\"pascal\",\"symbol\":\"Pa\",\"ratio\":100000},\n" +
                    "{“id”:0,\"hexValue\":\"0x6F\",\"group\":\"pressure\",\"name\":\"tonne per square cm\",\"symbol\":\"T/cm²\",\"ratio\":0.00102},\n" +
                    "{“id”:0,\"hexValue\":\"0x6D\",\"group\":\"pressure\",\"name\":\"pounds per square foot\",\"symbol\":\"lb/ft²\",\"ratio\":2090},\n" +
                    "{“id”:0,\"hexValue\":\"0x6E\",\"group\":\"pressure\",\"name\":\"pounds per square inch\",\"symbol\":\"psi\",\"ratio\":14.5},\n" +
                    "{“id”:0,\"hexValue\":\"0x79\",\"group\":\"speed\",\"name\":\"centimeters/sec\",\"symbol\":\"cm/s\",\"ratio\":100},\n" +
                    "{“id”:0,\"hexValue\":\"0x7A\",\"group\":\"speed\",\"name\":\"feet/min\",\"symbol\":\"ft/min\",\"ratio\":197},\n" +
                    "{“id”:0,\"hexValue\":\"0x7B\",\"group\":\"speed\",\"name\":\"feet/sec\",\"symbol\":\"ft/s\",\"ratio\":3.28},\n" +
                    "{“id”:0,\"hexValue\":\"0x7C\",\"group\":\"speed\",\"name\":\"kilometers/hr\",\"symbol\":\"km/h\",\"ratio\":3.6},\n" +
                    "{“id”:0,\"hexValue\":\"0x7D\",\"group\":\"speed\",\"name\":\"kilometers/min\",\"symbol\":\"km/min\",\"ratio\":0.06},\n" +
                    "{“id”:0,\"hexValue\":\"0x7E\",\"group\":\"speed\",\"name\":\"kilometers/sec\",\"symbol\":\"km/s\",\"ratio\":0.001},\n" +
                    "{“id”:0,\"hexValue\":\"0x7F\",\"group\":\"speed\",\"name\":\"knots\",\"symbol\":\"kn\",\"ratio\":1.94},\n" +
                    "{“id”:0,\"hexValue\":\"0x80\",\"group\":\"speed\",\"name\":\"meters/hr\",\"symbol\":\"m/h\",\"ratio\":3600},\n" +
                    "{“id”:0,\"hexValue\":\"0x81\",\"group\":\"speed\",\"name\":\"meters/min\",\"symbol\":\"m/min\",\"ratio\":60},\n" +
                    "{“id”:0,\"hexValue\":\"0x78\",\"group\":\"speed\",\"name\":\"meter/sec\",\"symbol\":\"m/s\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0x82\",\"group\":\"speed\",\"name\":\"miles/hr\",\"symbol\":\"mph\",\"ratio\":2.24},\n" +
                    "{“id”:0,\"hexValue\":\"0x83\",\"group\":\"speed\",\"name\":\"miles/min\",\"symbol\":\"mpm\",\"ratio\":0.0373},\n" +
                    "{“id”:0,\"hexValue\":\"0x84\",\"group\":\"speed\",\"name\":\"miles/sec\",\"symbol\":\"mps\",\"ratio\":0.000621},\n" +
                    "{“id”:0,\"hexValue\":\"0x85\",\"group\":\"speed\",\"name\":\"nautical miles/hr\",\"symbol\":\"n mph\",\"ratio\":1.94},\n" +
                    "{“id”:0,\"hexValue\":\"0x86\",\"group\":\"speed\",\"name\":\"nautical miles/min\",\"symbol\":\"n mpm\",\"ratio\":0.0324},\n" +
                    "{“id”:0,\"hexValue\":\"0x87\",\"group\":\"speed\",\"name\":\"nautical miles/sec\",\"symbol\":\"n mps\",\"ratio\":0.00054},\n" +
                    "{“id”:0,\"hexValue\":\"0x98\",\"group\":\"torque\",\"name\":\"foot pound\",\"symbol\":\"ft lbf\",\"ratio\":0.737562149277266},\n" +
                    "{“id”:0,\"hexValue\":\"0x99\",\"group\":\"torque\",\"name\":\"foot poundal\",\"symbol\":\"ft pdl\",\"ratio\":23.7303604042319},\n" +
                    "{“id”:0,\"hexValue\":\"0x9A\",\"group\":\"torque\",\"name\":\"inch pound\",\"symbol\":\"in lbf\",\"ratio\":8.85074579132716},\n" +
                    "{“id”:0,\"hexValue\":\"0x97\",\"group\":\"torque\",\"name\":\"meter kilogram\",\"symbol\":\"m kg\",\"ratio\":0.101971621},\n" +
                    "{“id”:0,\"hexValue\":\"0x96\",\"group\":\"torque\",\"name\":\"newton meter\",\"symbol\":\"N m\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0xC8\",\"group\":\"arbitrary\",\"name\":\"counts\",\"symbol\":\"counts\",\"ratio\":1},\n" +
                    "{“id”:0,\"hexValue\":\"0xFF\",\"group\":\"Undefined\",\"name\":\"Undefined\",\"symbol\":\"\",\"ratio\":0}" +
                    "]\n";

            // Gson fills each Unit from the keys that match its field names and skips keys that
            // match no field; the result is one Unit per array element, in list order.
            units = new Gson().fromJson(unitJson, Unit[].class);
            // put with a collection stores all the units in one transaction. Units whose id is 0
            // are inserted as new objects, and ObjectBox assigns their ids.
            unitBox.put(Arrays.asList(units));
        } else {
            // Correct values and names in an existing unit table
            unitQueryBuilder = unitBox.query();
            // A fresh builder is taken for each lookup because an ObjectBox QueryBuilder cannot be
            // used again after build. Every patch follows the same steps: exact name match,
            // findFirst, then a change and a put only if the row exists; a missing name is
            // skipped. Running the patches again on a later start leaves each row as the first run
            // left it.
            unitQueryBuilder.equal(UnitEntityInfo.nameProperty, "foot pound");
            unitQuery = unitQueryBuilder.build();
            Unit footPound = unitQuery.findFirst();
            if(footPound != null){
                // The value equals the foot pound ratio in the seed list, so patched and freshly
                // seeded tables end up with the same number.
                footPound.setRatio(0.737562149277266);
                unitBox.put(footPound);
            }
            unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.nameProperty, "foot poundal");
            unitQuery = unitQueryBuilder.build();
            Unit footPoundal = unitQuery.findFirst();
            if(footPoundal != null){
                // As above, foot poundal gets the seed list's ratio, 23.7303604042319.
                footPoundal.setRatio(23.7303604042319);
                unitBox.put(footPoundal);
            }
            unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.nameProperty, "inch pound");
            unitQuery = unitQueryBuilder.build();
            Unit inchPound = unitQuery.findFirst();
            if(inchPound != null){
                // As above, inch pound gets the seed list's ratio, 8.85074579132716.
                inchPound.setRatio(8.85074579132716);
                unitBox.put(inchPound);
            }
            unitQueryBuilder = unitBox.query();
            // After the rename this lookup finds nothing, so it changes a row at most once. A
            // freshly seeded table already holds parsec and never matches.
            unitQueryBuilder.equal(UnitEntityInfo.nameProperty, "parcec");
            unitQuery = unitQueryBuilder.build();
            Unit parcec = unitQuery.findFirst();
            if(parcec != null){
                // Fix the misspelled name
                parcec.setName("parsec");
                unitBox.put(parcec);
            }
            unitQueryBuilder = unitBox.query();
            // Touches only a row stored under exactly this name; when one is found, its symbol
            // becomes kg ms.
            unitQueryBuilder.equal(UnitEntityInfo.nameProperty, "kilograms meter/second");
            unitQuery = unitQueryBuilder.build();
            Unit kgms = unitQuery.findFirst();
            if(kgms != null){
                kgms.setSymbol("kg ms");
                unitBox.put(kgms);
            }
            unitQueryBuilder = unitBox.query();
            // The remaining patches set only symbols, each to the same text the seed list gives
            // that unit: GPa, Pa, km/h and kn.
            unitQueryBuilder.equal(UnitEntityInfo.nameProperty, "gigapascal");
            unitQuery = unitQueryBuilder.build();
            Unit gigapascal = unitQuery.findFirst();
            if(gigapascal != null){
                gigapascal.setSymbol("GPa");
                unitBox.put(gigapascal);
            }
            unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.nameProperty, "pascal");
            unitQuery = unitQueryBuilder.build();
            Unit pascal = unitQuery.findFirst();
            if(pascal != null){
                pascal.setSymbol("Pa");
                unitBox.put(pascal);
            }
            unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.nameProperty, "kilometers/hr");
            unitQuery = unitQueryBuilder.build();
            Unit kilometersPerHour = unitQuery.findFirst();
            if(kilometersPerHour != null){
                kilometersPerHour.setSymbol("km/h");
                unitBox.put(kilometersPerHour);
            }
            unitQueryBuilder = unitBox.query();
            unitQueryBuilder.equal(UnitEntityInfo.nameProperty, "knots");
            unitQuery = unitQueryBuilder.build();
            Unit knots = unitQuery.findFirst();
            if(knots != null){
                knots.setSymbol("kn");
                unitBox.put(knots);
            }

        }

        // The order of these calls fixes each drawable's index. This block fills indices 0 to 71,
        // so ic_do_not_disturb_red_24dp is index 0 and ic_wb_sunny_black_24dp is index 71.
        iconResIds.add(R.drawable.ic_do_not_disturb_red_24dp);
        iconResIds.add(R.drawable.ic_ac_unit_black_24dp);
        iconResIds.add(R.drawable.ic_accessibility_black_24dp);
        iconResIds.add(R.drawable.ic_account_box_black_24dp);
        iconResIds.add(R.drawable.ic_alarm_black_24dp);
        iconResIds.add(R.drawable.ic_assessment_black_24dp);
        iconResIds.add(R.drawable.ic_av_timer_black_24dp);
        iconResIds.add(R.drawable.ic_backup_black_24dp);
        iconResIds.add(R.drawable.baseline_bar_chart_black_24dp);
        iconResIds.add(R.drawable.ic_battery_full_black_24dp);
        iconResIds.add(R.drawable.ic_border_all_black_24dp);
        iconResIds.add(R.drawable.ic_brightness_5_black_24dp);
        iconResIds.add(R.drawable.ic_build_black_24dp);
        iconResIds.add(R.drawable.ic_camera_alt_black_24dp);
        iconResIds.add(R.drawable.ic_card_travel_black_24dp);
        iconResIds.add(R.drawable.ic_color_lens_black_24dp);
        iconResIds.add(R.drawable.baseline_commute_black_24dp);
        iconResIds.add(R.drawable.ic_compare_arrows_black_24dp);
        iconResIds.add(R.drawable.ic_crop_3_2_black_24dp);
        iconResIds.add(R.drawable.ic_dashboard_black_24dp);
        iconResIds.add(R.drawable.ic_details_black_24dp);
        iconResIds.add(R.drawable.ic_directions_bike_black_24dp);
        iconResIds.add(R.drawable.ic_directions_boat_black_24dp);
        iconResIds.add(R.drawable.ic_explore_black_24dp);
        iconResIds.add(R.drawable.ic_extension_black_24dp);
        iconResIds.add(R.drawable.ic_fingerprint_black_24dp);
        iconResIds.add(R.drawable.ic_fitness_center_black_24dp);
        iconResIds.add(R.drawable.ic_flag_black_24dp);
        iconResIds.add(R.drawable.ic_flight_black_24dp);
        iconResIds.add(R.drawable.ic_grade_black_24dp);
        iconResIds.add(R.drawable.ic_highlight_black_24dp);
        iconResIds.add(R.drawable.ic_home_black_24dp);
        iconResIds.add(R.drawable.ic_keyboard_black_24dp);
        iconResIds.add(R.drawable.ic_language_black_24dp);
        iconResIds.add(R.drawable.ic_layers_black_24dp);
        iconResIds.add(R.drawable.ic_lens_black_24dp);
        iconResIds.add(R.drawable.ic_local_florist_black_24dp);
        iconResIds.add(R.drawable.ic_local_gas_station_black_24dp);
        iconResIds.add(R.drawable.ic_local_shipping_black_24dp);
        iconResIds.add(R.drawable.ic_location_city_black_24dp);
        iconResIds.add(R.drawable.ic_location_on_black_24dp);
        iconResIds.add(R.drawable.ic_map_black_24dp);
        iconResIds.add(R.drawable.ic_memory_black_24dp);
        iconResIds.add(R.drawable.ic_movie_black_24dp);
        iconResIds.add(R.drawable.ic_near_me_black_24dp);
        iconResIds.add(R.drawable.baseline_notification_important_black_24dp);
        iconResIds.add(R.drawable.ic_open_with_black_24dp);
        iconResIds.add(R.drawable.ic_pan_tool_black_24dp);
        iconResIds.add(R.drawable.ic_pets_black_24dp);
        iconResIds.add(R.drawable.ic_present_to_all_black_24dp);
        iconResIds.add(R.drawable.ic_publish_black_24dp);
        iconResIds.add(R.drawable.ic_receipt_black_24dp);
        iconResIds.add(R.drawable.ic_rss_feed_black_24dp);
        iconResIds.add(R.drawable.ic_screen_rotation_black_24dp);
        iconResIds.add(R.drawable.ic_security_black_24dp);
        iconResIds.add(R.drawable.ic_sentiment_satisfied_black_24dp);
        iconResIds.add(R.drawable.ic_settings_black_24dp);
        iconResIds.add(R.drawable.ic_speaker_black_24dp);
        iconResIds.add(R.drawable.ic_star_black_24dp);
        iconResIds.add(R.drawable.ic_storage_black_24dp);
        iconResIds.add(R.drawable.ic_straighten_black_24dp);
        iconResIds.add(R.drawable.ic_timeline_black_24dp);
        iconResIds.add(R.drawable.ic_toys_black_24dp);
        iconResIds.add(R.drawable.ic_traffic_black_24dp);
        iconResIds.add(R.drawable.ic_tune_black_24dp);
        iconResIds.add(R.drawable.ic_vertical_align_center_black_24dp);
        iconResIds.add(R.drawable.ic_vibration_black_24dp);
        iconResIds.add(R.drawable.ic_view_comfy_black_24dp);
        iconResIds.add(R.drawable.ic_visibility_black_24dp);
        iconResIds.add(R.drawable.ic_vpn_key_black_24dp);
        iconResIds.add(R.drawable.baseline_waves_black_24dp);
        iconResIds.add(R.drawable.ic_wb_sunny_black_24dp);

        // This block continues from index 72, with ic_z000 at 72 and ic_z041 at 113, so appending
        // new icons after it keeps every existing index unchanged.
        iconResIds.add(R.drawable.ic_z000_company_logo);
        iconResIds.add(R.drawable.ic_z001_bridge1);
        iconResIds.add(R.drawable.ic_z002_bridge2);
        iconResIds.add(R.drawable.ic_z003_car);
        iconResIds.add(R.drawable.ic_z004_cement);
        iconResIds.add(R.drawable.ic_z005_cog1);
        iconResIds.add(R.drawable.ic_z006_cog2);
        iconResIds.add(R.drawable.ic_z007_cont1);
        iconResIds.add(R.drawable.ic_z008_cont2);
        iconResIds.add(R.drawable.ic_z009_contlift);
        iconResIds.add(R.drawable.ic_z010_crane1);
        iconResIds.add(R.drawable.ic_z011_crane2);
        iconResIds.add(R.drawable.ic_z012_engine);
        iconResIds.add(R.drawable.ic_z013_hat);
        iconResIds.add(R.drawable.ic_z014_helicopter);
        iconResIds.add(R.drawable.ic_z015_hoist);
        iconResIds.add(R.drawable.ic_z016_hook);
        iconResIds.add(R.drawable.ic_z017_landing);
        iconResIds.add(R.drawable.ic_z018_lift);
        iconResIds.add(R.drawable.ic_z019_light);
        iconResIds.add(R.drawable.ic_z020_masks);
        iconResIds.add(R.drawable.ic_z021_minecart);
        iconResIds.add(R.drawable.ic_z022_pipeh);
        iconResIds.add(R.drawable.ic_z023_pipev);
        iconResIds.add(R.drawable.ic_z024_racecar);
        iconResIds.add(R.drawable.ic_z025_scales);
        iconResIds.add(R.drawable.ic_z026_scales2);
        iconResIds.add(R.drawable.ic_z027_stage1);
        iconResIds.add(R.drawable.ic_z028_stage2);
        iconResIds.add(R.drawable.ic_z029_tempo);
        iconResIds.add(R.drawable.ic_z030_track);
        iconResIds.add(R.drawable.ic_z031_train);
        iconResIds.add(R.drawable.ic_z032_truss);
        iconResIds.add(R.drawable.ic_z033_trussh);
        iconResIds.add(R.drawable.ic_z034_trussv);
        iconResIds.add(R.drawable.ic_z035_tv1);
        iconResIds.add(R.drawable.ic_z036_tv2);
        iconResIds.add(R.drawable.ic_z037_wall);
        iconResIds.add(R.drawable.ic_z038_weight);
        iconResIds.add(R.drawable.ic_z039_flow);
        iconResIds.add(R.drawable.ic_z040_donkey);
        iconResIds.add(R.drawable.ic_z041_turbine);

        // colorPickerN lands at index N-1, giving 18 entries at indices 0 to 17; for example,
        // colorPicker1 is at 0 and colorPicker18 at 17.
        colorResIds.add(R.color.colorPicker1);
        colorResIds.add(R.color.colorPicker2);
        colorResIds.add(R.color.colorPicker3);
        colorResIds.add(R.color.colorPicker4);
        colorResIds.add(R.color.colorPicker5);
        colorResIds.add(R.color.colorPicker6);
        colorResIds.add(R.color.colorPicker7);
        colorResIds.add(R.color.colorPicker8);
        colorResIds.add(R.color.colorPicker9);
        colorResIds.add(R.color.colorPicker10);
        colorResIds.add(R.color.colorPicker11);
        colorResIds.add(R.color.colorPicker12);
        colorResIds.add(R.color.colorPicker13);
        colorResIds.add(R.color.colorPicker14);
        colorResIds.add(R.color.colorPicker15);
        colorResIds.add(R.color.colorPicker16);
        colorResIds.add(R.color.colorPicker17);
        colorResIds.add(R.color.colorPicker18);

        /* This is the base color of the background. */
        Brand.background = getResources().getColor(R.color.background);

        // Tile colours are read from resources once here and stored in static fields of Brand. A
        // resource change while the process runs is not picked up until the next onCreate.
        Brand.tileBackground = getResources().getColor(R.color.tileBackground);
        Brand.tileText = getResources().getColor(R.color.tileText);
        Brand.tileObjectFrame = getResources().getColor(R.color.tileObjectFrame);
        Brand.tileDisabled = getResources().getColor(R.color.tileDisabled);

        // appName and productName are both read from R.string.app_name, so they start with the
        // same text; appFlavor comes from its own string resource.
        Brand.appName = getResources().getString(R.string.app_name);
        Brand.appFlavor = getResources().getString(R.string.app_flavor);
        Brand.productName = getResources().getString(R.string.app_name);
        // Nothing else in onCreate reads the Brand fields, so their order among themselves does
        // not matter.
        Brand.primaryColor = getResources().getColor(R.color.colorPrimary);
    }

    /**
     * Returns null before onCreate, like the other box getters.
     */
    public Box<Tank> getTankBox() {
        return tankBox;
    }

    /**
     * Returns whichever list was last passed to setDashboardTiles, or the empty list from onCreate
     * if none was passed.
     */
    public List<Tile> getDashboardTiles() {
        return dashboardTiles;
    }

    public Box<Transmitter> getTransmitterBox() {
        return transmitterBox;
    }

    public Box<TransmitterDescription> getTransmitterDescriptionBox() {
        return transmitterDescriptionBox;
    }

    /**
     * By the time onCreate returns, the table behind this box has been through the seed-or-patch
     * step above.
     */
    public Box<Unit> getUnitBox() {
        return unitBox;
    }
}
