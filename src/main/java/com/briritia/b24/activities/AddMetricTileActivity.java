/*
 * Android screen for creating or editing one metric tile: it collects a name, an expression, a
 * source and display unit, output, format and action choices, two thresholds and three indicator
 * colours, checks them and writes a Metric and its expression nodes through ObjectBox. The
 * expression is edited in ExpressionActivity on a node list held by the application object, and
 * comes back through onActivityResult with request code 3; codes 0 to 2 return colours from
 * SelectColorActivity. Field listeners clear the saved flag, and the back key and the up button
 * read it to offer a discard dialog before navigateBack. A valid save stamps the project and opens
 * the dashboard.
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
import com.briritia.b24.entities.Metric;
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

/**
 * Screen for creating a metric tile, or editing one when a nonzero "metric_id" extra is passed.
 * The expression under edit is held in the application object (getExpressionNodes/setExpressionNodes) so that
 * ExpressionActivity can work on the same list.
 */
public class AddMetricTileActivity extends AppCompatActivity {

    /**
     * Loaded from the "id" intent extra; its id is passed on to every screen this one opens or
     * returns to.
     */
    private Project project;
    private Box<Project> projectBox;
    private Metric metric;
    /**
     * Despite its name, used here only to list units matching typed text and to find a unit by
     * name.
     */
    private TransmitterStore unitStore;
    private ProjectContentStore metricStore;

    private TextInputEditText nameInput;
    private TextInputEditText expressionInput;
    private TextInputEditText unitInput;
    private TextInputEditText lowToMiddleInput;
    private TextInputEditText middleToHighInput;
    private Spinner unitSpinner;
    private Spinner outputSpinner;
    private Spinner formatSpinner;
    private Spinner actionSpinner;
    private Button lowColorButton;
    private Button middleColorButton;
    private Button highColorButton;
    private List<Unit> matchingUnits;
    /**
     * Backs unitAdapter directly, so refilling it and calling notifyDataSetChanged changes the
     * spinner entries. Every refill in this class puts "None" at index 0.
     */
    private List<String> unitNames;
    private ArrayAdapter<String> unitAdapter;
    /**
     * Null until the unit watcher runs or the unit spinner first reports a selection; afterwards a
     * name from unitNames, possibly "None".
     */
    private String selectedUnit;
    private String selectedOutput;
    private String selectedFormat;
    private String selectedAction;
    /**
     * These hold colour resource ids, not ARGB values, since each is passed to
     * ResourcesCompat.getColor as a resource id.
     */
    private int lowColor;
    private int middleColor;
    private int highColor;

    /**
     * True while the form matches what was loaded or saved; false after any user change, which
     * makes back and up ask before discarding.
     */
    private boolean saved;
    private boolean editMode;
    /**
     * Set only around the programmatic unit text change in onActivityResult, so the unit watcher
     * does not rebuild the display unit list there.
     */
    private boolean suppressUnitUpdate;
    /**
     * A spinner reports its initial selection once after its adapter is attached; each flag lets
     * that first report through without marking the form unsaved.
     */
    private boolean skipFirstUnitSelect;
    private boolean skipFirstOutputSelect;
    private boolean skipFirstFormatSelect;
    private boolean skipFirstActionSelect;

    /**
     * Resolved from the current expression by TransmitterUtils; a null entry stands for a
     * transmitter in the expression that cannot be resolved.
     */
    private List<Transmitter> transmitters;

    private List<ExpressionNode> expressionItems;
    private List<ExpressionNode> acceptedItems; // Last accepted in ExpressionActivity, kept apart from the list it edits
    /**
     * Survives recreation through the bundle so an edited tile's expression is read from the store
     * only once per screen session.
     */
    private boolean expressionLoaded;

