/*
 * Builds a form for a tank tile's name, expression, source and display unit, minimum and maximum,
 * two optional thresholds and three indicator colours, and writes the result as a Tank linked to
 * the project. The colour pickers and the expression editor are started for results under request
 * codes 0 to 3, and onActivityResult folds their answers back into the form. Text watchers, later
 * spinner choices and returned results clear the saved flag, which back and up navigation check
 * before offering to discard. Saving validates all fields together, stores the tank, its
 * expressions and the project's edit date, then opens the dashboard.
 */
package com.briritia.b24.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.TransmitterUtils;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Tank;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.entities.Unit;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.model.Tile;
import com.briritia.b24.repository.ProjectContentStore;
import com.briritia.b24.repository.TransmitterStore;

import io.objectbox.Box;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for adding a tank tile to a project or editing one. It needs the project "id" extra, and
 * a non-zero "tank_id" extra switches it to edit mode. The expression being built is shared with
 * ExpressionActivity through the application's getExpressionNodes/setExpressionNodes list.
 */
public class AddTankTileActivity extends AppCompatActivity {


    /**
     * True when a non-zero "tank_id" extra loaded an existing tank; it picks the update path in
     * save and the dashboard as the place to leave to.
     */
    private boolean editMode;
    /**
     * Cleared by edits, spinner choices and returned results, and set after the form is filled or
     * saved; back and up show the discard dialog only while it is false.
     */
    private boolean saved = false;
    private ProjectContentStore tankRepository;
    private TransmitterStore unitRepository;
    private Project project;
    private Box<Project> projectBox;
    /**
     * Backs the display-unit spinner with unitNames, so every change to that list must be followed
     * by notifyDataSetChanged.
     */
    private ArrayAdapter<String> unitAdapter;
    private TextInputEditText nameInput;
    private TextInputEditText expressionInput;
    private TextInputEditText unitInput;
    private TextInputEditText minInput;
    private TextInputEditText maxInput;
    private TextInputEditText lowToMiddleInput;
    private TextInputEditText middleToHighInput;

    private Button lowColorButton;
    private Button middleColorButton;
    private Button highColorButton;
    private Spinner unitSpinner;

    private List<Transmitter> transmitters;
    private List<Unit> units;
    /**
     * Spinner labels: index 0 is always "None" after each rebuild, and the rest come from the unit
     * store or the typed text.
     */
    private List<String> unitNames;

    private List<ExpressionNode> expressions;
    private List<ExpressionNode> acceptedExpressions; // Last accepted in ExpressionActivity, kept apart from the list it edits
    private Tank tank;

    /**
     * Raised around a programmatic unit text change so the unit watcher skips its own rebuild of
     * unitNames.
     */
    private boolean suppressUnitUpdate;
    /**
     * Swallows the first spinner callback, which the spinner fires for its initial selection
     * rather than for a user choice.
     */
    private boolean ignoreNextSelection;


    /**
     * These hold colour resource ids, not colour values; each is resolved through
     * ResourcesCompat.getColor before painting a button.
     */
    private int lowColor;
    private int middleColor;
    private int highColor;
    /**
     * Label of the current spinner item; null until the unit watcher or the spinner sets it, and
     * saved either as a found display unit or as the unknown display unit name.
     */
    private String selectedUnit;
    /**
     * Kept in the instance state, so after recreation an expression edited in ExpressionActivity
     * is not replaced by the stored one.
     */
    boolean expressionLoaded;

    /**
     * Leaves without saving: edit mode goes to the dashboard, add mode to AddTileActivity, and
     * both get the project id and the mode.
     */
    private void navigateAway(){

        Intent intent;
        if (editMode) {
            // Return to dashboard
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
     * Request codes 0, 1 and 2 come from the three colour buttons and 3 from the expression field;
     * only RESULT_OK answers change the form, and a cancelled expression edit restores the shared
     * list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {

            // A returned colour or expression is a change to keep, so the form counts as unsaved.
            saved = false;

            switch (requestCode) {
                case 0:
                    // The picker answers with a colour resource id under "selected_color", stored
                    // as is and resolved only for painting.
                    lowColor = data.getIntExtra("selected_color", Color.WHITE);
                    lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
                    break;

                case 1:
                    middleColor = data.getIntExtra("selected_color", Color.WHITE);
                    middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));

                    break;

                case 2:
                    highColor = data.getIntExtra("selected_color", Color.WHITE);
                    highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));

