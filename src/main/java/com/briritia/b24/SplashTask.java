/*
 * Shows a two-second splash countdown as a filling ring, then opens the projects screen with the
 * fromSplash extra set. The background loop publishes a percentage every 100 ms. onProgressUpdate
 * redraws the ring from that value on the UI thread. onPostExecute starts the next activity and
 * finishes the splash. Both UI steps reach the activity through a weak reference and do nothing
 * once it has been collected.
 */
package com.briritia.b24;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.ArcShape;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;

import com.briritia.b24.activities.ProjectsActivity;

import java.lang.ref.WeakReference;

public class SplashTask extends AsyncTask< Void, Integer, Void > {

    /**
     * A weak reference, so a running task does not keep a closed splash activity in memory.
     */
    private WeakReference< Activity > activityRef;

    public SplashTask(Activity a) {
        this.activityRef = new WeakReference<>(a);
    }

    @Override
    protected Void doInBackground(Void... params) {
        int timer = 2;
        int factor = 100 ;
        // Runs 20 steps of 100 ms. Each step publishes i * 100 / 20 (5, 10, up to 100).
        for (int i = 1; i <= timer*10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the wait. When it comes from cancel(true), AsyncTask calls
                // onCancelled instead of onPostExecute, so no navigation happens.
                return null;
            }
            publishProgress (i * factor / (timer*10));
            if (isCancelled())
                break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        Activity a = activityRef.get ();

        if (a != null) {
            Intent mainIntent = new Intent(a, ProjectsActivity.class);
            mainIntent.putExtra("fromSplash", true);
            a.startActivity(mainIntent);
            a.finish();
        }
    }

    @Override
    protected void onProgressUpdate (Integer... values) {
        Activity a = this . activityRef.get ();

        if (a != null) {
            // Converts the percentage to degrees. Example: 25 gives a 90° sweep starting at 0°.
            ShapeDrawable arm1 = new ShapeDrawable(new ArcShape(0, (int) Math.round(values[0] * 360.0 / 100.0)));
            int w = a.findViewById(R.id.counter_image).getMeasuredWidth();
            arm1.setIntrinsicHeight(w);
            arm1.setIntrinsicWidth(w);
            arm1.getPaint().setColor(Color.parseColor("#DEFFFFFF"));

            // Covers the rest of the circle. At 25 it starts at 90° and sweeps 270°, so the two
            // arms always meet at 360°.
            ShapeDrawable arm2 = new ShapeDrawable(new ArcShape((int) Math.round(values[0] * 360.0 / 100.0), 360 - (int) Math.round(values[0] * 360.0 / 100.0)));
            arm2.setIntrinsicHeight(w);
            arm2.setIntrinsicWidth(w);
            // In nested padding mode, this inset also shrinks the disk layered after it, so a ring
            // of arm colour stays visible around the disk.
            int pad = (w / 15);
            arm2.setPadding(pad, pad, pad, pad);
            arm2.getPaint().setColor(Color.parseColor("#FF989898"));

            ShapeDrawable disk = new ShapeDrawable(new OvalShape());
            disk.setIntrinsicHeight(w);
            disk.setIntrinsicWidth(w);
            disk.getPaint().setColor(Brand.primaryColor);

            Drawable[] arrayDrawable = new Drawable[]{arm1, arm2, disk};
            LayerDrawable layers = new LayerDrawable(arrayDrawable);
            a.findViewById(R.id.counter_image).setBackground(layers);
        }
    }
}
