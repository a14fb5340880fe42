/*
 * Drives each tile editor through saves that its validation must refuse, checking which field gets
 * which error, then through one save that passes, and reads the stored entity back. Each test
 * opens one editor for the project set up in TileScreens, types into fields and presses save, and
 * takes a null next intent as proof that the save was refused. Every test starts on an emptied
 * store, so the only stored entity can be read with get(0). Blank optional limits are expected to
 * be stored as Double extremes.
 */
package com.briritia.b24.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.briritia.b24.R;
import com.briritia.b24.entities.Chart;
import com.briritia.b24.entities.Gauge;
import com.briritia.b24.entities.Indicator;
import com.briritia.b24.entities.Metric;
import com.briritia.b24.entities.Tank;

import org.junit.Test;

/** Each editor's validation rules and its own fields, grouped per editor. */
public class TileRulesTest extends TileScreens {

    @Test
    public void metricRulesAndOutputFields() {
        // withId carries the project id the editor needs; there is no metric_id, so the editor
        // creates a new metric.
        AddMetricTileActivity editor = open(AddMetricTileActivity.class, withId(AddMetricTileActivity.class));
        // Only the upper threshold is filled, so the error lands on the lower threshold field, not
        // on the one typed into.
        type(editor, R.id.add_metric_middle_to_high, "5");
        // Null means save started no screen and nothing was stored; the three errors below all
        // come from this one save.
        assertNull(save(editor));
        assertEquals(editor.getString(R.string.error_no_tile_name), error(editor, R.id.add_metric_name));
        assertEquals(editor.getString(R.string.error_no_tile_expression), error(editor, R.id.add_metric_expression_placeholder));
        assertEquals(editor.getString(R.string.error_high_without_middle), error(editor, R.id.add_metric_low_to_middle));

        type(editor, R.id.add_metric_name, "Count");
        // A lone minus sign is not a number, and the error sits on the field it was typed into.
        assertEquals(editor.getString(R.string.validation_invalid_number), saveWith(editor, R.id.add_metric_low_to_middle, "-"));
        type(editor, R.id.add_metric_low_to_middle, "5");
        // Without this node the expression error from the first save would still block saving.
        expression("constant", "time");
        // Position 1 of the format and action spinners is expected to give "000.0" and "Zero tile
        // only"; the metric spinner keeps its first entry, "Actual Value".
        select(editor, R.id.add_metric_format, 1);
        select(editor, R.id.add_metric_action, 1);
        save(editor);
        Metric metric = app.getMetricBox().getAll().get(0);
        assertEquals("Actual Value", metric.getMetric());
        assertEquals("000.0", metric.getFormat());
        assertEquals("Zero tile only", metric.getAction());
        // The threshold typed before the first refused save is still in its field and is stored as
        // 5.
        assertEquals(5, metric.getMiddleToHighThreshold(), 0);
    }

    @Test
    public void gaugeRangeAndThresholdRules() {
        AddGaugeTileActivity editor = open(AddGaugeTileActivity.class, withId(AddGaugeTileActivity.class));
        type(editor, R.id.add_gauge_name, "Speed");
        expression("constant", "time");
        // Name and expression are valid, so the refusal comes only from the blank mandatory min
        // and max.
        assertNull(save(editor));
        assertEquals(editor.getString(R.string.error_mandatory_value), error(editor, R.id.add_gauge_min));
        assertEquals(editor.getString(R.string.error_mandatory_value), error(editor, R.id.add_gauge_max));

        type(editor, R.id.add_gauge_min, "10");
        // Min 10 is above max 5, and the error goes on max only.
        type(editor, R.id.add_gauge_max, "5");
        save(editor);
        assertEquals(editor.getString(R.string.error_incompatible_minmax), error(editor, R.id.add_gauge_max));

        type(editor, R.id.add_gauge_max, "100");
        // "." alone is rejected as a number before any range check is reached.
        assertEquals(editor.getString(R.string.validation_invalid_number), saveWith(editor, R.id.add_gauge_low_to_middle, "."));
        type(editor, R.id.add_gauge_low_to_middle, "5");
        // 5 is below min 10 and 200 is above max 100, so both thresholds fail in one save, each on
        // its own field.
        type(editor, R.id.add_gauge_middle_to_high, "200");
        save(editor);
        assertEquals(editor.getString(R.string.value_no_smaller_min), error(editor, R.id.add_gauge_low_to_middle));
        assertEquals(editor.getString(R.string.value_no_larger_max), error(editor, R.id.add_gauge_middle_to_high));

        type(editor, R.id.add_gauge_low_to_middle, "50");
        // Both values now lie within 10..100, but lower 50 above upper 20 is reported on the upper
        // field.
        type(editor, R.id.add_gauge_middle_to_high, "20");
        save(editor);
        assertEquals(editor.getString(R.string.error_incompatible_thresholds), error(editor, R.id.add_gauge_middle_to_high));

        // Clearing the upper threshold removes the conflict; an empty upper threshold is optional
        // and is stored as Double.MAX_VALUE.
        type(editor, R.id.add_gauge_middle_to_high, "");
        save(editor);
        Gauge gauge = app.getGaugeBox().getAll().get(0);
        assertEquals(10, gauge.getMin(), 0);
        assertEquals(100, gauge.getMax(), 0);
        assertEquals(50, gauge.getLowToMiddleThreshold(), 0);
        assertEquals(Double.MAX_VALUE, gauge.getMiddleToHighThreshold(), 0);
    }

