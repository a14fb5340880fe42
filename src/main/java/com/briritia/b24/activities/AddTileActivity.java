/*
 * Shows a fixed list of five tile kinds for one project and opens the editor screen for the chosen
 * kind. onCreate reads the project id from the "id" extra and loads that project from the
 * ObjectBox box held by the application. Each tap first gives the application a new expression
 * node list, then starts the matching editor. Back and the toolbar up button both return to the
 * dashboard. Every exit passes the project id on and finishes this screen.
 */
package com.briritia.b24.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.adapters.AddTileAdapter;
import com.briritia.b24.entities.Project;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.model.TileDescription;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.List;

public class AddTileActivity extends AppCompatActivity {

    /**
     * Kept as a field so the click handler can map a list position back to its tile type.
     */
    List<TileDescription> tiles;
    private Box<Project> projectBox;
    private Project project;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AddTileActivity.this, DashboardActivity.class);
        intent.putExtra("id", project.getId());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tile);
        setTitle(getResources().getString(R.string.add_tile));
        // A missing extra yields the default 0, which is the value tested below.
        long id = getIntent().getLongExtra("id", 0);
        if (id == 0) {
            finish();
        }

        projectBox = ((BriritiaApp) getApplication()).getProjectBox();
        // The loaded project is read later by the back, up and click handlers, which each pass its
        // id to the next screen.
        project = projectBox.get(id);

        // show back button on toolbar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        // The order of these adds fixes each row's position, for example position 1 is "Gauge",
        // which the click handler maps to AddGaugeTileActivity.
        tiles = new ArrayList<>();
        tiles.add(new TileDescription("Metric", "Numeric Display", R.mipmap.metric_tile_icon));
        tiles.add(new TileDescription("Gauge", "Rotary Gauge Display", R.mipmap.gauge_tile_icon));
        tiles.add(new TileDescription("Tank", "Fillable Tank Display", R.mipmap.tank_tile_icon));
        tiles.add(new TileDescription("Indicator", "Simple Colour Display", R.mipmap.indicator_tile_icon));
        tiles.add(new TileDescription("Chart", "Simple Display Chart", R.mipmap.chart_tile_icon));
        ListView listView = findViewById(R.id.add_tile_list);
        AddTileAdapter adapter = new AddTileAdapter(AddTileActivity.this, tiles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i;
                List<ExpressionNode> nodes = new ArrayList<>();
                // Each selection hands the application a new list holding a single node built on
                // the expression element box, before any editor screen starts.
                nodes.add(new ExpressionNode(((BriritiaApp) getApplication()).getExpressionElementBox()));
                ((BriritiaApp) getApplication()).setExpressionNodes(nodes);

                // The type is the first constructor argument above and is compared ignoring case,
                // so "Tank" matches "tank".
                String tileType = AddTileActivity.this.tiles.get(position).getType();
                if (tileType.equalsIgnoreCase("metric")) {
                    i = new Intent(AddTileActivity.this, AddMetricTileActivity.class);
                }
                else if (tileType.equalsIgnoreCase("indicator"))
                    i = new Intent(AddTileActivity.this, AddIndicatorTileActivity.class);
                else if (tileType.equalsIgnoreCase("tank"))
                    i = new Intent(AddTileActivity.this, AddTankTileActivity.class);
                else if (tileType.equalsIgnoreCase("gauge"))
                    i = new Intent(AddTileActivity.this, AddGaugeTileActivity.class);
                else if (tileType.equalsIgnoreCase("chart"))
                    i = new Intent(AddTileActivity.this, AddChartTileActivity.class);
                else
                    return;
                // Reached only when a type matched; any other type has already returned without
                // leaving this screen.
                i.putExtra("id", project.getId());
                startActivity(i);
                // Finishing keeps this picker off the back stack, so back from the editor does not
                // land here.
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button does the same as onBackPressed: dashboard for this project, then
            // finish.
            case android.R.id.home:
                Intent intent = new Intent(AddTileActivity.this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
