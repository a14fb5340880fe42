/*
 * Robolectric tests that drive the dashboard end to end. Each test stores a project and its tiles
 * through the content and transmitter stores, then opens the dashboard with that project's id. It
 * then advances the main looper clock so the tile refresh runs, and reads back tile text, colours
 * and levels. Tiles are found by child index in the tile container, which follows the stored
 * dashboard order. The last test also calls the dashboard's static evaluate, convert and band
 * helpers directly.
 */
package com.briritia.b24.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.Brand;
import com.briritia.b24.R;
import com.briritia.b24.entities.Chart;
import com.briritia.b24.entities.Gauge;
import com.briritia.b24.entities.Indicator;
import com.briritia.b24.entities.Metric;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.entities.Unit;
import com.briritia.b24.model.ChartData;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.model.LiveTransmitter;
import com.briritia.b24.model.SearchModel;
import com.briritia.b24.repository.ProjectContentStore;
import com.briritia.b24.repository.TransmitterStore;
import com.briritia.b24.stubs.StandInTransmitter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Every box and in-memory tile list the tests read comes from this application instance.
     */
    private final BriritiaApp app = (BriritiaApp) RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each test, so both stores are recreated every time
     * against the same application.
     */
    private final ProjectContentStore content = new ProjectContentStore(app);
    private final TransmitterStore transmitters = new TransmitterStore(app);

    @After
    public void closeStore() {
        // The store is closed before its files are deleted, and deleting them means the next test
        // finds only the project and tiles it stores itself.
        app.getProjectBox().getStore().close();
        app.getProjectBox().getStore().deleteAllFiles();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails early when a captured intent targets a different screen, so a wrong navigation
        // shows here rather than as a missing view later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start, resume and makes the activity visible, so its views are laid
        // out before the test reads them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private DashboardActivity dashboard(Project project) {
        // The dashboard looks up its project through the long extra "id", which is the id assigned
        // when the project was put.
        return open(DashboardActivity.class, new Intent(app, DashboardActivity.class).putExtra("id", project.getId()));
    }

    private static void idle(double seconds) {
        // Advances the paused main looper's clock and runs every task posted within that time. For
        // example, 0.2 becomes 200 ms, and fractions below a millisecond are dropped by the cast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
    }

    private static View card(Activity dashboard, int index) {
        // Child index follows tile order: positions 1, 2 and 3 land at indices 0, 1 and 2.
        return ((ViewGroup) dashboard.findViewById(R.id.dashboard_tiles)).getChildAt(index);
    }

    private static String text(Activity dashboard, int index, int id) {
        return ((TextView) card(dashboard, index).findViewById(id)).getText().toString();
    }

    private int colour(int index) {
        // Resolves the given entry of the app's colour resource list to a colour int, to compare
        // with what a tile draws.
        return ResourcesCompat.getColor(app.getResources(), app.getColorResIds().get(index), null);
    }

    private ExpressionNode node(String type, String value) {
        return new ExpressionNode(type, value, null, false, false, app.getExpressionElementBox());
    }

    private Project project(String pin, int timeout) {
        Project project = new Project("Rig", pin, timeout);
        // Putting the project assigns the id that later intents carry.
        app.getProjectBox().put(project);
        return project;
    }

    private Metric metric(Project project, String title, String expression, Unit source, Unit display, String action, int position) {
        // Both thresholds are Double.MAX_VALUE, which band maps to the first colour for every
        // value. The format "000.0" gives one decimal padded to three integer digits, as in
        // "005.0".
        Metric metric = new Metric(title, expression, source, display, "Actual Value", "000.0", action,
                R.color.colorPicker1, R.color.colorPicker2, R.color.colorPicker3, Double.MAX_VALUE, Double.MAX_VALUE);
        metric.setDashboardPosition(position);
        // The relation target is set before saving so the metric is stored against this project.
        metric.project.setTarget(project);
        content.saveMetric(metric);
        return metric;
    }

    @Test
    public void demonstrationShowsItsTilesMovingWithTime() {
        // Marks the licence as agreed so the project list opens instead of starting the licence
        // screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eulaAgreed", true).commit();
        // On an empty database the project list imports the demonstration project, which is then
        // the only row, so item 0 opens it.
        ProjectsActivity projects = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        ((ListView) projects.findViewById(R.id.projects_list)).performItemClick(null, 0, 0);
        DashboardActivity dashboard = open(DashboardActivity.class, shadowOf(projects).getNextStartedActivity());
        // Four seconds of looper time, which the timer tile shows as "0004".
        idle(4);

        String[] titles = {"Timer", "Value", "Tank", "Gauge", "History", "Warning", "Alarm"};
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], text(dashboard, i, R.id.tile_title));
        assertEquals("0004", text(dashboard, 0, R.id.tile_value));
        assertEquals("971.9", text(dashboard, 1, R.id.tile_value));
        assertEquals(colour(6), ((TextView) card(dashboard, 1).findViewById(R.id.tile_value)).getCurrentTextColor());
        assertEquals(99, ((ProgressBar) card(dashboard, 3).findViewById(R.id.tile_level)).getProgress());
        assertEquals(colour(13), ((ColorDrawable) card(dashboard, 5).findViewById(R.id.tile_indicator).getBackground()).getColor());
        // The history is read from the app's list of tile data rather than from the view; index 4
        // is the History tile.
        float[] history = ((ChartData) app.getDashboardTiles().get(4)).getValues();
        // The last slot, 99, holds sin(4/3)+1 for time 4, while slot 94 is still 0 after four
        // seconds.
        assertEquals(Math.sin(4 / 3.0) + 1, history[99], 1e-5);
        assertEquals(0f, history[94], 0f);
    }

    @Test
    public void standInReadingShowsConvertedThenLockedThenTimedOut() throws InterruptedException {
        // A timeout of 1 is used below: about a second without a reading turns the tile to no
        // signal.
        Project project = project("1234", 1);
        Transmitter load = new Transmitter("00a1");
        load.setUnit("kilograms");
        transmitters.saveTransmitter(load);
        // Links the transmitter as "Hook"; expressions reference it by its tag, "#00a1".
        transmitters.addTransmitterToProject(load, "Hook", project);
        // Source unit kilograms and display unit pounds, so a 10 kg reading shows as "022.0 lb".
        metric(project, "Load", "#00a1", transmitters.findUnit("kilograms"), transmitters.findUnit("pounds"), "None", 1);
        // The checks below show this gauge maps 11 onto progress 55, that is 11 of a 0 to 20
        // range.
        Gauge gauge = new Gauge("Level", "#00a1", null, null, R.color.colorPicker1, R.color.colorPicker2, R.color.colorPicker3, 1, 2, 0, 20);
        gauge.setDashboardPosition(2);
        gauge.project.setTarget(project);
        content.saveGauge(gauge);
        // Uses the same limits 1 and 2 as band, so a reading of 11 falls in the third band and
        // shows the third colour.
        Indicator lamp = new Indicator("Alarm", "#00a1", null, null, R.color.colorPicker1, R.color.colorPicker2, R.color.colorPicker3, 1, 2);
        lamp.setDashboardPosition(3);
        lamp.project.setTarget(project);
        content.saveIndicator(lamp);
        StandInTransmitter.switchOnHost(app);
        DashboardActivity dashboard = dashboard(project);
        // These views are kept across updates to show the same views change state in place.
        View level = card(dashboard, 1).findViewById(R.id.tile_level);
        View indicator = card(dashboard, 2).findViewById(R.id.tile_indicator);

        // Advertises 10 kg under the project's PIN; 0.2 s of looper time lets the dashboard handle
        // it.
        new StandInTransmitter("00a1", "1234").advertise(0, 0x2D, 10f, -50);
        idle(0.2);
        // 10 kg times 2.2 is 22.0, formatted "000.0" with the display unit's short name appended.
        assertEquals("022.0 lb", text(dashboard, 0, R.id.tile_value));
        // Same tag but PIN "9999", which differs from the project's "1234", so the tiles for this
        // tag switch to the locked state.
        new StandInTransmitter("00a1", "9999").advertise(0, 0x2D, 12f, -50);
        idle(0.2);
        assertEquals(app.getString(R.string.dashboard_locked), text(dashboard, 0, R.id.tile_value));
        // Locked hides the gauge level and paints the indicator with the brand's disabled colour.
        assertEquals(View.INVISIBLE, level.getVisibility());
        assertEquals(Brand.tileDisabled, ((ColorDrawable) indicator.getBackground()).getColor());
        // A reading with the right PIN restores every tile. 11 kg shows as 24.2 lb, 11 on the 0 to
        // 20 gauge gives 55, and 11 is above the high limit 2.
        new StandInTransmitter("00a1", "1234").advertise(0, 0x2D, 11f, -50);
        idle(0.2);
        assertEquals("024.2 lb", text(dashboard, 0, R.id.tile_value));
        assertEquals(View.VISIBLE, level.getVisibility());
        assertEquals(55, ((ProgressBar) level).getProgress());
        assertEquals(ResourcesCompat.getColor(app.getResources(), R.color.colorPicker3, null), ((ColorDrawable) indicator.getBackground()).getColor());
        // The 1.1 s sleep passes real time beyond the one-second project timeout; looper idling
        // alone only advances the looper's clock.
        Thread.sleep(1100);
        idle(0.2);
        assertEquals(app.getString(R.string.dashboard_no_signal), text(dashboard, 0, R.id.tile_value));
    }

    @Test
    public void addEditDeleteAndZeroTiles() {
        // A 30-second timeout keeps every tile from timing out during this test.
        Project project = project("0000", 30);
        // With this action, a click on the tile resets its value.
        metric(project, "Timer", "time", null, null, "Zero tile only", 1);
        Gauge gauge = new Gauge("Level", "time", null, null, R.color.colorPicker1, R.color.colorPicker2,
                R.color.colorPicker3, 1, 2, 0, 10);
        gauge.setDashboardPosition(2);
        gauge.project.setTarget(project);
        content.saveGauge(gauge);
        content.saveExpressions(gauge, Collections.singletonList(node("constant", "time")));
        DashboardActivity dashboard = dashboard(project);
        idle(5);
        // Five seconds in, the timer reads 5.0. After the click it reads 0.0, and two more seconds
        // later 2.0, so counting restarts from the click.
        assertEquals("005.0", text(dashboard, 0, R.id.tile_value));
        card(dashboard, 0).performClick();
        assertEquals("000.0", text(dashboard, 0, R.id.tile_value));
        idle(2);
        assertEquals("002.0", text(dashboard, 0, R.id.tile_value));

        // Add tile opens the chooser, whose first row opens the metric editor.
        shadowOf(dashboard).clickMenuItem(R.id.action_add_tile);
        AddTileActivity chooser = open(AddTileActivity.class, shadowOf(dashboard).getNextStartedActivity());
        ((ListView) chooser.findViewById(R.id.add_tile_list)).performItemClick(null, 0, 0);
        AddMetricTileActivity editor = open(AddMetricTileActivity.class, shadowOf(chooser).getNextStartedActivity());
        ((EditText) editor.findViewById(R.id.add_metric_name)).setText("Added");
        // Inserts the number 7 before the last node of the editor's expression list, keeping the
        // last node last; the new tile then shows 7.
        app.getExpressionNodes().add(app.getExpressionNodes().size() - 1, node("number", "7"));
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Saving returns to the dashboard, where the new metric appears after the two existing
        // tiles, at index 2.
        dashboard = open(DashboardActivity.class, shadowOf(editor).getNextStartedActivity());
        idle(0.2);
        assertEquals("Added", text(dashboard, 2, R.id.tile_title));
        assertEquals("0007", text(dashboard, 2, R.id.tile_value));

        // In edit mode a tile click opens that tile's menu; item 1 starts its editor.
        shadowOf(dashboard).clickMenuItem(R.id.action_edit_tiles);
        card(dashboard, 1).performClick();
        dashboard.onMenuItemClick(new RoboMenuItem(1));
        Intent toEditor = shadowOf(dashboard).getNextStartedActivity();
        // The gauge editor receives the gauge's id as "gauge_id"; 0 would mean the extra was
        // absent.
        assertEquals(gauge.getId(), toEditor.getLongExtra("gauge_id", 0));
        AddGaugeTileActivity gaugeEditor = open(AddGaugeTileActivity.class, toEditor);
        ((EditText) gaugeEditor.findViewById(R.id.add_gauge_name)).setText("Depth");
        shadowOf(gaugeEditor).clickMenuItem(R.id.action_save);
        Intent back = shadowOf(gaugeEditor).getNextStartedActivity();
        // The editor returns with edit_mode set, so the dashboard reopens in edit mode.
        assertTrue(back.getBooleanExtra("edit_mode", false));
        dashboard = open(DashboardActivity.class, back);
        assertEquals("Depth", text(dashboard, 1, R.id.tile_title));

        card(dashboard, 2).performClick();
        // The added metric is the second one stored, and it is captured before deletion to check
        // its expressions afterwards.
        Metric added = app.getMetricBox().getAll().get(1);
        // Menu item 3 deletes the tile: its view, its metric row and its stored expressions all
        // go, leaving the timer and the gauge.
        dashboard.onMenuItemClick(new RoboMenuItem(3));
        assertEquals(2, ((ViewGroup) dashboard.findViewById(R.id.dashboard_tiles)).getChildCount());
        assertEquals(1, app.getMetricBox().count());
        assertEquals(null, content.loadExpressions(added));
    }

    @Test
    public void expressionUnitBandAndChartRules() {
        Transmitter transmitter = new Transmitter("00a1");
        LiveTransmitter live = new LiveTransmitter(transmitter, "Hook");
        SearchModel reading = new SearchModel();
        reading.setDataTag("00a1");
        reading.setUnit("kilograms");
        reading.setData("5.0");
        live.updateFrom(reading);
        live.setTare(1);
        // time/3 at 4.5 s is 1.5, so the result is sin(1.5)*1000 with no transmitters involved.
        assertEquals(Math.sin(1.5) * 1000, DashboardActivity.evaluate("sin(time/3)*1000", 4.5, Collections.<LiveTransmitter>emptyList()), 1e-9);
        // The reading 5.0 less the tare 1 gives 4, doubled to 8.
        assertEquals(8.0, DashboardActivity.evaluate("#00a1*2", 0, Collections.singletonList(live)), 1e-9);
        // A tag with no live transmitter makes the result NaN.
        assertTrue(Double.isNaN(DashboardActivity.evaluate("#beef+1", 0, Collections.singletonList(live))));

        Unit kilograms = transmitters.findUnit("kilograms");
        // 10 kg gives 22.0 lb (factor 2.2) and 10000 g. Converting to newtons, or with no display
        // unit, leaves the value unchanged.
        assertEquals(22.0, DashboardActivity.convert(10, kilograms, transmitters.findUnit("pounds")), 1e-9);
        assertEquals(10000.0, DashboardActivity.convert(10, kilograms, transmitters.findUnit("grams")), 1e-9);
        assertEquals(10.0, DashboardActivity.convert(10, kilograms, transmitters.findUnit("newtons")), 1e-9);
        assertEquals(10.0, DashboardActivity.convert(10, kilograms, null), 1e-9);

        // Below low gives the first colour, from low up to high the second, and from high up the
        // third. With high at Double.MAX_VALUE, 99 stays in the second; with both at MAX_VALUE,
        // every value takes the first.
        assertEquals(1, DashboardActivity.band(0.5, 1, 2, 1, 2, 3));
        assertEquals(2, DashboardActivity.band(1, 1, 2, 1, 2, 3));
        assertEquals(3, DashboardActivity.band(2, 1, 2, 1, 2, 3));
        assertEquals(2, DashboardActivity.band(99, 1, Double.MAX_VALUE, 1, 2, 3));
        assertEquals(1, DashboardActivity.band(99, Double.MAX_VALUE, Double.MAX_VALUE, 1, 2, 3));

        Project project = project("0000", 30);
        Metric peak = metric(project, "Peak", "sin(time)", null, null, "None", 2);
        // Switches the tile to the maximum value and saves again, so the dashboard loads that
        // setting.
        peak.setMetric("Maximum Value");
        content.saveMetric(peak);
        Chart chart = new Chart("Trend", "time", null, null, Double.MIN_VALUE, Double.MAX_VALUE, 2, 0, 3, R.color.colorPicker5);
        chart.project.setTarget(project);
        content.saveChart(chart);
        DashboardActivity dashboard = dashboard(project);
        idle(6);
        // The chart, saved with no dashboard position, is tile 0; after six seconds its time
        // values are 2, 4 and 6.
        assertArrayEquals(new float[]{2, 4, 6}, ((ChartData) app.getDashboardTiles().get(0)).getValues(), 0f);
        // The largest sin(time) in six seconds is about 1, shown as "001.0".
        assertEquals("001.0", text(dashboard, 1, R.id.tile_value));
    }
}
