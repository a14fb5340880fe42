package com.briritia.b24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.briritia.b24.activities.EulaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The README's start command (mvn -Pstart test), not a test: runs the app with Robolectric as its
 * host. It starts the manifest's launcher activity and follows each activity the app starts; for
 * each screen reached it prints the visible texts and saves target/start/NN-Screen.png. The
 * licence is agreed through the EULA screen's own button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartHost {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        new File("target/start").mkdirs();

        for (int screen = 1; screen <= 20; screen++) {
            if (intent != null) {
                if (!stack.isEmpty()) stack.peek().pause();
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                stack.push(Robolectric.buildActivity(type, intent).setup());
            } else {
                // Back on the screen below the one that finished
                if (stack.isEmpty()) break;
                stack.peek().resume();
            }
            Activity activity = stack.peek().get();
            // Lets timers and background tasks (the splash) run until the screen moves on
            for (int i = 0; i < 30 && shadowOf(activity).peekNextStartedActivity() == null && !activity.isFinishing(); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            show(activity, screen);
            if (activity instanceof EulaActivity) activity.findViewById(R.id.agree).performClick();

            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) break;
            if (activity.isFinishing()) stack.pop();
            else if (intent == null) break;
        }
    }

    private static void show(Activity activity, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + screen + " " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(String.format("target/start/%02d-%s.png", screen, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            System.out.println("  " + Html.fromHtml(shadowOf((WebView) view).getLastLoadDataWithBaseURL().data).toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
