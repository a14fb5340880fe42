/*
 * Walks tile creation across screens as a user would: the chooser opens an editor, the editor
 * opens the expression and colour screens and takes their results, and save leads back to the
 * dashboard. Robolectric shadows catch each started intent, the test opens the target screen from
 * it, and it feeds results back with receiveResult. After saving, the tests read the stored
 * entities and expression nodes to check titles, expressions, colours, units, dashboard positions
 * and edit mode.
 */
package com.briritia.b24.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.briritia.b24.R;
import com.briritia.b24.TransmitterUtils;
import com.briritia.b24.entities.Metric;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.repository.ProjectContentStore;
import com.briritia.b24.repository.TransmitterStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The tile jobs through the screens, from the intent the dashboard sends to AddTileActivity. */
public class TilesTest extends TileScreens {

    @Test
    public void choosesAKindAndGoesBack() {
        // The order matches the chooser's rows, so row i must open editors[i]; expressionFields
        // pairs each editor with the field that opens the expression screen.
        Class<?>[] editors = {AddMetricTileActivity.class, AddGaugeTileActivity.class, AddTankTileActivity.class,
                AddIndicatorTileActivity.class, AddChartTileActivity.class};
        int[] expressionFields = {R.id.add_metric_expression_placeholder, R.id.add_gauge_expression_placeholder,
                R.id.add_tank_expression_placeholder, R.id.add_indicator_expression_placeholder, R.id.add_chart_expression_placeholder};
        // Stored with no unit, as a device reporting an unlisted unit code is registered
        Transmitter flow = new Transmitter("cd34");
        // A null unit checks that the expression path still works for a transmitter that has no
        // unit.
        flow.setUnit(null);
        new TransmitterStore(app).saveTransmitter(flow);
        new TransmitterStore(app).addTransmitterToProject(flow, "Flow", project);
        for (int row = 0; row < editors.length; row++) {
            AddTileActivity chooser = open(AddTileActivity.class, withId(AddTileActivity.class));
            ListView list = chooser.findViewById(R.id.add_tile_list);
            // Five rows, one for each editor.
            assertEquals(5, list.getAdapter().getCount());
            list.performItemClick(null, row, row);
            Intent next = shadowOf(chooser).getNextStartedActivity();
            assertEquals(editors[row].getName(), next.getComponent().getClassName());
            assertEquals(project.getId(), next.getLongExtra("id", 0));
            // The chooser finishes itself, so going back from an editor does not return to it.
            assertTrue(chooser.isFinishing());
            // The accepted expression stays when a later visit to the expression screen is cancelled
            Activity editor = open(editors[row].asSubclass(Activity.class), next);
            // The first visit picks the transmitter and is accepted; the second picks it again but
            // is cancelled.
            for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
                editor.findViewById(expressionFields[row]).performClick();
                Intent toExpression = shadowOf(editor).getNextStartedActivity();
                ((ListView) open(ExpressionActivity.class, toExpression).findViewById(R.id.expression_transmitters)).performItemClick(null, 0, 0);
                shadowOf(editor).receiveResult(toExpression, result, null);
            }
            // Only one transmitter reference is expected, so the cancelled visit added nothing to
            // the accepted expression.
            assertEquals("#cd34", TransmitterUtils.buildPathString(app));
        }
        AddTileActivity chooser = open(AddTileActivity.class, withId(AddTileActivity.class));
        // Back from the chooser goes to the dashboard of the same project instead of only closing.
        chooser.onBackPressed();
        Intent back = shadowOf(chooser).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(project.getId(), back.getLongExtra("id", 0));
    }

    @Test
    public void addsAMetricWithExpressionAndColourThroughTheScreens() {
        AddTileActivity chooser = open(AddTileActivity.class, withId(AddTileActivity.class));
        ((ListView) chooser.findViewById(R.id.add_tile_list)).performItemClick(null, 0, 0);
        AddMetricTileActivity editor = open(AddMetricTileActivity.class, shadowOf(chooser).getNextStartedActivity());
        type(editor, R.id.add_metric_name, "Wave");

        editor.findViewById(R.id.add_metric_expression_placeholder).performClick();
        Intent toExpression = shadowOf(editor).getNextStartedActivity();
        // The typed name travels to the expression screen in "tile_name".
        assertEquals("Wave", toExpression.getStringExtra("tile_name"));
        ExpressionActivity expression = open(ExpressionActivity.class, toExpression);
        press(expression, "sin(", "time", "/", "3", ")", "+", "1", "2");
        // The remove key deletes the last entered token, here the 2, leaving "sin(time/3)+".
        expression.findViewById(R.id.expression_remove).performClick();
        assertEquals("sin(time/3)+", ((TextView) expression.findViewById(R.id.expression_text)).getText().toString());
        press(expression, "1");
        shadowOf(expression).clickMenuItem(R.id.action_save);
        // Save on the expression screen sets RESULT_OK, but the editor only gets it through
        // receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(expression).getResultCode());
        shadowOf(editor).receiveResult(toExpression, Activity.RESULT_OK, null);
        assertEquals("sin(time/3)+1", ((EditText) editor.findViewById(R.id.add_metric_expression_placeholder)).getText().toString());

        editor.findViewById(R.id.add_metric_high_color).performClick();
        Intent toColour = shadowOf(editor).getNextStartedActivity();
        SelectColorActivity colours = open(SelectColorActivity.class, toColour);
        ((ViewGroup) colours.findViewById(R.id.select_color_list)).getChildAt(1).performClick();
        // Choosing a colour ends the screen and leaves the result code and intent that are passed
        // on below.
        assertTrue(colours.isFinishing());
        shadowOf(editor).receiveResult(toColour, shadowOf(colours).getResultCode(), shadowOf(colours).getResultIntent());

        Intent dashboard = save(editor);
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(project.getId(), dashboard.getLongExtra("id", 0));
        // The default is true, so the assertion passes only when a false value is sent for a new
        // tile.
        assertFalse(dashboard.getBooleanExtra("edit_mode", true));
        Metric metric = app.getMetricBox().getAll().get(0);
        assertEquals("Wave", metric.getTitle());
        assertEquals("sin(time/3)+1", metric.getExpression());
        assertEquals(R.color.colorPicker2, metric.getHighIndicatorColour());
        // The first tile in the project gets dashboard position 1.
        assertEquals(1, metric.getDashboardPosition());
        // Saving a tile records a latest-edit value on the project.
        assertNotNull(app.getProjectBox().get(project.getId()).getLatestEdit());
        List<ExpressionNode> stored = new ProjectContentStore(app).loadExpressions(metric);
        // Eight stored nodes: sin, time, /, 3, the closing parenthesis, +, 1 and a trailing
        // operand node.
        String[] types = {"function", "constant", "operator", "number", "parenthesis", "operator", "number", "operand"};
        for (int i = 0; i < types.length; i++) assertEquals(types[i], stored.get(i).getType());
        // The 3 inside sin( has the sin node as its parent, while the closing parenthesis has no
        // parent.
        assertEquals(stored.get(0), stored.get(3).getParent());
        assertEquals(null, stored.get(4).getParent());
    }

    @Test
    public void expressionTakesALinkedTransmitterAndItsUnit() {
        TransmitterStore transmitters = new TransmitterStore(app);
        Transmitter load = new Transmitter("ab12");
        load.setUnit("kilograms");
        transmitters.saveTransmitter(load);
        transmitters.addTransmitterToProject(load, "Hook load", project);

        AddGaugeTileActivity editor = open(AddGaugeTileActivity.class, withId(AddGaugeTileActivity.class));
        editor.findViewById(R.id.add_gauge_expression_placeholder).performClick();
        Intent toExpression = shadowOf(editor).getNextStartedActivity();
        ExpressionActivity expression = open(ExpressionActivity.class, toExpression);
        // A closing parenthesis on an empty expression is expected to be ignored, as the text
        // checked below shows.
        press(expression, ")");
        ((ListView) expression.findViewById(R.id.expression_transmitters)).performItemClick(null, 0, 0);
        press(expression, "*", "2");
        shadowOf(expression).clickMenuItem(R.id.action_save);
        shadowOf(editor).receiveResult(toExpression, Activity.RESULT_OK, null);

        // The editor shows the transmitter by its project name in quotes, while the stored
        // expression below uses '#' and the transmitter id.
        assertEquals("\"Hook load\"*2", ((EditText) editor.findViewById(R.id.add_gauge_expression_placeholder)).getText().toString());
        // The unit field is filled from the picked transmitter.
        assertEquals("kilograms", ((EditText) editor.findViewById(R.id.add_gauge_expression_unit)).getText().toString());
        type(editor, R.id.add_gauge_name, "Hook");
        type(editor, R.id.add_gauge_min, "0");
        type(editor, R.id.add_gauge_max, "500");
        save(editor);
        assertEquals("#ab12*2", app.getGaugeBox().getAll().get(0).getExpression());
        // The gauge's source unit links to the transmitter's unit by name.
        assertEquals("kilograms", app.getGaugeBox().getAll().get(0).getSourceUnit().getTarget().getName());
    }

    @Test
    public void editsAStoredMetricInPlace() {
        // The last argument, 4, is expected to show as the upper threshold; the metric is stored
        // directly, without the editor's validation.
        Metric metric = new Metric("Depth", "time*2", null, null, "Actual Value", "000.0", "Zero tile only",
                R.color.colorPicker1, R.color.colorPicker2, R.color.colorPicker3, 1, 4);
        // A position other than 1 checks that editing keeps the position instead of assigning a
        // new one.
        metric.setDashboardPosition(3);
        metric.project.setTarget(project);
        app.getMetricBox().put(metric);
        expression("constant", "time");
        expression("operator", "*");
        expression("number", "2");
        // Stores the nodes as an earlier editor save would, so the editor finds an expression when
        // it loads.
        new ProjectContentStore(app).saveExpressions(metric, app.getExpressionNodes());

        AddMetricTileActivity editor = open(AddMetricTileActivity.class,
                withId(AddMetricTileActivity.class).putExtra("metric_id", metric.getId()));
        assertEquals("Depth", ((EditText) editor.findViewById(R.id.add_metric_name)).getText().toString());
        assertEquals("time*2", ((EditText) editor.findViewById(R.id.add_metric_expression_placeholder)).getText().toString());
        assertEquals("000.0", ((Spinner) editor.findViewById(R.id.add_metric_format)).getSelectedItem());
        assertEquals("Zero tile only", ((Spinner) editor.findViewById(R.id.add_metric_action)).getSelectedItem());
        assertEquals("4", ((EditText) editor.findViewById(R.id.add_metric_middle_to_high)).getText().toString());
        type(editor, R.id.add_metric_name, "Depth 2");
        // Saving an edited tile sends edit_mode true to the dashboard.
        assertTrue(save(editor).getBooleanExtra("edit_mode", false));

        // Still one metric: the edit replaced the stored metric instead of adding another.
        assertEquals(1, app.getMetricBox().count());
        Metric stored = app.getMetricBox().get(metric.getId());
        assertEquals("Depth 2", stored.getTitle());
        assertEquals(3, stored.getDashboardPosition());
        assertEquals("Zero tile only", stored.getAction());
        // Four nodes remain after the edit is saved.
        assertEquals(4, new ProjectContentStore(app).loadExpressions(stored).size());
    }

    @Test
    public void asksBeforeDiscardingChanges() {
        AddTankTileActivity editor = open(AddTankTileActivity.class, withId(AddTankTileActivity.class));
        // A typed name counts as an unsaved change, so back asks first.
        type(editor, R.id.add_tank_name, "Water");
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button keeps the editor open.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(editor.isFinishing());
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dismissal and the navigation it posts run before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent back = shadowOf(editor).getNextStartedActivity();
        // Discarding returns to the chooser for the same project, not to the dashboard.
        assertEquals(AddTileActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(project.getId(), back.getLongExtra("id", 0));
        // Nothing was stored.
        assertEquals(0, app.getTankBox().count());
    }
}
