/*
 * Robolectric tests that walk the transmitter screens as a user does: the linked list opened from
 * the project editor, adding by tag, finding by scan, editing a description, unlinking and
 * starting configuration. Each test stores one project, links transmitters through
 * TransmitterStore, and moves between screens by launching the intent the last screen started, so
 * extras pass along as in the app. StandInTransmitter advertisements supply the live readings. The
 * main looper is idled or ticked before each check so that posted UI work has run.
 */
package com.briritia.b24.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.entities.Metric;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.entities.Unit;
import com.briritia.b24.model.LiveTransmitter;
import com.briritia.b24.repository.ProjectContentStore;
import com.briritia.b24.repository.TransmitterStore;
import com.briritia.b24.stubs.StandInTransmitter;

import io.objectbox.BoxStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TransmittersTest {
    private final BriritiaApp app = (BriritiaApp) RuntimeEnvironment.getApplication();
    private final TransmitterStore store = new TransmitterStore(app);
    /**
     * JUnit makes a new instance for each test, so every test has its own project; the put in
     * setUp gives it the id that the screens receive as the "id" extra.
     */
    private final Project project = new Project("Site", "1234", 1);

    @Before
    public void setUp() {
        StandInTransmitter.switchOnHost(app);
        app.getProjectBox().put(project);
    }

    @After
    public void closeStore() {
        // deleteAllFiles needs a closed store, so the close comes first; removing the files keeps
        // the links, metrics and descriptions of one test from reaching the next.
        BoxStore boxStore = app.getUnitBox().getStore();
        boxStore.close();
        boxStore.deleteAllFiles();
    }

    /**
     * Gives the project a linked transmitter with this tag and description; tags are stored in
     * lower case and the screens show them in upper case, so "1a2b" appears as 1A2B.
     */
    private void link(String tag, String description) {
        store.saveTransmitter(new Transmitter(tag));
        store.addTransmitterToProject(store.findTransmitterByName(tag), description, project);
    }

    private static void idle() {
        // Runs every main-looper task that is due now without moving the clock, so list refreshes
        // and started activities have happened before a check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** FindTransmittersActivity redraws its list on its one-second tick. */
    private static void tick() {
        // Moves the looper clock on by one second and runs what falls due, so the tick fires
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and becoming visible; the idle
        // after it lets work posted during those steps finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so a later call gives null unless
        // something new was started; the tests use that null to check that a refused action opened
        // nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** From the project editor's transmitters field, as the app opens the list. */
    private LinkedTransmittersActivity linked() {
        EditProjectActivity editor = start(EditProjectActivity.class,
                new Intent(app, EditProjectActivity.class).putExtra("id", project.getId()));
        editor.findViewById(R.id.edit_project_tx).performClick();
        return follow(editor, LinkedTransmittersActivity.class);
    }

    private static View row(Activity activity, int listId, int position) {
        ListView list = activity.findViewById(listId);
        // The adapter builds the row with no recycled view, so it is bound afresh even if the
        // ListView has not laid out its children in the test window.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int icon(View row, int id) {
        // The Robolectric shadow of the drawable reports the resource it was loaded from, so icons
        // are compared by R.drawable id and not by pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean shows(View view, String text) {
        // A matching TextView counts only if isShown, so it and every ancestor must be visible; a
        // hidden match gives false for its own branch, and the loop goes on through its siblings.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static boolean shows(Activity activity, int resId) {
        // Idles first, so a message the activity posted, such as the cannot_delete notice, is
        // already among the window's views when the search runs.
        idle();
        return shows(activity.getWindow().getDecorView(), activity.getString(resId));
    }

    /** Opens the row's popup through its menu button, then picks the item with the given id. */
    private static void popup(LinkedTransmittersActivity activity, int position, int item) {
        // The click must come first: the RoboMenuItem carries only an id, so the activity must
        // know the row from the button that opened the popup. Here item 1 opens the editor, item 2
        // starts configuration and item 3 unlinks.
        row(activity, R.id.linked_transmitters_list, position).findViewById(R.id.linked_transmitter_menu).performClick();
        activity.onMenuItemClick(new RoboMenuItem(item));
    }

    @Test
    public void linkedListShowsLiveReadings() {
        assertTrue(shows(linked(), R.string.linked_no_transmitters));

        link("1a2b", "Load cell");
        link("3c4d", "Pressure");
        // Each call to linked() starts a fresh editor and list, so this list sees the two links
        // made since the empty one.
        LinkedTransmittersActivity activity = linked();
        // 3c4d is heard first, yet 1A2B stays at row 0, so row order does not follow arrival.
        // "1234", the string the project was built with, gives no lock and "9999" gives one; -60
        // gives four bars and -82 gives two.
        new StandInTransmitter("3c4d", "9999").advertise(0x20, 0x00, 7f, -82);
        new StandInTransmitter("1a2b", "1234").advertise(0x20, 0x00, 2.5f, -60);
        idle();

        ListView list = activity.findViewById(R.id.linked_transmitters_list);
        LiveTransmitter live = (LiveTransmitter) list.getAdapter().getItem(0);
        assertEquals(2.5, live.getValue(), 1e-6);
        assertEquals("mV/V", live.getUnit());
        View first = row(activity, R.id.linked_transmitters_list, 0);
        assertEquals("1A2B", text(first, R.id.linked_transmitter_tag));
        assertEquals("Load cell", text(first, R.id.linked_transmitter_description));
        assertEquals(R.drawable.ic_signal_wifi_4_bar_black_24dp, icon(first, R.id.linked_transmitter_strength));
        assertEquals(View.GONE, first.findViewById(R.id.linked_transmitter_locked).getVisibility());
        View locked = row(activity, R.id.linked_transmitters_list, 1);
        assertEquals("Pressure", text(locked, R.id.linked_transmitter_description));
        assertEquals(View.VISIBLE, locked.findViewById(R.id.linked_transmitter_locked).getVisibility());
        assertEquals(R.drawable.ic_signal_wifi_2_bar_black_24dp, icon(locked, R.id.linked_transmitter_strength));
        // The unit heard in the advertisement is also written back to the stored Transmitter, not
        // only shown.
        assertEquals("mV/V", store.findTransmitterByName("1a2b").getUnit());

        activity.onBackPressed();
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditProjectActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(project.getId(), back.getLongExtra("id", 0));
    }

    @Test
    public void addByTagChecksAndLinks() {
        link("1a2b", "Load cell");
        LinkedTransmittersActivity linked = linked();
        linked.findViewById(R.id.add_transmitter_fab).performClick();
        AddTransmitterActivity add = follow(linked, AddTransmitterActivity.class);
        TextView tag = add.findViewById(R.id.add_transmitter_tag);
        TextView description = add.findViewById(R.id.add_transmitter_description);
        tag.setText("1A");
        tag.append("XY"); // a pasted run of non-hex characters is put back
        assertEquals("1A", tag.getText().toString());

        // Each case is a tag, a description and the resource name of the expected error: a
        // two-digit tag, a description of spaces only, the already linked 1A2B, and "Load cell",
        // which 1a2b already has.
        String[][] refused = {{"12", "Strain", "error_bad_data_tag"}, {"5E6F", "  ", "error_empty_descriptionValue"},
                {"1A2B", "Other", "transmitter_exists_snack"}, {"5E6F", "Load cell", "description_exists_snack"}};
        for (String[] c : refused) {
            tag.setText(c[0]);
            description.setText(c[1]);
            shadowOf(add).clickMenuItem(R.id.action_add_transmitter_save);
            // Description errors land on the description field, chosen here by the prefix of the
            // name, and the others land on the tag field; getIdentifier turns the name into its
            // string id.
            TextView field = c[2].startsWith("description") || c[2].startsWith("error_empty") ? description : tag;
            int message = add.getResources().getIdentifier(c[2], "string", add.getPackageName());
            assertEquals(add.getString(message), String.valueOf(field.getError()));
            assertNull(shadowOf(add).getNextStartedActivity());
        }

        tag.setText("5E6F");
        description.setText("Strain");
        shadowOf(add).clickMenuItem(R.id.action_add_transmitter_save);
        LinkedTransmittersActivity after = follow(add, LinkedTransmittersActivity.class);
        assertEquals("Strain", text(row(after, R.id.linked_transmitters_list, 1), R.id.linked_transmitter_description));
    }

    @Test
    public void findListsHeardTransmittersAndPicksOne() throws InterruptedException {
        // Without a project (the projects screen's search on a fresh start): view PIN "XXXX", low battery shown
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("eulaAgreed", true).apply();
        ProjectsActivity projects = start(ProjectsActivity.class, new Intent(app, ProjectsActivity.class));
        shadowOf(projects).clickMenuItem(R.id.action_find_transmitters);
        Intent search = shadowOf(projects).getNextStartedActivity();
        assertEquals(FindTransmittersActivity.class.getName(), search.getComponent().getClassName());
        // The search opened from the projects screen carries no project id, so the default -1
        // comes back.
        assertEquals(-1L, search.getLongExtra("id", -1L));
        ActivityController<FindTransmittersActivity> any = Robolectric.buildActivity(FindTransmittersActivity.class, search).setup();
        new StandInTransmitter("5e6f", "XXXX").advertise(0x00, 0x00, 3f, -70);
        tick();
        View found = row(any.get(), R.id.transmitters_list, 0);
        assertEquals(View.VISIBLE, found.findViewById(R.id.found_transmitter_low_battery).getVisibility());
        any.pause().stop().destroy();

        AddTransmitterActivity add = start(AddTransmitterActivity.class,
                new Intent(app, AddTransmitterActivity.class).putExtra("id", project.getId()));
        shadowOf(add).clickMenuItem(R.id.action_add_transmitter_search);
        FindTransmittersActivity find = follow(add, FindTransmittersActivity.class);
        StandInTransmitter loadCell = new StandInTransmitter("1a2b", "1234");
        loadCell.advertise(0x20, 0x00, 1f, -75);
        // Three advertisements come from two tags, so repeats merge into one row: 1A2B shows two
        // packets and the bars of its latest signal, -65, while 3C4D, advertising "0000", shows a
        // lock.
        new StandInTransmitter("3c4d", "0000").advertise(0x20, 0x00, 1f, -90);
        loadCell.advertise(0x20, 0x00, 1.5f, -65);
        tick();

        ListView list = find.findViewById(R.id.transmitters_list);
        assertEquals(2, list.getAdapter().getCount());
        View first = row(find, R.id.transmitters_list, 0);
        assertEquals("1A2B", text(first, R.id.found_transmitter_tag));
        assertTrue(text(first, R.id.found_transmitter_info).startsWith("2 packets"));
        assertEquals(R.drawable.ic_signal_wifi_4_bar_black_24dp, icon(first, R.id.found_transmitter_strength));
        View locked = row(find, R.id.transmitters_list, 1);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.found_transmitter_locked).getVisibility());

        // The 1 s timeout of the project drops a transmitter not heard since
        Thread.sleep(1100);
        // After the sleep only the load cell advertises again, and 3C4D has been silent for more
        // than a second, so 3C4D is dropped and one row remains.
        loadCell.advertise(0x20, 0x00, 1.5f, -65);
        tick();
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(first, 0, 0);
        AddTransmitterActivity picked = follow(find, AddTransmitterActivity.class);
        assertEquals("1A2B", ((TextView) picked.findViewById(R.id.add_transmitter_tag)).getText().toString());

    }

    @Test
    public void editDescriptionIsShownInList() {
        link("1a2b", "Load cell");
        LinkedTransmittersActivity linked = linked();
        popup(linked, 0, 1);
        EditTransmitterActivity edit = follow(linked, EditTransmitterActivity.class);
        assertEquals("1A2B", ((TextView) edit.findViewById(R.id.edit_transmitter_tag)).getText().toString());
        TextView description = edit.findViewById(R.id.edit_transmitter_description);
        assertEquals("Load cell", description.getText().toString());
        // Runs of spaces collapse to one and the trailing space goes, so "Main   load cell " is
        // saved as "Main load cell".
        description.setText("Main   load cell ");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        LinkedTransmittersActivity after = follow(edit, LinkedTransmittersActivity.class);
        assertEquals("Main load cell", text(row(after, R.id.linked_transmitters_list, 0), R.id.linked_transmitter_description));
        // A tag no transmitter has, or no extras at all, closes the editor
        assertTrue(start(EditTransmitterActivity.class, new Intent(app, EditTransmitterActivity.class)
                .putExtra("id", project.getId()).putExtra("tag", "9F9F")).isFinishing());
        assertTrue(start(EditTransmitterActivity.class, new Intent(app, EditTransmitterActivity.class)).isFinishing());
    }

    @Test
    public void unlinkRefusedWhileATileUsesTheTag() {
        link("1a2b", "Load cell");
        link("3c4d", "Pressure");
        Unit unit = store.findUnit("counts");
        // The expression "#1A2B * 2" names tag 1A2B, so 1a2b is in use and cannot be unlinked,
        // while no metric uses 3c4d.
        Metric metric = new Metric("m", "#1A2B * 2", unit, unit, "", "0", "", 0, 0, 0, 0, 0);
        metric.project.setTarget(project);
        new ProjectContentStore(app).saveMetric(metric);
        LinkedTransmittersActivity linked = linked();

        // Unlinking the row in use shows cannot_delete and keeps it; unlinking 3c4d removes its
        // row and its stored description but leaves those of 1a2b.
        popup(linked, 0, 3);
        assertTrue(shows(linked, R.string.cannot_delete));
        popup(linked, 1, 3);
        ListView list = linked.findViewById(R.id.linked_transmitters_list);
        assertEquals(1, list.getAdapter().getCount());
        assertNull(store.findDescription(project.getId(), store.findTransmitterByName("3c4d").getId()));
        assertNotNull(store.findDescription(project.getId(), store.findTransmitterByName("1a2b").getId()));
    }

    @Test
    public void configureOnlyAHeardTransmitter() {
        link("1a2b", "Load cell");
        link("3c4d", "Pressure");
        LinkedTransmittersActivity linked = linked();
        new StandInTransmitter("1a2b", "1234").advertise(0x20, 0x00, 1f, -60);
        idle();

        // Row 1 is 3c4d, which has not advertised, so configuring it shows cannot_configure and
        // starts nothing.
        popup(linked, 1, 2);
        assertTrue(shows(linked, R.string.cannot_configure));
        assertNull(shadowOf(linked).getNextStartedActivity());
        popup(linked, 0, 2);
        Intent next = shadowOf(linked).getNextStartedActivity();
        // Configuring the heard 1a2b opens the PIN screen with the stored lower-case tag and sets
        // the app's Bluetooth device, whose address ends in the tag's bytes, 1A:2B.
        assertEquals(ConfigurationPinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("LinkedTransmittersActivity", next.getStringExtra("request"));
        assertEquals("1a2b", next.getStringExtra("tag"));
        assertEquals("B2:4B:00:00:1A:2B", app.getBluetoothDevice().getAddress());
    }
}
