/*
 * Robolectric harness for the tile tests. Each test gets a store holding one project, opens
 * screens with that project's id, and works them through small helpers that type, select, save and
 * read field errors. The expression helper edits the node list kept by the app, so an editor picks
 * up an expression without a visit to the expression screen.
 */
package com.briritia.b24.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.entities.Project;
import com.briritia.b24.model.ExpressionNode;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Opens the tile screens on a fresh store with one project, as the dashboard does. */
@RunWith(RobolectricTestRunner.class)
public abstract class TileScreens {
    /**
     * Static so the static helpers can reach it; it is reassigned before every test.
     */
    static BriritiaApp app;
    static Project project;

    @Before
    public void setUp() {
        app = (BriritiaApp) RuntimeEnvironment.getApplication();
        project = new Project("Rig", "", 0);
        // put assigns the id that withId later sends.
        app.getProjectBox().put(project);
    }

    @After
    public void tearDown() {
        // Closing and then deleting the store files gives the next test an empty store, which lets
        // tests read entities with get(0).
        app.getProjectBox().getStore().close();
        app.getProjectBox().getStore().deleteAllFiles();
    }

    static Intent withId(Class<?> screen) {
        return new Intent(app, screen).putExtra("id", project.getId());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails early when an intent produced by a screen targets a different class than expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // Null when the field shows no error.
        return e == null ? null : e.toString();
    }

    /** Types text into a field, saves, and gives that field's error. */
    static String saveWith(Activity a, int id, String text) {
        type(a, id, text);
        save(a);
        return error(a, id);
    }

    static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position);
        // Runs posted main-thread work, so the spinner's selection listener has fired before the
        // caller saves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent save(Activity a) {
        shadowOf(a).clickMenuItem(R.id.action_save);
        // Null when save started no screen, which tests take as a refused save.
        return shadowOf(a).getNextStartedActivity();
    }

    static void press(Activity expression, String... keys) {
        ViewGroup pad = expression.findViewById(R.id.expression_keys);
        for (String key : keys) {
            // Every child whose label equals the key is clicked, and a key missing from the pad is
            // silently skipped.
            for (int i = 0; i < pad.getChildCount(); i++) {
                if (((Button) pad.getChildAt(i)).getText().toString().equals(key)) pad.getChildAt(i).performClick();
            }
        }
    }

    /** Sets the shared expression as ExpressionActivity would leave it. */
    static void expression(String type, String value) {
        List<ExpressionNode> nodes = app.getExpressionNodes();
        // Inserts before the last node, which keeps that node at the end; the list must not be
        // empty, or add(-1) throws.
        nodes.add(nodes.size() - 1, new ExpressionNode(type, value, null, false, false, app.getExpressionElementBox()));
    }
}