                    break;

                case 3:
                    // ExpressionActivity edited the application's list; a copy is kept as the last
                    // accepted state so a later cancelled edit can go back to it.
                    expressions = ((BriritiaApp)getApplication()).getExpressionNodes();
                    acceptedExpressions = TransmitterUtils.copyExpressionNodes(expressions, (BriritiaApp) getApplication());
                    expressionInput.setText(TransmitterUtils.formatSelection(
                            expressions, (BriritiaApp)getApplication(), project));
                    expressionInput.setError(null);

                    transmitters = TransmitterUtils.getTransmitters(((BriritiaApp)getApplication()));

                    // The unit field is filled in only when every transmitter in the expression
                    // reports the same unit. With mixed units it is left as it was, and so it is
                    // when a transmitter no longer exists (null) or has no unit.
                    if (transmitters.size() > 0 && !transmitters.contains(null) && transmitters.get(0).getUnit() != null) {

                        // Check that all transmitters in the set share the same unit
                        String pendingUnit = transmitters.get(0).getUnit();
                        // Example: units bar, bar and psi set differentUnit at the third
                        // transmitter and the field keeps its text, while bar, bar, bar fill it
                        // with bar. equals is called on the first unit, so a later null unit also
                        // counts as different.
                        boolean differentUnit = false;
                        for (Transmitter transmitter : transmitters) {
                            if (!pendingUnit.equals(transmitter.getUnit())) {
                                differentUnit = true;
                                break;
                            }
                        }
                        if (!differentUnit) {

                            // Stop the unit text watcher from rebuilding the list
                            if (selectedUnit != null) {
                                // setText calls the watcher synchronously, so the flag must be
                                // raised before it and dropped after; with no earlier selection
                                // the watcher runs normally and picks its own index.
                                suppressUnitUpdate = true;
                            }
                            unitInput.setText(pendingUnit);

                            // Rebuild the display units keeping the previous selection
                            if (suppressUnitUpdate) {

                                suppressUnitUpdate = false;

                                // The list is rebuilt here instead, with the previous choice
                                // skipped in the loop so it is not listed twice. Example:
                                // selectedUnit kPa and stored units X, kPa, Y give None, kPa, X,
                                // Y.
                                units = unitRepository.listUnits(pendingUnit);
                                unitNames.clear();

                                unitNames.add("None");
                                // A previous choice of None stays only as the leading entry.
                                if (!selectedUnit.equals("None")) {
                                    unitNames.add(selectedUnit);
                                }
                                for (Unit unit : units) {
                                    if (!unit.getName().equals(selectedUnit)) {
                                        unitNames.add(unit.getName());
                                    }
                                }

                                unitAdapter.notifyDataSetChanged();

                                // The previous selection is now at index 1
                                if (selectedUnit.equals("None")) {
                                    unitSpinner.setSelection(0);
                                } else {
                                    unitSpinner.setSelection(1);
                                }
                            }
                        }
                    }
                    break;
            }

        } else if (requestCode == 3) {

            // A structure must exist, even if not complete: a copy of the one last accepted here,
            // which the next edit leaves alone, else the stored or an empty one
            if (acceptedExpressions != null) {
                expressions = TransmitterUtils.copyExpressionNodes(acceptedExpressions, (BriritiaApp) getApplication());
            } else if (editMode) {
                // In edit mode with nothing accepted yet, the stored expression is reloaded, and a
                // tank without one gets a single empty node as in add mode.
                expressions = tankRepository.loadExpressions(tank);
                if (expressions == null) {
                    expressions = new ArrayList<>();
                    expressions.add(new ExpressionNode(((BriritiaApp)getApplication()).getExpressionElementBox()));
                }
            } else {
                expressions = new ArrayList<>();
                expressions.add(new ExpressionNode(((BriritiaApp)getApplication()).getExpressionElementBox()));
            }
            ((BriritiaApp) getApplication()).setExpressionNodes(expressions);

        }
    }


    /**
     * The back key follows the same rule as the up button: without changes it leaves at once,
     * otherwise a dialog offers discard or stay.
     */
    @Override
    public void onBackPressed() {
        if (!saved) {
            // Question the users cancelling
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(R.string.discard_changes_title));
            builder.setMessage(getString(R.string.discard_changes_message));
            builder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Return to wherever user came from
                    navigateAway();
                }
            });
            // A null listener only dismisses the dialog, keeping the form as it is.
            builder.setNegativeButton(getString(R.string.stay), null);
            builder.show();
        } else {
            // Return to wherever user came from
            navigateAway();
        }

    }

    /**
     * Order matters here: defaults and saved colours first, then the views, then the unit watcher,
     * and only then the edit-mode load, whose unit setText must pass through that watcher to fill
     * the spinner. The spinner and other field listeners are attached after the load, and saved is
     * reset at its end, so filling the form is not taken as a change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_tank_tile);
        setTitle(getResources().getString(R.string.tank_tile));

        units = new ArrayList<>();
        unitNames = new ArrayList<>();

        unitNames.add("None");

        selectedUnit = null;

        // Starts clean; only watchers, spinner choices and results clear it.
        saved = true;
        editMode = false;
        ignoreNextSelection = true;

        // Default colours for a new tile; saved instance values replace them, and in edit mode the
        // tank's own colours come in before those.
        lowColor = R.color.colorPicker3;
        middleColor = R.color.colorPicker8;
        highColor = R.color.colorPicker7;
        expressionLoaded = false;
        if (savedInstanceState != null) {

            lowColor = savedInstanceState.getInt("lowColor");
            middleColor = savedInstanceState.getInt("middleColor");
            highColor = savedInstanceState.getInt("highColor");
            expressionLoaded = savedInstanceState.getBoolean("expressionLoaded");
        }

        transmitters = new ArrayList<>();

        unitRepository = new TransmitterStore(((BriritiaApp)getApplication()));
        tankRepository = new ProjectContentStore(((BriritiaApp)getApplication()));

        // Without a project id the activity ends; otherwise the project is read by id from the
        // ObjectBox project box.
        long id = getIntent().getLongExtra("id",0);
        if (id == 0) {
            finish();
        }
        projectBox = ((BriritiaApp)getApplication()).getProjectBox();
        project = projectBox.get(id);
        // In add mode this is the list the application currently holds; edit mode may replace it
        // below.
        expressions = ((BriritiaApp)getApplication()).getExpressionNodes();

        ActionBar myActionBar = getSupportActionBar();
        if (myActionBar != null) {
            myActionBar.setDisplayHomeAsUpEnabled(true);
            myActionBar.setDisplayShowHomeEnabled(true);
        }

        unitSpinner = findViewById(R.id.add_tank_display_unit);
        // The adapter works on the unitNames list itself, so later clear and add calls on that
        // list show in the spinner after notifyDataSetChanged.
        unitAdapter=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,unitNames);
        unitAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        nameInput = findViewById(R.id.add_tank_name);
        nameInput.setError(null);

        expressionInput = findViewById(R.id.add_tank_expression_placeholder);
        expressionInput.setError(null);
        // The expression field opens ExpressionActivity instead of taking typed text, and its
        // result arrives as request code 3.
        expressionInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expressionInput.setError(null);
                Intent intent = new Intent(AddTankTileActivity.this, ExpressionActivity.class);
                // The current name and the project id travel to the editor.
                intent.putExtra("tile_name", nameInput.getText().toString());
                intent.putExtra("id", project.getId());
                startActivityForResult(intent, 3);
            }
        });

        unitInput = findViewById(R.id.add_tank_expression_unit);

        minInput = findViewById(R.id.add_tank_min);
        minInput.setError(null);
        maxInput = findViewById(R.id.add_tank_max);
        maxInput.setError(null);
        lowToMiddleInput = findViewById(R.id.add_tank_low_to_middle);
        lowToMiddleInput.setError(null);
        middleToHighInput = findViewById(R.id.add_tank_middle_to_high);
        middleToHighInput.setError(null);

        lowColorButton = findViewById(R.id.add_tank_low_color);
        lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
        middleColorButton = findViewById(R.id.add_tank_middle_color);
        middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
        highColorButton = findViewById(R.id.add_tank_high_color);
        highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));

        // Each change of the unit text rebuilds the spinner list from the unit store and picks an
        // entry.
        unitInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (suppressUnitUpdate) return;

                String value = s.toString();

                unitNames.clear();
                // Example: text bar with stored units bar and psi gives None, bar, psi and index
                // 1; no stored units gives None, bar and index 1; text matching no listed name
                // keeps index 0; empty text gives None alone.
                int selectedIndex = 0;
                if (value.equals("")) {

                    // Nothing entered clear any selected unit
                    units.clear();
                    unitNames.add("None");
                } else {

                    units = unitRepository.listUnits(value);

                    unitNames.add("None");

                    if (units.size() == 0) {
                        unitNames.add(value);
                        selectedIndex = 1;
                    } else {
                        for (int i=0; i<units.size(); i++) {

                            // If first unit add 1 for "none"
                            Unit unit = units.get(i);
                            unitNames.add(unit.getName());
                            if (unit.getName().equals(value)) {
                                selectedIndex = i+1;
                            }
                        }
                    }
                }
                unitAdapter.notifyDataSetChanged();
                unitSpinner.setSelection(selectedIndex);
                // selectedUnit is set here as well, since during the edit-mode load the spinner
                // listener is not attached yet.
                selectedUnit = unitNames.get(selectedIndex);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs even when the early return above skipped the rebuild, so
                // any unit text change counts as unsaved.
                saved = false;
            }
        });


        // Is this edit or add mode?
        long tankId = getIntent().getLongExtra("tank_id",0);
        // A tank id of 0 means add mode.
        if (tankId != 0) {

            editMode = true;

            tank = tankRepository.getTank(tankId);
            if (tank == null) {

                // Tank missing, go back to dashboard
                Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);
                finish();
                return;
            }

            // Avoid reloading expressions after the activity is recreated
            if (!expressionLoaded) {
                expressions = tankRepository.loadExpressions(tank);
                if (expressions == null) {
                    // If there is no value, start a new empty list
                    expressions = new ArrayList<>();
                    expressions.add(new ExpressionNode(((BriritiaApp)getApplication()).getExpressionElementBox()));
                }
                // Putting the list in the application makes it the one ExpressionActivity and the
                // TransmitterUtils helpers work on.
                expressionLoaded = true;
                ((BriritiaApp)getApplication()).setExpressionNodes(expressions);
            }

            nameInput.setText(tank.getTitle());

            expressionInput.setText(TransmitterUtils.formatSelection(expressions,
                    (BriritiaApp)getApplication(), project));

            // A null entry means the stored expression names a transmitter that cannot be
            // resolved, so the field is flagged as soon as the form opens.
            transmitters = TransmitterUtils.getTransmitters(((BriritiaApp) getApplication()));
            for (Transmitter transmitter : transmitters) {
                if(transmitter == null) {
                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                    break;
                }
            }

            // Setting the source unit text runs the unit watcher, which rebuilds unitNames and
            // selects the entry equal to that name.
            if (tank.getSourceUnit().getTarget() != null) {

                unitInput.setText(tank.getSourceUnit().getTarget().getName());

                // Only select another unit if different
                boolean matchingDisplayUnits = false;
                if (tank.getDisplayUnit().getTarget() != null) {
                    matchingDisplayUnits = tank.getSourceUnit().getTarget().getName().equals(tank.getDisplayUnit().getTarget().getName());
                }
                // No display unit selects None; a display unit named like the source keeps the
                // watcher's choice; any other is looked up by label, and one not in the list
                // leaves the watcher's choice.
                if (tank.getDisplayUnit().getTarget() == null) {
                    unitSpinner.setSelection(0);
                } else if (!matchingDisplayUnits) {

                    // Select the relevant display unit in the spinner
                    for (int i=0; i<unitNames.size(); i++) {

                        if (unitNames.get(i)
                                .equals(tank.getDisplayUnit().getTarget().getName())) {

                            unitSpinner.setSelection(i);
                            break;
                        }
                    }
                }

            } else if (tank.getUnknownDisplayUnitName() != null) {
                // Without a stored source unit, a stored unknown display unit name goes into the
                // unit field, and the watcher then lists it.
                unitInput.setText(tank.getUnknownDisplayUnitName());
            }
            minInput.setText(TransmitterUtils.formatDecimal(tank.getMin(), 6));
            maxInput.setText(TransmitterUtils.formatDecimal(tank.getMax(), 6));
            // Double.MAX_VALUE marks a threshold that was left empty, so such a field stays blank.
            if (tank.getLowToMiddleThreshold() < Double.MAX_VALUE) {
                lowToMiddleInput.setText(TransmitterUtils.formatDecimal(tank.getLowToMiddleThreshold(), 6));
            }
            if (tank.getMiddleToHighThreshold() < Double.MAX_VALUE) {
                middleToHighInput.setText(TransmitterUtils.formatDecimal(tank.getMiddleToHighThreshold(), 6));
            }

            lowColor = tank.getLowIndicatorColour();
            middleColor = tank.getMiddleIndicatorColour();
            highColor = tank.getHighIndicatorColour();
            // Colours saved before recreation win over the tank's, so a pick made before a
            // rotation survives.
            if (savedInstanceState != null) {

                lowColor = savedInstanceState.getInt("lowColor");
                middleColor = savedInstanceState.getInt("middleColor");
                highColor = savedInstanceState.getInt("highColor");
            }

            lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
            middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
            highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));
            // Filling the unit above ran its watcher, which is no change by the user.
            saved = true;
        }

        // Every selection after the first callback counts as a change, and selectedUnit follows
        // all of them.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedUnit = unitNames.get(position);

                // On first load do not listen
                if (ignoreNextSelection) {
                    ignoreNextSelection = false;
                } else {
                    saved = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Each of these watchers clears its field's error before an edit and marks the form
        // unsaved after it.
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Remove any previous error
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

                saved = false;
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

                saved = false;
            }
        });

        lowToMiddleInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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

        // Request codes 0, 1 and 2 tell onActivityResult which colour the picker answered for.
        lowColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display the color picking activity
                startActivityForResult(new Intent(AddTankTileActivity.this, SelectColorActivity.class), 0);
            }
        });

        middleColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display the color picking activity
                startActivityForResult(new Intent(AddTankTileActivity.this, SelectColorActivity.class), 1);
            }
        });

        highColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Display the color picking activity
                startActivityForResult(new Intent(AddTankTileActivity.this, SelectColorActivity.class), 2);
            }
        });

    }

    /**
     * menu_save supplies the save action handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent;
        switch (item.getItemId()) {

            // The up button in the action bar behaves like the back key.
            case android.R.id.home:
            	if (!saved) {
                    // Question the users cancelling
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(getString(R.string.discard_changes_title));
                    builder.setMessage(getString(R.string.discard_changes_message));
                    builder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Return to wherever user came from
                            navigateAway();
                        }
                    });
                    builder.setNegativeButton(R.string.stay, null);
                    builder.show();
            	} else {
                    // Return to wherever user came from
                    navigateAway();
            	}
                return true;

            case R.id.action_save:

                // These defaults stay only when a field is empty, which is already an error, so
                // the order check cannot add a second message: -Double.MAX_VALUE > 10 is false.
                double minValue = -Double.MAX_VALUE;
                double maxValue = Double.MAX_VALUE;
                double lowToMiddle;
                double middleToHigh;

                // Trims and folds runs of spaces, so "  Main   tank " becomes "Main tank".
                String name = nameInput.getText().toString().trim().replaceAll(" +", " ");
                boolean valid = true;
                if (name.equals("")) {
                    nameInput.setError(getString(R.string.error_no_tile_name));
                    valid = false;
                }

                // buildPathString reads the expression the application holds; null leads to the
                // bad-expression error and an empty string to the no-expression error.
                String expressionString = TransmitterUtils.buildPathString(((BriritiaApp)getApplication()));

                if (expressionString == null) {

                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                    valid = false;
                } else if (expressionString.equals("")) {

                    expressionInput.setError(getString(R.string.error_no_tile_expression));
                    valid = false;
                }

                String minText = minInput.getText().toString();

                if (minText.equals("")) {
                    minInput.setError(getString(R.string.error_mandatory_value));
                    valid = false;
                } else {
                    try {
                        minValue = Double.parseDouble(minText);
                    } catch (NumberFormatException e) {
                        // A lone sign or decimal point is not a number. NaN fails every comparison
                        // below, so no other error replaces the field's own.
                        minValue = Double.NaN;
                        minInput.setError(getString(R.string.validation_invalid_number));
                        valid = false;
                    }
                }

                String maxText = maxInput.getText().toString();

                if (maxText.equals("")) {
                    maxInput.setError(getString(R.string.error_mandatory_value));
                    valid = false;
                } else {
                    try {
                        maxValue = Double.parseDouble(maxText);
                    } catch (NumberFormatException e) {
                        maxValue = Double.NaN;
                        maxInput.setError(getString(R.string.validation_invalid_number));
                        valid = false;
                    }
                }

                // Equal minimum and maximum pass; only a minimum above the maximum is rejected,
                // with the error on the maximum field.
                if (minValue > maxValue) {
                    maxInput.setError(getString(R.string.error_incompatible_minmax));
                    valid = false;
                }

                String lowToMiddleText = lowToMiddleInput.getText().toString();
                // An empty threshold becomes Double.MAX_VALUE, which is stored as is and read as
                // not set when the form is loaded again.
                if (lowToMiddleText.equals("")) {
                    lowToMiddle = Double.MAX_VALUE;
                } else {
                    try {
                        lowToMiddle = Double.parseDouble(lowToMiddleText);
                    } catch (NumberFormatException e) {
                        lowToMiddle = Double.NaN;
                        lowToMiddleInput.setError(getString(R.string.validation_invalid_number));
                        valid = false;
                    }
                    // Example: minimum 0 and maximum 100 with 120 here gives the
                    // larger-than-maximum error. With a NaN threshold or bound neither comparison
                    // holds, so the parse error stays the only one.
                    if (lowToMiddle < minValue) {
                        lowToMiddleInput.setError(getString(R.string.value_no_smaller_min));
                        valid = false;
                    } else if (lowToMiddle > maxValue) {
                        lowToMiddleInput.setError(getString(R.string.value_no_larger_max));
                        valid = false;
                    }
                }

                String middleToHighText = middleToHighInput.getText().toString();

                if (middleToHighText.equals("")) {
                    middleToHigh = Double.MAX_VALUE;
                } else {
                    try {
                        middleToHigh = Double.parseDouble(middleToHighText);
                    } catch (NumberFormatException e) {
                        middleToHigh = Double.NaN;
                        middleToHighInput.setError(getString(R.string.validation_invalid_number));
                        valid = false;
                    }

                    // Thresholds must not go down. Example: low-to-middle empty, so
                    // Double.MAX_VALUE, with middle-to-high 50 puts the error on the low-to-middle
                    // field; 40 then 30 flags the middle-to-high field.
                    if (middleToHigh < lowToMiddle) {
                        if (lowToMiddle == Double.MAX_VALUE) {
                            lowToMiddleInput.setError(getString(R.string.error_high_without_middle));
                        } else {
                            middleToHighInput.setError(getString(R.string.error_incompatible_thresholds));
                        }
                        valid = false;
                    }

                    // This check runs after the order check and can replace its message on the
                    // same field, as with thresholds 40 and 30 and minimum 35.
                    if (middleToHigh < minValue) {
                        middleToHighInput.setError(getString(R.string.value_no_smaller_min));
                        valid = false;
                    } else if (middleToHigh > maxValue) {
                        middleToHighInput.setError(getString(R.string.value_no_larger_max));
                        valid = false;
                    }
                }

                // All fields are checked before this return, so every bad field shows its error at
                // once.
                if (!valid) {
                    return true;
                }

                expressionString = TransmitterUtils.buildPathString(((BriritiaApp)getApplication()));

                // Edit mode updates the loaded entity in place; add mode creates one and places it
                // after the project's existing tiles.
                if (editMode) {

                    // Update tank
                    tank.setTitle(name);
                    tank.setExpression(expressionString);
                    tank.setSourceUnit(unitRepository.findUnit(unitInput.getText().toString()));
                    tank.setDisplayUnit(unitRepository.findUnit(selectedUnit));
                    tank.setLowIndicatorColour(lowColor);
                    tank.setMiddleIndicatorColour(middleColor);
                    tank.setHighIndicatorColour(highColor);
                    tank.setLowToMiddleThreshold(lowToMiddle);
                    tank.setMiddleToHighThreshold(middleToHigh);
                    tank.setMin(minValue);
                    tank.setMax(maxValue);
                } else {

                    tank = new Tank(name, expressionString, unitRepository.findUnit(unitInput.getText().toString()),
                        unitRepository.findUnit(selectedUnit), lowColor, middleColor, highColor,
                                lowToMiddle, middleToHigh, minValue, maxValue);

                    // Example: tiles at positions 2 and 7 give 8; a project with no tiles keeps
                    // Integer.MIN_VALUE, raised to 0, so its first tile gets 1.
                    int position = Integer.MIN_VALUE;
                    for (Tile existingTile : tankRepository.loadProjectItems(project)) {
                        if (existingTile.getDashboardPosition() > position) {
                            position = existingTile.getDashboardPosition();
                        }
                    }
                    if (position < 0) {
                        position = 0;
                    }
                    tank.setDashboardPosition(position+1);

                    // Only new tanks are linked here; an edited tank keeps the project it already
                    // has.
                    tank.project.setTarget(project);
                }


                // Keep a display unit name that is not in the unit store
                String displayUnit = null;
                // A label not found in the unit store is kept as text, while None stores nothing.
                if (tank.getDisplayUnit().getTarget() == null && !selectedUnit.equalsIgnoreCase("None")) {
                    displayUnit = selectedUnit;
                }
                tank.setUnknownDisplayUnitName(displayUnit);
                ((BriritiaApp) getApplication()).getTankBox().put(tank);
                // The tank is put first, so a new one already has its ObjectBox id when its
                // expressions are saved against it.
                tankRepository.saveExpressions(tank, expressions);

                // Each save refreshes the project's latest edit date and stores the project.
                project.setLatestEdit(new Date());
                projectBox.put(project);

                saved = true;

                // Return to dashboard
                intent = new Intent(this, DashboardActivity.class);
                // Both modes end on the dashboard with the project id and the mode.
                intent.putExtra("id", project.getId());
                intent.putExtra("edit_mode", editMode);
                startActivity(intent);
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only the colours and expressionLoaded go into the bundle; the expression list itself lives
     * in the application object.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("expressionLoaded", expressionLoaded);
        savedInstanceState.putInt("lowColor", lowColor);
        savedInstanceState.putInt("middleColor", middleColor);
        savedInstanceState.putInt("highColor", highColor);
    }
}