    @Test
    public void tankRangeAndThresholdRules() {
        AddTankTileActivity editor = open(AddTankTileActivity.class, withId(AddTankTileActivity.class));
        type(editor, R.id.add_tank_name, "Water");
        expression("constant", "time");
        type(editor, R.id.add_tank_max, "1000");
        // 1200 exceeds max 1000 and is reported in the same save as the blank min, so threshold
        // range checks run even while min is missing.
        type(editor, R.id.add_tank_low_to_middle, "1200");
        assertNull(save(editor));
        assertEquals(editor.getString(R.string.error_mandatory_value), error(editor, R.id.add_tank_min));
        assertEquals(editor.getString(R.string.value_no_larger_max), error(editor, R.id.add_tank_low_to_middle));

        assertEquals(editor.getString(R.string.validation_invalid_number), saveWith(editor, R.id.add_tank_min, "-"));
        // Min 2000 against max 1000 is reported on max, as in the gauge editor.
        type(editor, R.id.add_tank_min, "2000");
        save(editor);
        assertEquals(editor.getString(R.string.error_incompatible_minmax), error(editor, R.id.add_tank_max));

        type(editor, R.id.add_tank_min, "0");
        // Lower cleared and upper set to 800: an upper threshold without a lower one is refused,
        // as in the metric editor.
        type(editor, R.id.add_tank_low_to_middle, "");
        type(editor, R.id.add_tank_middle_to_high, "800");
        save(editor);
        assertEquals(editor.getString(R.string.error_high_without_middle), error(editor, R.id.add_tank_low_to_middle));

        // 0 < 200 < 800 < 1000 satisfies every rule, so this save goes through.
        type(editor, R.id.add_tank_low_to_middle, "200");
        save(editor);
        Tank tank = app.getTankBox().getAll().get(0);
        assertEquals(1000, tank.getMax(), 0);
        assertEquals(200, tank.getLowToMiddleThreshold(), 0);
        assertEquals(800, tank.getMiddleToHighThreshold(), 0);
    }

    @Test
    public void indicatorThresholdRules() {
        AddIndicatorTileActivity editor = open(AddIndicatorTileActivity.class, withId(AddIndicatorTileActivity.class));
        type(editor, R.id.add_indicator_name, "Alarm");
        expression("constant", "time");
        type(editor, R.id.add_indicator_low_to_middle, "10");
        // An indicator has no min or max, so only threshold order is checked: 10 above 5 fails.
        type(editor, R.id.add_indicator_middle_to_high, "5");
        assertNull(save(editor));
        assertEquals(editor.getString(R.string.error_incompatible_thresholds), error(editor, R.id.add_indicator_middle_to_high));

        assertEquals(editor.getString(R.string.validation_invalid_number), saveWith(editor, R.id.add_indicator_middle_to_high, "."));
        // Equal thresholds pass; the order rule is broken only when the lower one is strictly
        // greater.
        type(editor, R.id.add_indicator_middle_to_high, "10");
        save(editor);
        Indicator indicator = app.getIndicatorBox().getAll().get(0);
        assertEquals(10, indicator.getLowToMiddleThreshold(), 0);
        assertEquals(10, indicator.getMiddleToHighThreshold(), 0);
    }

    @Test
    public void chartRangeHistoryUpdateAndTrace() {
        AddChartTileActivity editor = open(AddChartTileActivity.class, withId(AddChartTileActivity.class));
        type(editor, R.id.add_chart_name, "Trend");
        expression("constant", "time");
        type(editor, R.id.add_chart_min, "3");
        // Min 3 above max 1 and a blank point count give two errors from one save.
        type(editor, R.id.add_chart_max, "1");
        assertNull(save(editor));
        assertEquals(editor.getString(R.string.error_incompatible_minmax), error(editor, R.id.add_chart_max));
        assertEquals(editor.getString(R.string.error_mandatory_value), error(editor, R.id.add_chart_history));
        // 9 and 10001 fall just outside the accepted count, since 10000 passes below. 99999999999
        // is beyond int range and is still expected to give the same error rather than a crash.
        for (String points : new String[] {"9", "10001", "99999999999"}) {
            type(editor, R.id.add_chart_history, points);
            save(editor);
            assertEquals(editor.getString(R.string.error_history), error(editor, R.id.add_chart_history));
        }

        assertEquals(editor.getString(R.string.validation_invalid_number), saveWith(editor, R.id.add_chart_min, "-"));
        // Blank min and max are accepted for a chart and are stored as Double.MIN_VALUE and
        // Double.MAX_VALUE.
        type(editor, R.id.add_chart_min, "");
        type(editor, R.id.add_chart_max, "");
        type(editor, R.id.add_chart_history, "10000");
        // Update spinner position 5 is expected to be stored as 300.
        select(editor, R.id.add_chart_update, 5);
        editor.findViewById(R.id.add_chart_color).performClick();
        Intent toColour = shadowOf(editor).getNextStartedActivity();
        // Hands the editor the colour in the "selected_color" extra, as SelectColorActivity would
        // return it.
        shadowOf(editor).receiveResult(toColour, Activity.RESULT_OK, new Intent().putExtra("selected_color", R.color.colorPicker9));
        save(editor);
        Chart chart = app.getChartBox().getAll().get(0);
        assertEquals(Double.MIN_VALUE, chart.getYAxisMin(), 0);
        assertEquals(Double.MAX_VALUE, chart.getYAxisMax(), 0);
        assertEquals(10000, chart.getNumberOfPoints());
        assertEquals(300, chart.getUpdate());
        assertEquals(R.color.colorPicker9, chart.getTraceColour());
    }
}
