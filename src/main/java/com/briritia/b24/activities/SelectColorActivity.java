/*
 * Builds a vertical strip of plain coloured views, one for each colour resource id the application
 * object lists, and gives each a click listener that closes the screen with that id. The up arrow
 * in the action bar closes it with no result.
 */
package com.briritia.b24.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;

/**
 * Shows the application's colours as swatches. A tap answers RESULT_OK with the colour resource
 * id in "selected_color"; leaving any other way answers nothing.
 */
public class SelectColorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_color);
        setTitle(getResources().getString(R.string.select_color));

        // getSupportActionBar returns null under a theme without an action bar, so the up arrow is
        // only set up when one exists.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        LinearLayout swatches = findViewById(R.id.select_color_list);
        // Each swatch is 48 dp tall, converted to pixels. At density 2.0 that is 96 px, and the
        // bottom margin below is a sixth of it, 16 px.
        int height = (int) (48 * getResources().getDisplayMetrics().density);
        for (final int color : ((BriritiaApp) getApplication()).getColorResIds()) {
            View swatch = new View(this);
            swatch.setBackgroundColor(ResourcesCompat.getColor(getResources(), color, null));
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    // The extra carries the resource id this listener captured, not the resolved
                    // ARGB value, so the caller has to resolve the colour itself.
                    result.putExtra("selected_color", color);
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            params.bottomMargin = height / 6;
            swatches.addView(swatch, params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Finishing here sets no result, so the caller sees RESULT_CANCELED.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
