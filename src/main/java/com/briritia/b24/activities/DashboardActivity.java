package com.briritia.b24.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.briritia.b24.BleController;
import com.briritia.b24.Brand;
import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.TransmitterUtils;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.entities.Unit;
import com.briritia.b24.model.ChartData;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.model.GaugeData;
import com.briritia.b24.model.IndicatorTile;
import com.briritia.b24.model.LiveTransmitter;
import com.briritia.b24.model.MetricTile;
import com.briritia.b24.model.SearchModel;
import com.briritia.b24.model.TankTile;
import com.briritia.b24.model.Tile;
import com.briritia.b24.repository.ProjectContentStore;
import com.briritia.b24.repository.TransmitterStore;
import com.robinhood.spark.SparkView;

import net.objecthunter.exp4j.ExpressionBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows a project's tiles, one card each in dashboard position order, with values computed every
 * tick from the project's transmitters and from the time since the dashboard started. In edit mode
 * a tapped tile can be edited or deleted; otherwise a metric whose action is "Zero tile only" is
 * zeroed by a tap.
 */
public class DashboardActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
    // Milliseconds between two updates of the tiles; a chart adds a point every whole number of ticks.
    private static final int TICK = 100;
    // A transmitter term in an expression: '#' and the data tag.
    private static final Pattern TRANSMITTER_TERM = Pattern.compile("#(\\w+)");

    private LinearLayout tileList;
    private BriritiaApp app;
    private Project project;
    private ProjectContentStore repository;
    private List<Tile> tiles;
    private List<LiveTransmitter> liveTransmitters;
    private Handler handler;
    private Runnable updateRunnable;
    private boolean editMode;
    private Tile selectedTile;
    private List<String> outputs;
    private String zeroAction;

    /**
     * Evaluates an infix expression: "time" is the given seconds and "#tag" the latest reading,
     * less its tare, of the transmitter with that data tag. An expression naming a transmitter not
     * in the list, or one that cannot be evaluated, gives NaN.
     */
    static double evaluate(String expression, double time, List<LiveTransmitter> transmitters) {
        Map<String, Double> variables = new HashMap<>();
        variables.put("time", time);
        Matcher matcher = TRANSMITTER_TERM.matcher(expression);
        while (matcher.find()) {
            LiveTransmitter transmitter = findTransmitter(transmitters, matcher.group(1));
            if (transmitter == null) return Double.NaN;
            variables.put("_" + matcher.group(1), transmitter.getValue() - transmitter.getTare());
        }
        try {
            return new ExpressionBuilder(matcher.replaceAll("_$1")).variables(variables.keySet()).build()
                    .setVariables(variables).evaluate();
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /**
     * Converts a value from the source unit to a display unit of the same group by their ratios
     * (each ratio is how many of that unit make one reference unit); otherwise it is unchanged.
     */
    static double convert(double value, Unit source, Unit display) {
        if (source == null || display == null || !source.getGroup().equals(display.getGroup())) return value;
        return value / source.getRatio() * display.getRatio();
    }

    /**
     * Picks the low, middle or high colour: below lowToMiddle is low, below middleToHigh middle,
     * else high. A threshold of Double.MAX_VALUE (not set) is never reached.
     */
    static int band(double value, double lowToMiddle, double middleToHigh, int low, int middle, int high) {
        if (value < lowToMiddle) return low;
        if (value < middleToHigh) return middle;
        return high;
    }

    private static LiveTransmitter findTransmitter(List<LiveTransmitter> transmitters, String dataTag) {
        for (LiveTransmitter transmitter : transmitters) {
            if (transmitter.getDataTag().equalsIgnoreCase(dataTag)) return transmitter;
        }
        return null;
    }

    /**
     * Returns why the tile has no current value (a transmitter it reads is locked, sleeping, timed
     * out or not heard yet), or null when every transmitter it reads has a reading.
     */
    private String transmitterState(Tile tile) {
        Matcher matcher = TRANSMITTER_TERM.matcher(tile.getExpression());
        while (matcher.find()) {
            LiveTransmitter transmitter = findTransmitter(liveTransmitters, matcher.group(1));
            if (transmitter == null) continue;
            if (transmitter.isLocked()) return getString(R.string.dashboard_locked);
            if (transmitter.isSleeping()) return getString(R.string.dashboard_sleeping);
            if (transmitter.getRssi() == -200 || !transmitter.isReceivedValue()) return getString(R.string.dashboard_no_signal);
        }
        return null;
    }

    private int colour(int colourResId) {
        return ResourcesCompat.getColor(getResources(), colourResId, null);
    }

    private String unitName(Tile tile) {
        if (tile.getDisplayUnit() != null) return " " + tile.getDisplayUnit().getSymbol();
        if (tile.getUnknownUnitName() != null && !tile.getUnknownUnitName().isEmpty()) return " " + tile.getUnknownUnitName();
        return "";
    }

    private void addCard(final Tile tile) {
        CardView card = (CardView) getLayoutInflater().inflate(R.layout.dashboard_tile, tileList, false);
        card.setCardBackgroundColor(Brand.tileBackground);
        TextView title = (TextView) card.findViewById(R.id.tile_title);
        title.setText(tile.getTitle());
        title.setTextColor(Brand.tileText);
        card.findViewById(R.id.tile_level).setVisibility(tile instanceof GaugeData || tile instanceof TankTile ? View.VISIBLE : View.GONE);
        card.findViewById(R.id.tile_indicator).setVisibility(tile instanceof IndicatorTile ? View.VISIBLE : View.GONE);
        SparkView chartView = (SparkView) card.findViewById(R.id.tile_chart);
        if (tile instanceof ChartData) {
            chartView.setAdapter(((ChartData) tile).getSeriesAdapter());
            chartView.setLineColor(colour(((ChartData) tile).getTraceColour()));
        } else {
            chartView.setVisibility(View.GONE);
        }
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTileClick(tile, view);
            }
        });
        tile.setEditable(editMode);
        tile.setCardView(card);
        tileList.addView(card);
    }

    private void onTileClick(Tile tile, View view) {
        if (tile.isEditable()) {
            selectedTile = tile;
            tile.setSelected(true);
            PopupMenu popup = new PopupMenu(this, view);
            popup.getMenu().add(1, 1, 1, R.string.popup_edit);
            popup.getMenu().add(2, 3, 3, R.string.popup_delete);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        } else if (tile instanceof MetricTile && zeroAction.equals(((MetricTile) tile).getAction())) {
            // Zeroing makes the present value the tile's new zero.
            tile.setTare(tile.getTare() + tile.getValue());
            updateTile(tile, (SystemClock.elapsedRealtime() - app.getStartTime()) / 1000.0);
        }
    }

    private void updateTiles() {
        // The dashboard's time counts from its first update.
        if (BriritiaApp.tick == 0) app.setStartTime(SystemClock.elapsedRealtime());
        double time = (SystemClock.elapsedRealtime() - app.getStartTime()) / 1000.0;
        long currentTime = new Date().getTime();
        for (LiveTransmitter transmitter : liveTransmitters) {
            if (transmitter.getRssi() != -200) transmitter.checkTimeout(currentTime, project.getTimeout());
        }
        for (Tile tile : tiles) updateTile(tile, time);
        BriritiaApp.tick++;
    }

    private void updateTile(Tile tile, double time) {
        CardView card = tile.getCardView();
        TextView valueView = (TextView) card.findViewById(R.id.tile_value);
        String state = transmitterState(tile);
        double value = convert(evaluate(tile.getExpression(), time, liveTransmitters), tile.getSourceUnit(), tile.getDisplayUnit()) - tile.getTare();
        if (state != null || Double.isNaN(value)) {
            // No stale number: the card shows why it has no value.
            card.setCardBackgroundColor(Brand.tileDisabled);
            valueView.setVisibility(View.VISIBLE);
            valueView.setTextColor(Brand.tileText);
            valueView.setText(state != null ? state : getString(R.string.dashboard_no_value));
            // Nor a stale level bar or lamp: the bar hides and the lamp takes the disabled colour
            // until the next reading.
            if (tile instanceof GaugeData || tile instanceof TankTile) card.findViewById(R.id.tile_level).setVisibility(View.INVISIBLE);
            card.findViewById(R.id.tile_indicator).setBackgroundColor(Brand.tileDisabled);
            return;
        }
        card.setCardBackgroundColor(Brand.tileBackground);
        tile.setValue(value);

        if (tile instanceof MetricTile) {
            MetricTile metric = (MetricTile) tile;
            // The output's place in metric_output_array picks it: the value, then the largest,
            // then the smallest value since the dashboard opened.
            int output = outputs.indexOf(metric.getMetric());
            double shown = output == 1 ? tile.getMax() : output == 2 ? tile.getMin() : tile.getValue();
            valueView.setText(new DecimalFormat(metric.getFormat()).format(shown) + unitName(tile));
            valueView.setTextColor(colour(band(shown, metric.getLowToMiddleThreshold(), metric.getMiddleToHighThreshold(),
                    metric.getLowIndicatorColour(), metric.getMiddleIndicatorColour(), metric.getHighIndicatorColour())));
        } else if (tile instanceof GaugeData) {
            GaugeData gauge = (GaugeData) tile;
            showLevel(card, value, gauge.getMin(), gauge.getMax(), colour(band(value, gauge.getLowToMiddleThreshold(), gauge.getMiddleToHighThreshold(),
                    gauge.getLowIndicatorColour(), gauge.getMiddleIndicatorColour(), gauge.getHighIndicatorColour())));
            valueView.setText(TransmitterUtils.formatDecimal(value, 2) + unitName(tile));
        } else if (tile instanceof TankTile) {
            TankTile tank = (TankTile) tile;
            showLevel(card, value, tank.getMin(), tank.getMax(), colour(band(value, tank.getLowToMiddleThreshold(), tank.getMiddleToHighThreshold(),
                    tank.getLowIndicatorColour(), tank.getMiddleIndicatorColour(), tank.getHighIndicatorColour())));
            valueView.setText(TransmitterUtils.formatDecimal(value, 2) + unitName(tile));
        } else if (tile instanceof IndicatorTile) {
            IndicatorTile indicator = (IndicatorTile) tile;
            valueView.setVisibility(View.GONE);
            card.findViewById(R.id.tile_indicator).setBackgroundColor(colour(band(value, indicator.getLowToMiddleThreshold(),
                    indicator.getMiddleToHighThreshold(), indicator.getLowIndicatorColour(), indicator.getMiddleIndicatorColour(),
                    indicator.getHighIndicatorColour())));
        } else if (tile instanceof ChartData) {
            valueView.setVisibility(View.GONE);
            addPoint((ChartData) tile, value);
        }
    }

    private void showLevel(CardView card, double value, double min, double max, int colour) {
        ProgressBar level = (ProgressBar) card.findViewById(R.id.tile_level);
        level.setVisibility(View.VISIBLE);
        level.setProgress((int) Math.round(100 * (value - min) / (max - min)));
        level.setProgressTintList(ColorStateList.valueOf(colour));
    }

    /**
     * Adds the value as the newest point (the oldest drops off the front) every update seconds, or
     * every secondaryUpdate seconds when the update is below a second.
     */
    private void addPoint(ChartData chart, double value) {
        double period = chart.getUpdate() > 0 ? chart.getUpdate() : chart.getSecondaryUpdate();
        int ticks = Math.max(1, (int) Math.round(period * 1000 / TICK));
        if (!chart.isFirstPoint() && BriritiaApp.tick % ticks != 0) return;
        chart.setFirstPoint(false);
        float[] values = chart.getValues();
        Date[] timestamps = chart.getTimestamps();
        System.arraycopy(values, 1, values, 0, values.length - 1);
        System.arraycopy(timestamps, 1, timestamps, 0, timestamps.length - 1);
        values[values.length - 1] = (float) value;
        timestamps[timestamps.length - 1] = new Date();
        chart.getSeriesAdapter().notifyDataSetChanged();
    }

    private void startScan() {
        BleController.scan(this, app, project.getViewPin(), new BleController.ReadingListener() {
            @Override
            public void onReading(SearchModel reading) {
                LiveTransmitter transmitter = findTransmitter(liveTransmitters, reading.getDataTag());
                if (transmitter != null) transmitter.updateFrom(reading);
            }
        });
    }

    private void showProjects() {
        startActivity(new Intent(this, ProjectsActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        showProjects();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        app = (BriritiaApp) getApplication();

        long id = getIntent().getLongExtra("id", 0L);
        project = app.getProjectBox().get(id);
        if (project == null) {
            finish();
            return;
        }
        setTitle(project.getName());
        editMode = getIntent().getBooleanExtra("edit_mode", false);
        outputs = Arrays.asList(getResources().getStringArray(R.array.metric_output_array));
        zeroAction = getResources().getStringArray(R.array.metric_action_array)[1];

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        repository = new ProjectContentStore(app);
        TransmitterStore transmitterStore = new TransmitterStore(app);
        tiles = repository.loadProjectItems(project);
        Collections.sort(tiles, new Comparator<Tile>() {
            @Override
            public int compare(Tile a, Tile b) {
                return Integer.compare(a.getDashboardPosition(), b.getDashboardPosition());
            }
        });
        app.setDashboardTiles(tiles);
        liveTransmitters = app.getLiveTransmitters();
        liveTransmitters.clear();
        for (Transmitter transmitter : repository.listTransmitters(id)) {
            liveTransmitters.add(new LiveTransmitter(transmitter, transmitterStore.findDescription(id, transmitter.getId()).getDescription()));
        }

        tileList = (LinearLayout) findViewById(R.id.dashboard_tiles);
        for (Tile tile : tiles) addCard(tile);

        BriritiaApp.tick = 0;
        handler = new Handler();
        updateRunnable = new Runnable() {
            public void run() {
                handler.postDelayed(updateRunnable, TICK);
                updateTiles();
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_dashboard, menu);
        menu.findItem(R.id.action_edit_tiles).setChecked(editMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                showProjects();
                return true;
            case R.id.action_add_tile:
                Intent intent = new Intent(this, AddTileActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);
                finish();
                return true;
            case R.id.action_edit_tiles:
                editMode = !editMode;
                item.setChecked(editMode);
                for (Tile tile : tiles) tile.setEditable(editMode);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Item 1 opens the tile's editor with the project and the tile's entity id; item 3 deletes the
     * tile's expression elements, then the tile.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Tile tile = selectedTile;
        tile.setSelected(false);
        long tileId = tile.getEntityId();
        if (item.getItemId() == 1) {
            Intent intent;
            if (tile instanceof MetricTile) {
                intent = new Intent(this, AddMetricTileActivity.class);
                intent.putExtra("metric_id", tileId);
            } else if (tile instanceof GaugeData) {
                intent = new Intent(this, AddGaugeTileActivity.class);
                intent.putExtra("gauge_id", tileId);
            } else if (tile instanceof TankTile) {
                intent = new Intent(this, AddTankTileActivity.class);
                intent.putExtra("tank_id", tileId);
            } else if (tile instanceof IndicatorTile) {
                intent = new Intent(this, AddIndicatorTileActivity.class);
                intent.putExtra("indicator_id", tileId);
            } else {
                intent = new Intent(this, AddChartTileActivity.class);
                intent.putExtra("chart_id", tileId);
            }
            intent.putExtra("id", project.getId());
            startActivity(intent);
            finish();
        } else if (item.getItemId() == 3) {
            List<ExpressionNode> none = new ArrayList<>();
            if (tile instanceof MetricTile) {
                repository.saveExpressions(repository.getMetric(tileId), none);
                app.getMetricBox().remove(tileId);
            } else if (tile instanceof GaugeData) {
                repository.saveExpressions(repository.getGauge(tileId), none);
                app.getGaugeBox().remove(tileId);
            } else if (tile instanceof TankTile) {
                repository.saveExpressions(repository.getTank(tileId), none);
                app.getTankBox().remove(tileId);
            } else if (tile instanceof IndicatorTile) {
                repository.saveExpressions(repository.getIndicator(tileId), none);
                app.getIndicatorBox().remove(tileId);
            } else {
                repository.saveExpressions(repository.getChart(tileId), none);
                app.getChartBox().remove(tileId);
            }
            tiles.remove(tile);
            tileList.removeView(tile.getCardView());
        }
        return false;
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(updateRunnable);
        if (!liveTransmitters.isEmpty()) BleController.stop();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scanning only runs for a project with linked transmitters.
        if (!liveTransmitters.isEmpty()) startScan();
        handler.post(updateRunnable);
    }
}
