/*
 * Robolectric tests for the screens before the dashboard: splash, licence gate, project list, the
 * demonstration import, export and re-import, the project editor and the icon picker. Most tests
 * write the licence preference first, since without it the project list starts the licence screen
 * on every resume. Results are read back from the application's ObjectBox boxes and from intents
 * captured by the shadows. The after-hook deletes the store so each test starts empty; a test that
 * stores its own project first sees no demonstration import.
 */
package com.briritia.b24.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.entities.Chart;
import com.briritia.b24.entities.ExpressionElement;
import com.briritia.b24.entities.Indicator;
import com.briritia.b24.entities.Metric;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Tank;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.model.ExportData;
import com.briritia.b24.repository.TransmitterStore;

import io.objectbox.BoxStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private BriritiaApp app() {
        // Fetched on each call rather than held in a field.
        return (BriritiaApp) RuntimeEnvironment.getApplication();
    }

    /** Writes the preference the licence screen writes. */
    private void agree() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("eulaAgreed", true).commit();
    }

    /**
     * The intent may be null for screens started as launchers. Idling after setup runs the work
     * the activity posted during start-up before the test reads its views.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Project stored(String name) {
        // Linear scan by name that returns the first match, or null when none is stored; the tests
        // keep names unique.
        for (Project p : app().getProjectBox().getAll()) if (p.getName().equals(name)) return p;
        return null;
    }

    @After
    public void closeStore() {
        BoxStore boxStore = app().getProjectBox().getStore();
        // ObjectBox deletes the files only of a closed store, hence the order.
        boxStore.close();
        boxStore.deleteAllFiles();
    }

    @Test
    public void splashShowsVersionThenStartsProjects() throws Exception {
        SplashActivity splash = start(SplashActivity.class, null);
        assertEquals("B24\nVersion 1.0", ((TextView) splash.findViewById(R.id.splash_app)).getText().toString());
        // Polls up to 50 times with 100 ms real sleeps, about five seconds, running posted work
        // each time, until the splash has started another screen.
        for (int i = 0; i < 50 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProjectsActivity.class.getName(), next.getComponent().getClassName());
        // The projects screen is told it was opened from the splash, and the splash finishes
        // itself.
        assertTrue(next.getBooleanExtra("fromSplash", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void licenceShownEachTimeUntilAgreed() {
        // Without the preference, setup starts the licence screen, and a cancelled result from it
        // finishes the project list.
        ProjectsActivity left = Robolectric.buildActivity(ProjectsActivity.class).setup().get();
        Intent refused = shadowOf(left).getNextStartedActivity();
        shadowOf(left).receiveResult(refused, Activity.RESULT_CANCELED, null);
        assertTrue(left.isFinishing());

        ActivityController<ProjectsActivity> projects = Robolectric.buildActivity(ProjectsActivity.class).setup();
        assertEquals(EulaActivity.class.getName(), shadowOf(projects.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming starts the licence screen again, so it appears on every resume
        // until agreed.
        projects.pause().resume();
        Intent eula = shadowOf(projects.get()).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), eula.getComponent().getClassName());

        EulaActivity screen = start(EulaActivity.class, eula);
        screen.findViewById(R.id.agree).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("eulaAgreed", false));
        // Once the preference is set, a cancelled result no longer finishes the list, and the next
        // resume starts nothing.
        shadowOf(projects.get()).receiveResult(eula, Activity.RESULT_CANCELED, null);
        assertFalse(projects.get().isFinishing());
        projects.pause().resume();
        assertNull(shadowOf(projects.get()).getNextStartedActivity());
    }

    @Test
    public void listShowsStoredProjectsAndOpensThem() {
        agree();
        // A stored project prevents the demonstration import, so the list has exactly this one
        // row.
        app().getProjectBox().put(new Project("Site A", "1234", 12));
        ProjectsActivity activity = start(ProjectsActivity.class, null);
        ListView list = activity.findViewById(R.id.projects_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Site A", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.project_name)).getText());
        long id = stored("Site A").getId();
        Project engine = new Project("Engine", "1234", 12);
        engine.setIcon(R.drawable.ic_z001_bridge1);
        app().getProjectBox().put(engine);
        // onResume reloads the list from the box, picking up the second project.
        activity.onResume();
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.project_icon)).getDrawable());
        // Reuses the Engine row, which shows an icon, for Site A, which has none. The adapter has
        // to clear both the drawable and the background, or the reused row would keep Engine's
        // icon.
        row = list.getAdapter().getView(0, row, list);
        assertNull(((ImageView) row.findViewById(R.id.project_icon)).getDrawable());
        assertNull(row.findViewById(R.id.project_icon).getBackground());
        app().getProjectBox().remove(engine);
        activity.onResume();

        // A row click opens the dashboard with that project's id.
        shadowOf(list).performItemClick(0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.briritia.b24.activities.DashboardActivity", next.getComponent().getClassName());
        assertEquals(id, next.getLongExtra("id", 0));

        shadowOf(activity).clickMenuItem(R.id.action_new_project);
        // A new project is requested with id -1.
        assertEquals(-1L, shadowOf(activity).getNextStartedActivity().getLongExtra("id", 0));

        // The row's menu button opens its popup. Item 1 edits the project by passing its id, and
        // item 3 deletes it and empties the list.
        list.getAdapter().getView(0, null, list).findViewById(R.id.project_menu).performClick();
        activity.onMenuItemClick(new RoboMenuItem(1));
        assertEquals(id, shadowOf(activity).getNextStartedActivity().getLongExtra("id", 0));
        activity.onMenuItemClick(new RoboMenuItem(3));
        assertEquals(0, app().getProjectBox().count());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void firstStartImportsDemonstration() {
        agree();
        start(ProjectsActivity.class, null);
        Project demo = stored("Demonstration");
        // First start on an empty database imports the demonstration project with this icon,
        // timeout and these tile counts.
        assertEquals(R.drawable.ic_z000_company_logo, demo.getIcon());
        assertEquals(30, demo.getTimeout());
        assertEquals(2, app().getMetricBox().count());
        assertEquals(1, app().getChartBox().count());
        assertEquals(1, app().getGaugeBox().count());
        assertEquals(2, app().getIndicatorBox().count());
        assertEquals(1, app().getTankBox().count());
        // Imported tiles keep their positions and colour resources and are attached to the
        // imported project.
        Metric timer = app().getMetricBox().getAll().get(0);
        assertEquals("Timer", timer.getTitle());
        assertEquals(1, timer.getDashboardPosition());
        assertEquals(demo.getId(), timer.project.getTargetId());
        assertEquals(R.color.colorPicker13, timer.getHighIndicatorColour());
        Chart chart = app().getChartBox().getAll().get(0);
        assertEquals(R.color.colorPicker2, chart.getTraceColour());

        List<ExpressionElement> elements = app().getExpressionElementBox().getAll();
        // Expression elements come back as a tree. Element 2, "time", belongs to the metric at
        // position 2 and has "sin(" as parent, while element 1 has no parent.
        assertEquals(37, elements.size());
        ExpressionElement time = elements.get(2);
        assertEquals("time", time.getValue());
        assertEquals(2, time.getMetric().getTarget().getDashboardPosition());
        assertEquals("sin(", time.getParent().getTarget().getValue());
        assertNull(elements.get(1).getParent().getTarget());
    }

    @Test
    public void exportThenImportGivesAnEqualProject() {
        agree();
        ProjectsActivity activity = start(ProjectsActivity.class, null);
        Project demo = stored("Demonstration");
        TransmitterStore transmitters = new TransmitterStore(app());
        Transmitter t = new Transmitter("LC1");
        // Adds a linked transmitter and unit names the app does not know, so the export must carry
        // those free-text names.
        transmitters.saveTransmitter(t);
        transmitters.addTransmitterToProject(t, "Load", demo);
        Indicator indicator = app().getIndicatorBox().getAll().get(0);
        indicator.setUnknownDisplayUnitName("kips");
        app().getIndicatorBox().put(indicator);
        Tank tank = app().getTankBox().getAll().get(0);
        tank.setUnknownDisplayUnitName("gal");
        app().getTankBox().put(tank);

        ListView list = activity.findViewById(R.id.projects_list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.project_menu).performClick();
        // Popup item 2 exports: the chooser intent wraps an ACTION_SEND whose text is the project
        // as JSON.
        activity.onMenuItemClick(new RoboMenuItem(2));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String json = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(json.contains("\"unknownDisplayUnitName\":\"kips\""));
        assertTrue(json.contains("\"unknownDisplayUnitName\":\"gal\""));

        // Importing stores a second project. Serialising that copy through ExportData with Gson
        // must give the identical string, so everything exported has to come back unchanged.
        activity.importProject(json);
        Project copy = app().getProjectBox().getAll().get(1);
        assertEquals(json, new Gson().toJson(new ExportData(copy, app())));
    }

    @Test
    public void editorCreatesAndEditsProjectsAndShowsErrors() {
        agree();
        ProjectsActivity projects = start(ProjectsActivity.class, null);
        shadowOf(projects).clickMenuItem(R.id.action_new_project);
        EditProjectActivity editor = start(EditProjectActivity.class, shadowOf(projects).getNextStartedActivity());
        TextView name = editor.findViewById(R.id.edit_project_name);
        TextView pin = editor.findViewById(R.id.edit_project_view_pin);

        pin.setText("12");
        // An empty name and a two-digit PIN are reported together, and nothing is saved.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(editor.getString(R.string.error_no_project_name), name.getError());
        assertEquals(editor.getString(R.string.error_bab_pin), pin.getError());
        name.setText("Demonstration");
        pin.setText("1234");
        // A name already stored is refused on the name field, and the count stays at 1.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(editor.getString(R.string.project_exists_error), name.getError());
        assertEquals(1, app().getProjectBox().count());

        // Outer and repeated inner spaces are reduced, so this saves as "Site B". With the spinner
        // untouched, the timeout is 12.
        name.setText("  Site   B ");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(editor.isFinishing());
        assertEquals(ProjectsActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        Project site = stored("Site B");
        assertEquals(12, site.getTimeout());
        assertEquals("1234", site.getViewPin());

        // Opening the editor with an existing id fills its fields from that project.
        editor = start(EditProjectActivity.class, new Intent(app(), EditProjectActivity.class).putExtra("id", site.getId()));
        name = editor.findViewById(R.id.edit_project_name);
        assertEquals("Site B", name.getText().toString());
        name.setText("Site C");
        ((Spinner) editor.findViewById(R.id.edit_project_timeout_spinner)).setSelection(3);
        // Idling lets the spinner's selection callback run before the screen is left.
        shadowOf(Looper.getMainLooper()).idle();
        // Unsaved edits survive a trip to the linked transmitters and back
        editor.findViewById(R.id.edit_project_tx).performClick();
        LinkedTransmittersActivity linked = start(LinkedTransmittersActivity.class, shadowOf(editor).getNextStartedActivity());
        linked.onBackPressed();
        // Back from the linked transmitter screen starts a new editor, which still holds the
        // unsaved name.
        editor = start(EditProjectActivity.class, shadowOf(linked).getNextStartedActivity());
        assertEquals("Site C", ((TextView) editor.findViewById(R.id.edit_project_name)).getText().toString());
        // Saving updates the existing project: same id, spinner entry 3 gives a timeout of 60, and
        // the count stays at 2.
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals(site.getId(), stored("Site C").getId());
        assertEquals(60, stored("Site C").getTimeout());
        assertEquals(2, app().getProjectBox().count());
    }

    @Test
    public void pickedIconReachesTheEditor() {
        // The id -1 opens the editor for a new project.
        EditProjectActivity editor = start(EditProjectActivity.class, new Intent(app(), EditProjectActivity.class).putExtra("id", -1L));
        ImageView icon = editor.findViewById(R.id.edit_project_icon);
        // The company logo, then the first icon (do-not-disturb), which means no icon
        for (int[] pick : new int[][] {{72, R.drawable.ic_z000_company_logo, View.VISIBLE}, {0, -1, View.GONE}}) {
            // While no icon is shown, the add-icon button opens the picker; once one is shown,
            // clicking the icon itself does.
            editor.findViewById(pick[1] > 0 ? R.id.edit_project_add_icon : R.id.edit_project_icon).performClick();
            ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(0, request.requestCode);
            SelectIconActivity picker = start(SelectIconActivity.class, request.intent);
            GridView grid = picker.findViewById(R.id.icons_grid);
            // The picker grid offers 114 icons.
            assertEquals(114, grid.getAdapter().getCount());
            grid.performItemClick(null, pick[0], pick[0]);
            assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
            // The picker's result is handed to the editor explicitly through its shadow.
            shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            // The image view's tag holds the chosen drawable id, or -1 for none, and the view is
            // hidden when there is no icon.
            assertEquals(pick[1], icon.getTag());
            assertEquals(pick[2], icon.getVisibility());
        }
    }
}
