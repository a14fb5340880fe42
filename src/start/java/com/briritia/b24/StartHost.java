/*
 * Drives the app screen by screen through Robolectric activity controllers that it runs by hand.
 * next() keeps a stack of them that mirrors the app's back stack and steps the main looper in 100
 * ms slices while the transmitter advertises. show() lays each reached screen out at its full
 * content height, prints its texts and draws it to a numbered PNG. The single test method is the
 * script: each next() call must come right after the action that makes the app move on, because
 * next() reads the started-activity intent or finishing state that action leaves behind.
 */
package com.briritia.b24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.briritia.b24.activities.ProjectsActivity;
import com.briritia.b24.stubs.StandInTransmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The README's start command (mvn -Pstart test), not a test: runs the app with Robolectric as its
 * host. It starts the manifest's launcher activity and follows each activity the app starts; for
 * each screen reached it prints the visible texts and saves target/start/NN-Screen.png. The
 * licence is agreed through the EULA screen's own button. From the projects screen it goes on as a
 * person would: the demonstration's dashboard, then, with the stand-in transmitter switched on,
 * the transmitter search and the demonstration's linked transmitters, where it links the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartHost {
    private final BriritiaApp app = (BriritiaApp) RuntimeEnvironment.getApplication();
    /**
     * Controllers of the activities still alive, with the top one first. next() pushes, pauses,
     * resumes and destroys them to follow the app's own back stack.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * This stays null until the transmitter part of start(), so next() advertises nothing before
     * then.
     */
    private StandInTransmitter transmitter;
    /**
     * Counts the screens shown. show() pre-increments it, so the first PNG is numbered 01.
     */
    private int screen;

    @Test
    public void start() throws Exception {
        // mkdirs creates the whole path and does nothing if the folder already exists, so the
        // FileOutputStreams in show() can open their files.
        new File("target/start").mkdirs();
        show(next(3));                                             // splash, until it moves on
        show(next(0));                                             // projects, which asks for the licence
        show(next(0)).findViewById(R.id.agree).performClick();     // licence
        ListView projects = show(next(0)).findViewById(R.id.projects_list);

        // The demonstration's dashboard, its tiles running for five seconds, then Back
        projects.performItemClick(projects.getChildAt(0), 0, 0);
        // onBackPressed finishes the dashboard. The next(0) that follows sees this, destroys it
        // and resumes the projects screen below.
        show(next(5)).onBackPressed();
        Activity activity = show(next(0));

        // A transmitter heard under the demonstration's view PIN (the search without a project
        // listens with the PIN "XXXX" and so shows it locked)
        StandInTransmitter.switchOnHost(app);
        // From here on the field is no longer null, so every step of next() advertises this
        // transmitter.
        transmitter = new StandInTransmitter("1a2b", app.getProjectBox().getAll().get(0).getViewPin());
        shadowOf(activity).clickMenuItem(R.id.action_find_transmitters);
        // Two seconds is at most twenty 100 ms steps, so the search hears up to twenty
        // advertisements before Back returns to the projects screen.
        show(next(2)).onBackPressed();
        activity = show(next(0));

        // The demonstration's popup "edit", its transmitters field, the FAB to link the stand-in
        ((ListView) activity.findViewById(R.id.projects_list)).getChildAt(0).findViewById(R.id.project_menu).performClick();
        ((ProjectsActivity) activity).onMenuItemClick(new RoboMenuItem(1)); // the popup's "edit"
        show(next(0)).findViewById(R.id.edit_project_tx).performClick();
        show(next(2)).findViewById(R.id.add_transmitter_fab).performClick();
        // Not shown yet. The tag and description are typed first, so the screenshot taken at save
        // time shows them filled in.
        activity = next(0);
        ((TextView) activity.findViewById(R.id.add_transmitter_tag)).setText("1A2B");
        ((TextView) activity.findViewById(R.id.add_transmitter_description)).setText("Load cell");
        // show() returns its argument, so the screenshot is taken before the save menu item is
        // clicked.
        shadowOf(show(activity)).clickMenuItem(R.id.action_add_transmitter_save);
        show(next(2));
    }

    /**
     * The screen the app moved to from the top one: the activity it started, else the one below
     * when it finished (at first, the manifest's launcher activity). Runs it for up to the given
     * seconds (until it moves on), the stand-in transmitter, once switched on, advertising ten
     * times a second.
     */
    private Activity next(double seconds) throws Exception {
        // The launch intent is read on every call but only used while the stack is empty, that is
        // on the first call.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (!stack.isEmpty()) {
            Activity from = stack.peek().get();
            // getNextStartedActivity also removes the intent from the shadow's queue, so each
            // start is followed only once.
            intent = shadowOf(from).getNextStartedActivity();
            // A finishing top activity is taken through its full teardown. One that has only
            // started another is just paused, as it would be below the new screen.
            if (from.isFinishing()) stack.pop().pause().stop().destroy();
            else if (intent != null) stack.peek().pause();
        }
        // With no new intent the app has only gone back, so the activity now on top is resumed
        // instead of a new one being built.
        if (intent != null) {
            // The class comes from the intent's component name, so this only works for explicit
            // intents.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, postCreate, resume and visible, so the new screen is
            // laid out before it is shown.
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } else {
            stack.peek().resume();
        }
        Activity activity = stack.peek().get();
        // The loop ends at the time limit, or as soon as the screen starts another activity or
        // finishes. With 0 seconds it does not run at all, and next(3) runs at most 30 steps of
        // 100 ms.
        for (int ms = 0; ms < seconds * 1000 && shadowOf(activity).peekNextStartedActivity() == null && !activity.isFinishing(); ms += 100) {
            // Status 0x20, unit code 0x00 (mV/V), a reading of 2.5 at -60 dBm
            if (transmitter != null) transmitter.advertise(0x20, 0x00, 2.5f, -60);
            // idleFor moves the looper clock on by 100 ms and fires anything due in that window.
            // The real sleep gives other threads wall-clock time to deliver their work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // A final idle runs whatever the last step posted for now, before the activity is handed
        // back.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Prints the screen's visible texts and saves its PNG, a scrolling screen whole (a long screenshot). */
    private <T extends Activity> T show(T activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // lets animations settle
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + ++screen + " " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view is re-measured at its current height plus the largest hidden scroll
        // content, so a ScrollView's whole content fits into the bitmap.
        int height = root.getHeight() + overflow(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), height);
        // After the layout call above, root.getHeight() is the extended height, not the screen
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // %02d pads the counter so the files sort in visiting order; screen 3 gives 03-<class
        // name>.png.
        try (FileOutputStream out = new FileOutputStream(String.format("target/start/%02d-%s.png", screen, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return activity;
    }

    /** How much taller than its screen a scrolling view's content is. */
    private static int overflow(View view) {
        // Only a ScrollView's first child is measured. Content shorter than the view gives 0
        // rather than a negative value, and 900 px of content in a 600 px ScrollView gives 300.
        if (view instanceof ScrollView) return Math.max(0, ((ScrollView) view).getChildAt(0).getHeight() - view.getHeight());
        int overflow = 0;
        // Overflows of sibling views are combined by taking the maximum, not the sum. A plain View
        // returns 0 because the loop does not run.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            overflow = Math.max(overflow, overflow(((ViewGroup) view).getChildAt(i)));
        }
        return overflow;
    }

    private static void printTexts(View view) {
        // An invisible or gone view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons and edit fields are TextViews too, so their labels and contents are printed as
        // well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // The HTML last loaded into a WebView is turned into plain text through Html.fromHtml,
            // so its text is printed along with the rest.
            System.out.println("  " + Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
