/*
 * Fills a grid with the icon resource ids the application object lists and, on a tap, returns the
 * id at the tapped position and closes.
 */
package com.briritia.b24.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.adapters.IconAdapter;

import java.util.List;

/**
 * Shows the app's project icons in a grid. A tap returns RESULT_OK with the icon's drawable
 * resource id in "selected_icon"; the first icon (do-not-disturb) stands for no icon.
 */
public class SelectIconActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_icon);
        setTitle(getString(R.string.select_icon));

        // The adapter and the click handler share this one list, so a grid position always maps to
        // the id shown in that cell.
        final List<Integer> iconResIds = ((BriritiaApp) getApplication()).getIconResIds();

        GridView gridView = findViewById(R.id.icons_grid);
        gridView.setAdapter(new IconAdapter(this, iconResIds));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Back sets no result, so a caller gets RESULT_CANCELED and receives no icon.
                Intent data = new Intent();
                data.putExtra("selected_icon", iconResIds.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
