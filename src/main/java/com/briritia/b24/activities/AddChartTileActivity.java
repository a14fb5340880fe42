/*
 * Screen for creating a chart tile in a project, or editing one when a chart id is passed, opened
 * with the project's id. onCreate wires the input fields, and in edit mode fills them from the
 * stored chart and its expressions. The chart's expression lives in a list of expression nodes
 * held by BriritiaApp, which ExpressionActivity edits and this screen reads back in
 * onActivityResult; colours come from SelectColorActivity the same way. Saving validates every
 * field, turns the chosen update option into seconds, stores the chart and its expressions,
 * touches the project and opens the dashboard. The changesSaved flag tracks edits so that leaving
 * by Up or Back can ask before discarding them.
 */
package com.briritia.b24.activities;

import androidx.core.content.res.ResourcesCompat;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.TransmitterUtils;
import com.briritia.b24.entities.Chart;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.entities.Unit;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.model.Tile;
import com.briritia.b24.repository.ProjectContentStore;
import com.briritia.b24.repository.TransmitterStore;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddChartTileActivity extends AppCompatActivity {

    private TextInputEditText nameInput;
    private Spinner displayUnitSpinner;
    private TextInputEditText expressionInput;
    private TextInputEditText expressionUnitInput;
    private TextInputEditText minInput;
    private TextInputEditText maxInput;
    private TextInputEditText historyInput;
    private Spinner updateSpinner;
    private Button colorButton;

    private Project project;
    private Chart chart;
    /**
     * Last units returned by unitLookup.listUnits for the expression unit text; rebuilt each time
     * that text changes.
     */
    private List<Unit> units;
    /**
     * Backing list of unitAdapter, so the spinner shows it after notifyDataSetChanged. Every
     * rebuild in this class puts "None" at index 0, so position 0 always means no display unit.
     */
    private List<String> unitNames;
    private ArrayAdapter<String> unitAdapter;
    /**
     * Display unit name as chosen in the spinner, or the typed text when no stored unit matches;
     * null until the first selection or text change.
     */
    private String selectedUnit;
    /**
     * Label of the chosen update option, such as "5 min"; parsed into seconds only when saving.
     */
    private String updateInterval;

    private boolean skipUnitSelectEvent; // Skips the first call to onItemSelected - oddly it's called automatically - not when the user selects anything.
    private boolean skipIntervalSelectEvent; // Skips the first call to onItemSelected - oddly it's called automatically - not when the user selects anything.
    private boolean suppressUnitUpdate; // Suppresses the expression unit watcher while the unit is set programmatically

    private TransmitterStore unitLookup;
    private ProjectContentStore chartRepository;
    /**
     * The expression nodes being edited; the same list is handed to the application with
     * setExpressionNodes, so ExpressionActivity and buildPathString work on it.
     */
    List<ExpressionNode> expressions;
    private List<ExpressionNode> acceptedExpressions; // Last accepted in ExpressionActivity, kept apart from the list it edits
    private Box<Project> projectBox;
    private List<Transmitter> transmitters;

    private boolean expressionLoaded; // For orientation change

    /**
     * A colour resource id, not a colour value; every use resolves it through
     * ResourcesCompat.getColor.
     */
    private int traceColor;

    /**
     * True when a nonzero chart_id extra was passed; decides whether save updates that chart or
     * creates a new one, and where Up and Back lead.
     */
    private boolean editMode;
    /**
     * Starts true, goes false on any user edit or OK result from a child screen, and goes true
     * again after loading a chart or saving.
     */
    private boolean changesSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_chart_tile);
        setTitle(getResources().getString(R.string.chart_tile));
        units = new ArrayList<>();
        unitNames = new ArrayList<>();
        unitNames.add("None");
        selectedUnit = null;
        // Filling fields in edit mode runs the text watchers, which clear this flag, so the edit
        // branch sets it back to true at its end.
        changesSaved = true;
        editMode = false;
        skipUnitSelectEvent = true;
        skipIntervalSelectEvent = true;
        suppressUnitUpdate = false;
        // Default colour for a new tile; saved state or the stored chart may replace it below.
        traceColor = R.color.colorPicker5;
        transmitters = new ArrayList<>();

        unitLookup = new TransmitterStore((BriritiaApp) getApplication());
        chartRepository = new ProjectContentStore((BriritiaApp) getApplication());

        expressionLoaded = false;

        // After recreation expressionLoaded is true, so the edit branch keeps the nodes already
        // held by the application instead of reloading them from the store and losing edits.
        if (savedInstanceState != null) {
            traceColor = savedInstanceState.getInt("traceColor");
            expressionLoaded = savedInstanceState.getBoolean("expressionLoaded");
        }

        // Get values passed from Activity
        long passedId = getIntent().getLongExtra("id", 0L);
        // The extra defaults to 0 when the caller gave no project id.
        if (passedId == 0)
            finish();

        projectBox = ((BriritiaApp)getApplication()).getProjectBox();

        project = projectBox.get(passedId);
        // Starts from the application's list, which after recreation still holds nodes edited
        // before it.
        expressions = ((BriritiaApp)getApplication()).getExpressionNodes();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // The spinner adapter for Units is used in multiple places
        displayUnitSpinner = findViewById(R.id.add_chart_display_unit);
        // The adapter wraps the unitNames list itself, so the expression unit watcher changes the
        // list in place rather than making a new adapter.
        unitAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, unitNames);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        displayUnitSpinner.setAdapter(unitAdapter);

        nameInput = findViewById(R.id.add_chart_name);
        nameInput.setError(null);
        expressionInput = findViewById(R.id.add_chart_expression_placeholder);
        expressionInput.setError(null);
        // Opens ExpressionActivity with request code 2; it edits the application's expression
        // nodes and the result is handled in onActivityResult.
        expressionInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expressionInput.setError(null);
                Intent expressionIntent = new Intent( AddChartTileActivity.this, ExpressionActivity.class);
                expressionIntent.putExtra("tile_name", nameInput.getText().toString());
                expressionIntent.putExtra("id", project.getId());
                startActivityForResult(expressionIntent, 2);
            }
        });
        expressionUnitInput = findViewById(R.id.add_chart_expression_unit);

        minInput = findViewById(R.id.add_chart_min);
        minInput.setError(null);
        maxInput = findViewById(R.id.add_chart_max);
        maxInput.setError(null);
        historyInput = findViewById(R.id.add_chart_history);
        historyInput.setError(null);
        updateSpinner = findViewById(R.id.add_chart_update);
        List<String> updateOptions = Arrays.asList(getResources().getStringArray(R.array.chart_update_array));
        // Holds the first option until the spinner's listener reports a selection.
        updateInterval = updateOptions.get(0); // Ensure the updateInterval is initialised correctly - code continues Spinner initialisation below
        ArrayAdapter<String> updateAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, updateOptions);
        updateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        updateSpinner.setAdapter(updateAdapter);
        colorButton = findViewById(R.id.add_chart_color);
        colorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), traceColor, null));

        // Listeners defined

        // Update the Display Units options list as the user changes the Expression Units
        expressionUnitInput.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                changesSaved = false;
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count){
                // Set by onActivityResult when it fills this field and rebuilds the unit list
                // itself.
                if (suppressUnitUpdate) // Do nothing if under control of something else
                    return;

                // The list is rebuilt from scratch on each keystroke. If listUnits returns kg and
                // km for "k", the spinner shows None, kg, km with None selected; typing "kg" then
                // selects index 1; typing a name with no match, such as "xyz", gives None, xyz
                // with xyz selected; clearing the field leaves only None.
                String newString = s.toString();
                int desiredIndex = 0;
                unitNames.clear();
                if (!newString.equals("")) {
                    // Update the units spinner with a list of units that match what the user has typed in
                    // so far.
                    units = unitLookup.listUnits(newString);
                    unitNames.add("None");
                    if (units.size() == 0) {
                        // Add what the user has typed
                        unitNames.add(newString);
                        desiredIndex = 1;
                    }
                    else {
                        // List the units and select what the user has typed in (if available)
                        for (int i = 0; i < units.size(); i++) {
                            Unit unit = units.get(i);
                            unitNames.add(unit.getName());
                            if (unit.getName().equals(newString))
                                desiredIndex = i + 1;
                        }
                    }
                } else {
                    units.clear();
                    unitNames.add("None");
                }
                unitAdapter.notifyDataSetChanged();
                displayUnitSpinner.setSelection(desiredIndex);
                // selectedUnit is set directly here, so it follows the typed text even before the
                // spinner listener is attached.
                selectedUnit = unitNames.get(desiredIndex);
            }
        });

        // Handles the case when a Chart tile is passed for editing
        long currentId = getIntent().getLongExtra("chart_id", 0L);
        // A nonzero chart_id means edit mode; otherwise a new chart is built on save.
        if (currentId != 0L) {
            editMode = true;
            chart = chartRepository.getChart(currentId);

            // The chart no longer exists, so go to the dashboard.
            if(chart == null) {
                Intent dashboardIntent = new Intent( AddChartTileActivity.this, DashboardActivity.class);
                dashboardIntent.putExtra("id", project.getId());
                startActivity(dashboardIntent);
                finish();
                return;
            }

            // Updating an existing item, so populate the fields.
            // If this is the first time through and the Activity is being re-created after orientation change
            // then don't load from database
            if (!expressionLoaded) {
                // First load only: take the stored expressions for this chart.
                expressions = chartRepository.loadExpressions(chart);
                if (expressions == null) {
                    // Add an empty element - Set tiles called below
                    expressions = new ArrayList<ExpressionNode>();
                    // A list with one empty node stands for an expression that has not been
                    // entered yet.
                    expressions.add(new ExpressionNode(((BriritiaApp)getApplication()).getExpressionElementBox()));
                }

                expressionLoaded = true;
                ((BriritiaApp) getApplication()).setExpressionNodes(expressions);
            }

            nameInput.setText(chart.getTitle());
            expressionInput.setText(TransmitterUtils.formatSelection(expressions, (BriritiaApp)getApplication(), project));
            // Show an error is any of the Transmitters selected in the expression do not exist any longer
            transmitters = TransmitterUtils.getTransmitters((BriritiaApp)getApplication());
            for (Transmitter transmitter : transmitters) {
                if (transmitter == null) {
                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                    break;
                }
            }

            // Setting the expression unit text runs the watcher, which rebuilds unitNames from
            // that unit, so the loop below can find the stored display unit among those names. If
            // the display unit is not in the list, the watcher's selection stays.
            if (chart.getSourceUnit().getTarget() !=  null) {
                expressionUnitInput.setText(chart.getSourceUnit().getTarget().getName());
                if (chart.getDisplayUnit().getTarget() != null) {
                    if (!chart.getSourceUnit().getTarget().getName().equals(chart.getDisplayUnit().getTarget().getName())) {
                        // Source and Display units are different
                        for (int i = 0; i < unitNames.size(); i++) {
                            if (unitNames.get(i).equals(chart.getDisplayUnit().getTarget().getName())) {
                                displayUnitSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                }
                else {
                    // A stored source unit without a display unit shows None at position 0.
                    displayUnitSpinner.setSelection(0);
                }
            }
            else {
                // There is no unit specified for the transmitter expression units
                // This will be the case for mathematical expressions
                if (chart.getUnknownDisplayUnitName() != null)
                    expressionUnitInput.setText(chart.getUnknownDisplayUnitName());
            }

            // The smallest positive double and the largest double are what save stores when both
            // fields are left empty, so this pair is shown as empty fields.
            if ((chart.getYAxisMin() == Double.MIN_VALUE) && (chart.getYAxisMax() == Double.MAX_VALUE)) {
                // AutoRange the display
                minInput.setText("");
                maxInput.setText("");
            }
            else {
                minInput.setText(TransmitterUtils.formatDecimal(chart.getYAxisMin(), 6));
                maxInput.setText(TransmitterUtils.formatDecimal(chart.getYAxisMax(), 6));
            }
            // A fixed locale keeps the digits plain.
            historyInput.setText(String.format(Locale.UK, "%d", chart.getNumberOfPoints()));
            String updateString = "";
            // Values under 60 are shown in seconds and larger ones in minutes to match the option
            // labels: 30 gives "30 sec" and 300 gives "5 min". The replace removes a ".0" that a
            // decimal value prints, so "5.0 min" becomes "5 min".
            if (chart.getUpdate() < 60)
                updateString = chart.getUpdate() + " sec";
            else
                updateString = (chart.getUpdate() / 60) + " min";
            updateString = updateString.replace(".0", "");
            for (int i = 0 ; i < updateOptions.size(); i++ ) {
                if (updateOptions.get(i).equalsIgnoreCase(updateString)) {
                    updateSpinner.setSelection(i);
                    break;
                }
            }
            // The chart's colour is used unless saved state holds one picked before recreation.
            traceColor = chart.getTraceColour();
            if (savedInstanceState != null)
                traceColor = savedInstanceState.getInt("traceColor");
            colorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), traceColor, null));
            // Filling the expression unit above ran its watcher, which is no change by the user.
            changesSaved = true;
        }

        // Listeners defined (must be after expressionUnitInput is populated above because
        // unwanted updates to the spinner are avoided by turning this listener on last
        displayUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedUnit = unitNames.get(position);
                if (skipUnitSelectEvent) {
                    skipUnitSelectEvent = false;
                }
                else
                    changesSaved = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Any change to the name marks the screen as unsaved; the error is cleared as soon as
        // editing starts.
        nameInput.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                changesSaved = false;
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                nameInput.setError(null);
            }
            public void onTextChanged(CharSequence s, int start, int before, int count){ }
        });

        // Like the unit spinner, the first automatic callback only records the option and does not
        // count as a change.
        updateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateInterval = (String) adapterView.getItemAtPosition(i);
                if (skipIntervalSelectEvent) {
                    skipIntervalSelectEvent = false;
                }
                else
                    changesSaved = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The min, max and history watchers each clear their own field's error when editing starts
        // and mark the screen unsaved after the change.
        minInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                minInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changesSaved = false;
            }
        });

        maxInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                maxInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changesSaved = false;
            }
        });

        historyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                historyInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changesSaved = false;
            }
        });

        // Request code 1 marks the result as a colour in onActivityResult.
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent colorIntent = new Intent( AddChartTileActivity.this, SelectColorActivity.class);
                startActivityForResult(colorIntent, 1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Add menu items to the action bar
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checks do not stop at the first failure, so every bad field shows its error at once.
        boolean valid = true;
        String expressionString;
        // These stay in place for empty fields; the pair is read back as auto range when the chart
        // is loaded.
        double minValue = Double.MIN_VALUE;
        double maxValue = Double.MAX_VALUE;
        int historyValue;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Check for unsaved changes, if there are some then query with user before discarding
                if (!changesSaved) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setIcon(android.R.drawable.ic_dialog_alert);
                    alert.setTitle(getString(R.string.discard_changes_title));
                    alert.setMessage(getString(R.string.discard_changes_message));
                    alert.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            returnToParentScreen();
                        }
                    });
                    alert.setNegativeButton(R.string.stay, null);
                    alert.show();
                }
                else
                    returnToParentScreen();
                return true;

            case R.id.action_save:
                // Trims the name and collapses runs of spaces, so "  My   chart " becomes "My
                // chart".
                String nameString = nameInput.getText().toString().trim().replaceAll(" +", " ");
                if (nameString.equals("")) {
                    nameInput.setError(getString(R.string.error_no_tile_name));
                    valid = false;
                }

                // Built from the application's expression nodes: null means the expression cannot
                // be built, an empty string means nothing was chosen.
                expressionString = TransmitterUtils.buildPathString((BriritiaApp) getApplication());
                if (expressionString == null) {
                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                    valid = false;
                }
                else if (expressionString.equals("")) {
                    expressionInput.setError(getString(R.string.error_no_tile_expression));
                    valid = false;
                }

                String minString = minInput.getText().toString();
                // A lone sign or decimal point is not a number. NaN fails the comparison below, so
                // no other error replaces the field's own.
                if (!minString.equals(""))
                    try {
                        minValue = Double.parseDouble(minString);
                    } catch (NumberFormatException e) {
                        minValue = Double.NaN;
                        minInput.setError(getString(R.string.validation_invalid_number));
                        valid = false;
                    }
                String maxString = maxInput.getText().toString();
                if (!maxString.equals(""))
                    try {
                        maxValue = Double.parseDouble(maxString);
                    } catch (NumberFormatException e) {
                        maxValue = Double.NaN;
                        maxInput.setError(getString(R.string.validation_invalid_number));
                        valid = false;
                    }

                // With one field empty its default is compared, so a typed min is checked against
                // the largest double. For example min 5 and max 2 flag the max field.
                if (minValue > maxValue) {
                    maxInput.setError(getString(R.string.error_incompatible_minmax));
                    valid = false;
                }

                String historyString = historyInput.getText().toString();
                if (historyString.equals("")) {
                    historyInput.setError(getString(R.string.error_mandatory_value));
                    // Only keeps historyValue assigned; valid is already false, so it is never
                    // stored.
                    historyValue = 10;
                    valid = false;
                }
                else {
                    try {
                        historyValue = Integer.parseInt(historyString);
                    } catch (NumberFormatException e) {
                        historyValue = Integer.MAX_VALUE; // Too many digits for an int: out of range below
                    }
                    // Accepted history is 10 to 10000 points inclusive.
                    if ((historyValue < 10) || (historyValue > 10000)) {
                        historyInput.setError(getString(R.string.error_history));
                        valid = false;
                    }
                }

                // Returning true consumes the menu event and leaves the screen open with its
                // errors shown.
                if (!valid)
                    return true;

                // The chosen option is read as "<number> <sec|min>". Values of 1 or more go to
                // updateValue in seconds, and values below 1 go to secondaryUpdate with updateValue
                // left at 0. For example "5 min" gives updateValue 300, and "0.5 sec" gives
                // secondaryUpdate 0.5. Values of 1 or more must be whole numbers because they go
                // through Integer.parseInt.
                double secondaryUpdate = 0.0;
                int updateValue = 0;
                String[] unitParts = updateInterval.split(" ");
                if (Double.parseDouble(unitParts[0]) >= 1)
                    updateValue = Integer.parseInt(unitParts[0]);
                else
                    secondaryUpdate = Double.parseDouble(unitParts[0]);
                // The minute factor applies to updateValue only; secondaryUpdate keeps the parsed
                // fraction.
                if (unitParts[1].equalsIgnoreCase("min"))
                    updateValue = updateValue * 60;

                expressionString = TransmitterUtils.buildPathString((BriritiaApp) getApplication());

                if (editMode) {
                    // We are editing an existing tile, just update the values and then save the chart
                    chart.setTitle(nameString);
                    chart.setExpression(expressionString);
                    // findUnit looks up the typed expression unit and the selected display unit by
                    // name.
                    chart.setSourceUnit(unitLookup.findUnit(expressionUnitInput.getText().toString()));
                    chart.setDisplayUnit(unitLookup.findUnit(selectedUnit));
                    chart.setTraceColour(traceColor);
                    chart.setYAxisMin(minValue);
                    chart.setYAxisMax(maxValue);
                    chart.setNumberOfPoints(historyValue);
                    chart.setUpdate(updateValue);
                    chart.setUpdate2(secondaryUpdate);
                }
                else {
                    // Set up a new chart
                    chart = new Chart(nameString, expressionString,
                            unitLookup.findUnit(expressionUnitInput.getText().toString()),
                            unitLookup.findUnit(selectedUnit),
                            minValue, maxValue, updateValue, secondaryUpdate,
                            historyValue, traceColor);
                    // A new tile goes after every existing tile: positions 1, 2 and 4 give 5, and
                    // a project with no tiles keeps maxPosition at the lowest int, which is raised
                    // to 0 and gives position 1.
                    List<Tile> currentTiles = chartRepository.loadProjectItems(project);
                    // Work out the highest position index in the Project
                    int maxPosition = Integer.MIN_VALUE;
                    for (Tile tile : currentTiles) {
                        if (tile.getDashboardPosition() > maxPosition) {
                            maxPosition = tile.getDashboardPosition();
                        }
                    }
                    if (maxPosition < 0)
                        maxPosition = 0;
                    chart.setDashboardPosition(maxPosition + 1);
                    chart.project.setTarget(project);
                }

                // A display unit with no stored record keeps its typed name, unless it is "None".
                // Reloading this chart shows that name in the expression unit field when there is
                // no source unit.
                if ((chart.getDisplayUnit().getTarget() == null) && !selectedUnit.equalsIgnoreCase("None"))
                    chart.setUnknownDisplayUnitName(selectedUnit);
                else
                    chart.setUnknownDisplayUnitName(null);

                ((BriritiaApp)getApplication()).getChartBox().put(chart);
                chartRepository.saveExpressions(chart, expressions);

                // 'Touch' the project to record the latest edit
                project.setLatestEdit(new Date());
                projectBox.put(project);

                changesSaved = true;

                // We are finished so return to the Dashboard Activity
                Intent intent = new Intent( AddChartTileActivity.this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                // Tells the dashboard whether a tile was edited or added.
                intent.putExtra("edit_mode", editMode);
                startActivity(intent);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Starts the parent screen and finishes this one: the dashboard after an edit, the tile type
     * chooser for a new tile. Unsaved changes are dropped, because nothing is written here.
     */
    private void returnToParentScreen() {
        Intent showTileIntent;
        // Go back to the 'parent'
        if (editMode)
            showTileIntent = new Intent( AddChartTileActivity.this, DashboardActivity.class);
        else
            showTileIntent = new Intent( AddChartTileActivity.this, AddTileActivity.class);
        showTileIntent.putExtra("id", project.getId());
        showTileIntent.putExtra("edit_mode", editMode);
        startActivity(showTileIntent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any accepted result counts as a change, even if the user picked the same colour or
        // expression.
        if(resultCode == RESULT_OK) {
            changesSaved = false;

            if (requestCode == 1) {
                // A missing extra leaves -1, which is passed to getColor as a resource id.
                traceColor = data.getIntExtra("selected_color", -1);
                colorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), traceColor, null));
            }
            else if (requestCode == 2) {
                // OK returned from ExpressionActivity
                // Set the text to indicate the number of transmitters selected
                expressions = ((BriritiaApp)getApplication()).getExpressionNodes();
                // ExpressionActivity changes the shared list in place, so this copy keeps the
                // accepted state for restoring after a later cancel.
                acceptedExpressions = TransmitterUtils.copyExpressionNodes(expressions, (BriritiaApp) getApplication());
                expressionInput.setText(TransmitterUtils.formatSelection(expressions, (BriritiaApp) getApplication(), project));
                expressionInput.setError(null);

                // Check if the Transmitter units are uniform - if so then default the Chart input and output units to that
                // A transmitter that no longer exists (null) or has no unit leaves the unit as it is.
                transmitters = TransmitterUtils.getTransmitters((BriritiaApp)getApplication());
                // The expression unit is filled only when every transmitter exists and each has
                // the same unit as the first, for example all in "V".
                if (transmitters.size() > 0 && !transmitters.contains(null) && transmitters.get(0).getUnit() != null) {
                    String transmitterUnit = transmitters.get(0).getUnit();
                    boolean nonUniformUnits = false;
                    for (Transmitter transmitter : transmitters) {
                        if (!transmitterUnit.equals(transmitter.getUnit())) {
                            nonUniformUnits = true;
                            break;
                        }
                    }
                    if (!nonUniformUnits) {
                        // With a display unit already chosen, the watcher would reset the spinner
                        // to match the new text, so it is suppressed and the list is rebuilt
                        // below. With selectedUnit still null, the watcher runs as usual.
                        if (selectedUnit != null)
                            suppressUnitUpdate = true;
                        expressionUnitInput.setText(transmitterUnit);
                        // With a unit already selected the text watcher was suppressed, so rebuild the
                        // display units list here with the current selection at the top
                        if (suppressUnitUpdate) {
                            suppressUnitUpdate = false;
                            // Keeps the user's choice at position 1. For example selected "mV"
                            // with transmitters in "V" gives None, mV, then each unit from
                            // listUnits except mV, with mV selected.
                            units = unitLookup.listUnits(transmitterUnit);
                            unitNames.clear();
                            unitNames.add("None");
                            // Need to move the current item to the top of the list
                            if (!selectedUnit.equals("None")) {
                                unitNames.add(selectedUnit);
                            }
                            // Fill the list below and check for duplications with the current item
                            for (Unit unit : units) {
                                if (!unit.getName().equals(selectedUnit))
                                    unitNames.add(unit.getName());
                            }
                            unitAdapter.notifyDataSetChanged();
                            if (selectedUnit.equals("None"))
                                displayUnitSpinner.setSelection(0);
                            else
                                displayUnitSpinner.setSelection(1);
                        }
                    }
                }
            }
        }
        else if (requestCode == 2) {
            // ExpressionActivity was cancelled - restore the expressions
             // to a copy of those last accepted here, which the next edit leaves alone
             if (acceptedExpressions != null)
                 expressions = TransmitterUtils.copyExpressionNodes(acceptedExpressions, (BriritiaApp) getApplication());
             else if (editMode) {
                 // In edit mode with nothing accepted yet, the stored expressions are reloaded,
                 // because the cancelled screen may have changed the shared list. Whichever list
                 // is chosen here is handed back to the application.
                 expressions = chartRepository.loadExpressions(chart);
                 if (expressions == null) {
                     // Add an empty element - Set tiles called below
                     expressions = new ArrayList<ExpressionNode>();
                     expressions.add(new ExpressionNode(((BriritiaApp)getApplication()).getExpressionElementBox()));
                 }
             }
             else {
                 // A new tile with nothing accepted yet goes back to a single empty node.
                 expressions = new ArrayList<ExpressionNode>();
                 expressions.add(new ExpressionNode(((BriritiaApp)getApplication()).getExpressionElementBox()));
             }
             ((BriritiaApp)getApplication()).setExpressionNodes(expressions);
        }
    }

    @Override
    public void onSaveInstanceState( Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The expressions themselves are kept by the application, so only the flag saying they
        // were loaded is stored, plus the colour resource id.
        savedInstanceState.putBoolean("expressionLoaded", expressionLoaded);
        savedInstanceState.putInt("traceColor", traceColor);
    }

    @Override
    public void onBackPressed() {
        // Same discard check as the Up button: Discard leaves through returnToParentScreen, and
        // Stay has no listener, so it only closes the dialog.
        if (!changesSaved) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setIcon(android.R.drawable.ic_dialog_alert);
            alert.setTitle(getString(R.string.discard_changes_title));
            alert.setMessage(getString(R.string.discard_changes_message));
            alert.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnToParentScreen();
                }
            });
            alert.setNegativeButton(getString(R.string.stay), null);
            alert.show();
        }
        else
            returnToParentScreen();
    }

}