    /**
     * Order in this method matters: the unit watcher is attached before edit-mode filling so that
     * setting the source unit rebuilds the display unit list, while the name, threshold and
     * spinner listeners are attached after it so prefilled values do not mark the form unsaved.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_metric_tile);

        setTitle(getResources().getString(R.string.metric_tile));

        matchingUnits = new ArrayList<>();
        unitNames = new ArrayList<>();
        unitNames.add("None");
        selectedUnit = null;

        saved = true;
        editMode = false;

        // Defaults for a new tile; edit mode swaps in the metric's colours further down.
        lowColor = R.color.colorPicker5;
        middleColor = R.color.colorPicker8;
        highColor = R.color.colorPicker7;

        skipFirstUnitSelect = true;
        skipFirstOutputSelect = true;
        skipFirstFormatSelect = true;
        skipFirstActionSelect = true;
        suppressUnitUpdate = false;

        transmitters = new ArrayList<>();
        unitStore = new TransmitterStore((BriritiaApp) getApplication());
        metricStore = new ProjectContentStore((BriritiaApp) getApplication());

        expressionLoaded = false;

        if (savedInstanceState != null) {
            // Restores colours picked before recreation; edit mode repeats this later because it
            // first overwrites them with the stored metric's values.
            lowColor = savedInstanceState.getInt("lowColor");
            middleColor = savedInstanceState.getInt("middleColor");
            highColor = savedInstanceState.getInt("highColor");
            expressionLoaded = savedInstanceState.getBoolean("expressionLoaded");
        }

        final long id  = getIntent().getLongExtra("id", 0);
        if(id == 0){
            finish();
        }
        projectBox = ((BriritiaApp) getApplication()).getProjectBox();
        project = projectBox.get(id);

        // For a new tile, or after recreation, this is the same list ExpressionActivity edits;
        // edit mode may replace it below.
        expressionItems = ((BriritiaApp) getApplication()).getExpressionNodes();

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        lowToMiddleInput = findViewById(R.id.add_metric_low_to_middle);
        lowToMiddleInput.setError(null);
        middleToHighInput = findViewById(R.id.add_metric_middle_to_high);
        middleToHighInput.setError(null);

        lowColorButton = findViewById(R.id.add_metric_low_color);
        lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
        middleColorButton = findViewById(R.id.add_metric_middle_color);
        middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
        highColorButton = findViewById(R.id.add_metric_high_color);
        highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));

        unitSpinner = findViewById(R.id.add_metric_display_unit);
        // The adapter wraps unitNames itself rather than a copy, which is what lets the watcher
        // below change the spinner's entries in place.
        unitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        nameInput = findViewById(R.id.add_metric_name);
        nameInput.setError(null);

        expressionInput = findViewById(R.id.add_metric_expression_placeholder);
        expressionInput.setError(null);
        expressionInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expressionInput.setError(null);
                Intent intent = new Intent(AddMetricTileActivity.this, ExpressionActivity.class);
                intent.putExtra("tile_name", nameInput.getText().toString());
                intent.putExtra("id", project.getId());
                // Request code 3 is how onActivityResult tells an expression result from a colour
                // result.
                startActivityForResult(intent, 3);
            }
        });
        unitInput = findViewById(R.id.add_metric_expression_unit);

        outputSpinner = findViewById(R.id.add_metric_output);
        List<String> outputStrings = Arrays.asList(getResources().getStringArray(R.array.metric_output_array));
        // The first entry of each array is the value saved if its spinner never reports a
        // selection.
        selectedOutput = outputStrings.get(0);
        ArrayAdapter<String> outputAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, outputStrings);
        outputAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        outputSpinner.setAdapter(outputAdapter);

        formatSpinner = findViewById(R.id.add_metric_format);
        List<String> formatStrings = Arrays.asList(getResources().getStringArray(R.array.metric_format_array));
        selectedFormat = formatStrings.get(0);
        ArrayAdapter<String> formatAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, formatStrings);
        formatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(formatAdapter);

        actionSpinner = findViewById(R.id.add_metric_action);
        final List<String> actionStrings = Arrays.asList(getResources().getStringArray(R.array.metric_action_array));
        selectedAction = actionStrings.get(0);
        ArrayAdapter<String> actionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, actionStrings);
        actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        actionSpinner.setAdapter(actionAdapter);

        unitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When suppressed, only the list rebuild is skipped; afterTextChanged below still
                // runs.
                if(suppressUnitUpdate){return;}

                int selectedIndex = 0;
                String unit = s.toString();
                unitNames.clear();

                // Example: typing "kg" with no stored match gives ["None", "kg"] and selects index
                // 1; if listUnits returns "g" and "kg", the list is ["None", "g", "kg"] and the
                // exact match selects index 2; with no exact match "None" stays selected; empty
                // text leaves only "None".
                if(!unit.equals("")) {
                    matchingUnits = unitStore.listUnits(unit);
                    unitNames.add("None");
                    if (matchingUnits.size() == 0) {
                        unitNames.add(unit);
                        selectedIndex = 1;
                    } else {
                        for (int i = 0; i < matchingUnits.size(); i++) {
                            Unit currentUnit = matchingUnits.get(i);
                            unitNames.add(currentUnit.getName());
                            if (currentUnit.getName().equals(unit)) {
                                selectedIndex = i + 1;
                            }
                        }
                    }
                } else {
                    matchingUnits.clear();
                    unitNames.add("None");
                }

                unitAdapter.notifyDataSetChanged();
                unitSpinner.setSelection(selectedIndex);
                // selectedUnit is set here as well as in the spinner listener, because
                // setSelection to the position already shown produces no selection callback.
                selectedUnit = unitNames.get(selectedIndex);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Also fires for programmatic text changes, including the suppressed one in
                // onActivityResult.
                saved = false;
            }
        });

        long metricId = getIntent().getLongExtra("metric_id", 0);
        if(metricId != 0) {
            editMode = true;
            metric = metricStore.getMetric(metricId);
            if(metric == null){
                // A metric id that no longer resolves sends the user back to the project's
                // dashboard instead of showing an empty form.
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);
                finish();
                return;
            }

            // After recreation expressionLoaded comes back true, so the application-wide list,
            // possibly mid-edit in ExpressionActivity, is kept rather than overwritten from the
            // store.
            if(!expressionLoaded) {
                expressionItems = metricStore.loadExpressions(metric);
                //If single list of expression items is null, set it to single empty element.
                if(expressionItems == null){
                    expressionItems = new ArrayList<>();
                    expressionItems.add(new ExpressionNode(((BriritiaApp) getApplication()).getExpressionElementBox()));
                }
                expressionLoaded = true;
                ((BriritiaApp) getApplication()).setExpressionNodes(expressionItems);
            }

            nameInput.setText(metric.getTitle());
            expressionInput.setText(TransmitterUtils.formatSelection(expressionItems, (BriritiaApp) getApplication(), project));
            //Check if we can parse the expression and notify the user.
            transmitters = TransmitterUtils.getTransmitters((BriritiaApp) getApplication());
            // A single unresolvable transmitter is enough to flag the expression; the user can
            // still open and fix it.
            for(Transmitter transmitter : transmitters){
                if(transmitter == null){
                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                    break;
                }
            }

            if(metric.getSourceUnit().getTarget() != null) {
                // This setText runs the unit watcher, which rebuilds unitNames and selects the
                // exact match of the source unit name.
                unitInput.setText(metric.getSourceUnit().getTarget().getName());
                if(metric.getDisplayUnit().getTarget() != null){
                    for(int i = 0; i < unitNames.size(); i++){
                        // The name test does not depend on i; when source and display units share
                        // a name, nothing here runs and the watcher's pick of that same name
                        // stands.
                        if(!metric.getSourceUnit().getTarget().getName().equals(metric.getDisplayUnit().getTarget().getName())) {
                            if(unitNames.get(i).equals(metric.getDisplayUnit().getTarget().getName())){
                                unitSpinner.setSelection(i);
                                break;
                            }
                        }
                    }
                } else {
                    unitSpinner.setSelection(0);
                }
            } else {
                // A display unit name that matched no stored unit was kept on the metric; putting
                // it into the unit input makes the watcher add it as entry 1 and select it.
                if(metric.getUnknownDisplayUnitName() != null) {
                    unitInput.setText(metric.getUnknownDisplayUnitName());
                }
            }

            // Double.MAX_VALUE marks an unset threshold, the same value the save path stores for
            // an empty field, so unset thresholds leave their inputs empty.
            if(metric.getLowToMiddleThreshold() < Double.MAX_VALUE) {
                lowToMiddleInput.setText(TransmitterUtils.formatDecimal(metric.getLowToMiddleThreshold(), 6));
            }

            if(metric.getMiddleToHighThreshold() < Double.MAX_VALUE) {
                middleToHighInput.setText(TransmitterUtils.formatDecimal(metric.getMiddleToHighThreshold(), 6));
            }

            // Matching ignores case; with no match the spinner stays at index 0, which is also the
            // default held in selectedOutput.
            for(int i = 0; i < outputStrings.size(); i++){
                if(outputStrings.get(i).equalsIgnoreCase(metric.getMetric())) {
                    outputSpinner.setSelection(i);
                    break;
                }
            }

            for(int i = 0; i < formatStrings.size(); i++){
                if(formatStrings.get(i).equalsIgnoreCase(metric.getFormat())) {
                    formatSpinner.setSelection(i);
                    break;
                }
            }

            for(int i = 0; i < actionStrings.size(); i++){
                if(actionStrings.get(i).equalsIgnoreCase(metric.getAction())) {
                    actionSpinner.setSelection(i);
                    break;
                }
            }

            lowColor = metric.getLowIndicatorColour();
            middleColor = metric.getMiddleIndicatorColour();
            highColor = metric.getHighIndicatorColour();

            // A stored colour of 0 means none was set; these defaults differ from the new-tile
            // defaults set earlier.
            if(lowColor == 0){
                lowColor = R.color.colorPicker9;
            }
            if(middleColor == 0){
                middleColor = R.color.colorPicker14;
            }
            if(highColor == 0) {
                highColor = R.color.colorPicker7;
            }

            // Colours picked before recreation win over the stored metric's colours.
            if(savedInstanceState != null) {
                lowColor = savedInstanceState.getInt("lowColor");
                middleColor = savedInstanceState.getInt("middleColor");
                highColor = savedInstanceState.getInt("highColor");
            }

            lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
            middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
            highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));
            // Filling the source unit above ran its watcher, which is no change by the user.
            saved = true;
        }

        // Attached after edit-mode filling, so the selection set there arrives as this listener's
        // first report and is skipped by the flag.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                selectedUnit = unitNames.get(position);
                // Example: opening the screen gives one report that only clears the flag; the
                // user's next pick sets saved to false.
                if(skipFirstUnitSelect)
                    skipFirstUnitSelect = false;
                else
                    saved = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Clearing the error before each edit removes a save-time error as soon as the
                // user starts correcting the name.
                nameInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
            }
        });

        outputSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                selectedOutput = (String) adapter.getItemAtPosition(position);
                if(skipFirstOutputSelect)
                    skipFirstOutputSelect = false;
                else
                    saved = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                selectedFormat = (String) adapter.getItemAtPosition(position);
                if(skipFirstFormatSelect)
                    skipFirstFormatSelect = false;
                else
                    saved = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                selectedAction = (String) adapter.getItemAtPosition(position);
                if(skipFirstActionSelect)
                    skipFirstActionSelect = false;
                else
                    saved = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        lowToMiddleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The threshold errors set on save clear the same way once the user types in the
                // field.
                lowToMiddleInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
            }
        });

        middleToHighInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                middleToHighInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
            }
        });

        lowColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMetricTileActivity.this, SelectColorActivity.class);
                // Request codes 0, 1 and 2 tell onActivityResult which of the low, middle or high
                // colours the pick belongs to.
                startActivityForResult(intent, 0);
            }
        });

        middleColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMetricTileActivity.this, SelectColorActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        highColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddMetricTileActivity.this, SelectColorActivity.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Only colours and the loaded flag go in the bundle; the expression list itself lives in the
     * application object across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("expressionLoaded", expressionLoaded);
        savedInstanceState.putInt("lowColor", lowColor);
        savedInstanceState.putInt("middleColor", middleColor);
        savedInstanceState.putInt("highColor", highColor);
    }

    /**
     * Handles returns from both the colour picker and the expression editor, told apart by request
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        if(resultCode == RESULT_OK){
            // Any accepted result counts as a change, even a colour equal to the current one.
            saved = false;
            if(requestCode == 0){
                // The extra is used as a colour resource id, matching how the fields are filled in
                // onCreate.
                lowColor = data.getIntExtra("selected_color", 0xFFFFFFFF);
                lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
            } else if(requestCode == 1){
                middleColor = data.getIntExtra("selected_color", 0xFFFFFFFF);
                middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
            } else if(requestCode == 2){
                highColor = data.getIntExtra("selected_color", 0xFFFFFFFF);
                highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));
            }

            if(requestCode == 3){
                expressionItems = ((BriritiaApp) getApplication()).getExpressionNodes();
                // A separate copy is kept because the application-wide list goes on being edited
                // by the next ExpressionActivity run, and a later cancel restores from this copy.
                acceptedItems = TransmitterUtils.copyExpressionNodes(expressionItems, (BriritiaApp) getApplication());
                expressionInput.setText(TransmitterUtils.formatSelection(expressionItems, (BriritiaApp) getApplication(), project));
                expressionInput.setError(null);

                //Copy the unit input and display type of the first transmitter if all unit inputs are the same.
                //A transmitter that no longer exists (null) or has no unit leaves the unit as it is.
                transmitters = TransmitterUtils.getTransmitters((BriritiaApp) getApplication());
                // Example: transmitters with units "V" and "V" copy "V" into the unit input; "V"
                // and "A", a null transmitter, or a first transmitter without a unit leave the
                // input unchanged.
                if(transmitters.size() > 0 && !transmitters.contains(null) && transmitters.get(0).getUnit() != null){
                    String firstUnit = transmitters.get(0).getUnit();
                    boolean mismatch = false;
                    for(Transmitter transmitter : transmitters){
                        // Comparing against firstUnit also treats a later transmitter with no unit
                        // as a mismatch.
                        if(!firstUnit.equals(transmitter.getUnit())){
                            mismatch = true;
                            break;
                        }
                    }
                    if(!mismatch) {
                        // With no display unit chosen yet the watcher rebuilds the list normally;
                        // otherwise it is suppressed so the user's display choice survives the
                        // source unit change.
                        if(selectedUnit != null) {
                            suppressUnitUpdate = true;
                        }
                        unitInput.setText(firstUnit);
                        if(suppressUnitUpdate) {
                            suppressUnitUpdate = false;
                            //Update the list of units, keeping the current display unit selected.
                            matchingUnits = unitStore.listUnits(firstUnit);
                            unitNames.clear();
                            unitNames.add("None");
                            if(!selectedUnit.equals("None")){
                                unitNames.add(selectedUnit);
                            }
                            for (int i = 0; i < matchingUnits.size(); i++) {
                                Unit currentUnit = matchingUnits.get(i);
                                // Skipping the selected name keeps it from appearing twice, since
                                // it was already placed at index 1.
                                if (!currentUnit.getName().equals(selectedUnit))
                                    unitNames.add(currentUnit.getName());
                            }
                            unitAdapter.notifyDataSetChanged();
                            if (selectedUnit.equals("None")) {
                                unitSpinner.setSelection(0);
                            } else {
                                unitSpinner.setSelection(1);
                            }
                        }
                    }
                }
            }
        } else {
            //Expression editing was cancelled, restore the accepted or stored expression.
            if(requestCode == 3) {
                // The application-wide list is reset so the abandoned edit is not shown or saved.
                // A copy of the expression last accepted here comes back, which the next edit
                // leaves alone. Failing that, an edited tile gets its stored expression back; a
                // new tile gets a single empty node.
                if(acceptedItems != null) {
                    expressionItems = TransmitterUtils.copyExpressionNodes(acceptedItems, (BriritiaApp) getApplication());
                } else if(editMode) {
                    // Same fallback as in onCreate when the store holds no expression for this
                    // metric.
                    expressionItems = metricStore.loadExpressions(metric);
                    if(expressionItems == null){
                        expressionItems = new ArrayList<>();
                        expressionItems.add(new ExpressionNode(((BriritiaApp) getApplication()).getExpressionElementBox()));
                    }
                } else {
                    expressionItems = new ArrayList<>();
                    expressionItems.add(new ExpressionNode(((BriritiaApp) getApplication()).getExpressionElementBox()));
                }
                ((BriritiaApp) getApplication()).setExpressionNodes(expressionItems);
            }
        }
    }

    /**
     * The menu supplies the save action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId()) {
            // Up behaves like the back key: unsaved changes prompt a discard dialog, and "stay"
            // just closes the dialog.
            case android.R.id.home:
                if(!saved){
                    AlertDialog.Builder dialog = new AlertDialog.Builder(AddMetricTileActivity.this);
                    dialog.setIcon(android.R.drawable.ic_dialog_alert);
                    dialog.setTitle(getString(R.string.discard_changes_title));
                    dialog.setMessage(getString(R.string.discard_changes_message));
                    dialog.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            navigateBack();
                        }
                    });
                    dialog.setNegativeButton(R.string.stay, null);
                    dialog.show();
                } else {
                    navigateBack();
                }
                return true;
            case R.id.action_save:
                // Every check runs before returning, so all invalid fields show their errors at
                // once rather than one per tap.
                boolean valid = true;

                // Example: "  Pump   1 " becomes "Pump 1"; a name of only spaces becomes empty and
                // is rejected.
                String tileName = nameInput.getText().toString().trim().replaceAll(" +", " ");
                if(tileName.equals("")){
                    valid = false;
                    nameInput.setError(getString(R.string.error_no_tile_name));
                }

                // An empty threshold field is stored as Double.MAX_VALUE, the same unset marker
                // onCreate reads back.
                double lowToMiddle = Double.MAX_VALUE;
                String lowToMiddleStr = lowToMiddleInput.getText().toString();
                if(!lowToMiddleStr.equals("")){
                    try {
                        lowToMiddle = Double.parseDouble(lowToMiddleStr);
                    } catch (NumberFormatException e) {
                        // A lone sign or decimal point is not a number. NaN fails the comparison
                        // below, so no other error replaces the field's own.
                        lowToMiddle = Double.NaN;
                        valid = false;
                        lowToMiddleInput.setError(getString(R.string.validation_invalid_number));
                    }
                }

                double middleToHigh = Double.MAX_VALUE;
                String middleToHighStr = middleToHighInput.getText().toString();
                if(!middleToHighStr.equals("")){
                    try {
                        middleToHigh = Double.parseDouble(middleToHighStr);
                    } catch (NumberFormatException e) {
                        middleToHigh = Double.NaN;
                        valid = false;
                        middleToHighInput.setError(getString(R.string.validation_invalid_number));
                    }
                    // Runs only when the middle-to-high field is filled. Example: low 10, high 5
                    // fails; low empty (Double.MAX_VALUE) with high 5 also fails, which is the
                    // case the error's name covers; both empty skips the check.
                    if(middleToHigh < lowToMiddle){
                        valid = false;
                        lowToMiddleInput.setError(getString(R.string.error_high_without_middle));
                    }
                }

                // Built from the application-wide expression nodes; null marks an expression that
                // cannot be turned into a path, an empty string one with nothing in it.
                String expression = TransmitterUtils.buildPathString((BriritiaApp) getApplication());
                if(expression == null) {
                    valid = false;
                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                } else if(expression.equals("")){
                    valid = false;
                    expressionInput.setError(getString(R.string.error_no_tile_expression));
                }
                if(!valid)
                    return true;

                // Rebuilt from the same application state as the check above, so it passed that
                // check.
                String pathString = TransmitterUtils.buildPathString((BriritiaApp) getApplication());
                // Editing updates the loaded metric in place, keeping its id, dashboard position
                // and project link.
                if(editMode) {
                    metric.setTitle(tileName);
                    metric.setExpression(pathString);
                    // findUnit resolves names to stored units; a name it cannot resolve is handled
                    // just below through the unknown display unit name.
                    metric.setSourceUnit(unitStore.findUnit(unitInput.getText().toString()));
                    metric.setDisplayUnit(unitStore.findUnit(selectedUnit));
                    metric.setMetric(selectedOutput);
                    metric.setFormat(selectedFormat);
                    metric.setAction(selectedAction);
                    metric.setLowIndicatorColour(lowColor);
                    metric.setMiddleIndicatorColour(middleColor);
                    metric.setHighIndicatorColour(highColor);
                    metric.setLowToMiddleThreshold(lowToMiddle);
                    metric.setMiddleToHighThreshold(middleToHigh);
                } else {
                    metric = new Metric(tileName, pathString, unitStore.findUnit(unitInput.getText().toString()),
                            unitStore.findUnit(selectedUnit), selectedOutput, selectedFormat, selectedAction,
                            lowColor, middleColor, highColor, lowToMiddle, middleToHigh);
                    // Example: tiles at positions 0 and 3 give the new tile position 4; an empty
                    // project leaves Integer.MIN_VALUE, clamped to 0, so the first tile gets
                    // position 1.
                    int maxPosition = Integer.MIN_VALUE;
                    List<Tile> tileList = metricStore.loadProjectItems(project);
                    for(Tile tile : tileList){
                        if(tile.getDashboardPosition() > maxPosition){
                            maxPosition = tile.getDashboardPosition();
                        }
                    }
                    //If we have an empty project, we will get the integer minimum as a starting position.
                    //Set the position to zero for new projects in this case.
                    if(maxPosition < 0)
                        maxPosition = 0;
                    metric.setDashboardPosition(maxPosition + 1);
                    metric.project.setTarget(project);
                }

                //If we could not resolve the display unit, store it in the metric.
                String unknownDisplayUnit = null;
                // A resolved unit or "None" stores null, clearing any unknown name left from an
                // earlier save.
                if((metric.getDisplayUnit().getTarget() == null) && (!selectedUnit.equalsIgnoreCase("None")))
                    unknownDisplayUnit = selectedUnit;
                metric.setUnknownDisplayUnitName(unknownDisplayUnit);

                ((BriritiaApp) getApplication()).getMetricBox().put(metric);

                // The metric was put just above, so a new one already has its ObjectBox id when
                // its expression nodes are saved against it.
                metricStore.saveExpressions(metric, expressionItems);

                // The edit time is written to the project too, so saving a tile counts as editing
                // its project.
                project.setLatestEdit(new Date());
                projectBox.put(project);

                saved = true;

                Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                // The dashboard receives edit_mode so it can tell an update of an existing tile
                // from a newly added one.
                intent.putExtra("edit_mode", editMode);
                startActivity(intent);
                finish();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    /**
     * Leaves without saving: an edited tile returns to its project's dashboard, a new one to
     * AddTileActivity; the activity finishes in both cases.
     */
    private void navigateBack(){
        Intent intent;
        if(editMode){
            intent = new Intent(this, DashboardActivity.class);
        } else {
            intent = new Intent(this, AddTileActivity.class);
        }
        intent.putExtra("id", project.getId());
        intent.putExtra("edit_mode", editMode);
        startActivity(intent);
        finish();
    }

    /**
     * Same discard rule as the up button, so unsaved changes are never dropped without asking.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(AddMetricTileActivity.this);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle(getString(R.string.discard_changes_title));
            dialog.setMessage(getString(R.string.discard_changes_message));
            dialog.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    navigateBack();
                }
            });
            dialog.setNegativeButton(getString(R.string.stay), null);
            dialog.show();
        } else {
            navigateBack();
        }
    }
}
