/*
 * Lets the user create a gauge tile for a project, or edit an existing one when a gauge id is
 * passed in, and stores it through ObjectBox. The project id arrives as the "id" extra. The
 * expression is edited in ExpressionActivity and passed back through the node list held by
 * BriritiaApp, which this screen both reads and resets. Typing a source unit rebuilds the
 * display-unit spinner from TransmitterStore, and the colour buttons get colour resource ids back
 * from SelectColorActivity through request codes 0 to 2. A changesSaved flag, cleared by edits and
 * accepted results, decides whether leaving asks before discarding; saving validates every field,
 * then writes the gauge, its expression and the project's edit date before opening the dashboard.
 */
package com.briritia.b24.activities;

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
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.TransmitterUtils;
import com.briritia.b24.entities.Gauge;
import com.briritia.b24.entities.Project;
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

public class AddGaugeTileActivity extends AppCompatActivity {

    /**
     * Colour resource ids, not colour values: each is resolved with ResourcesCompat.getColor
     * before a button is painted, and is stored as is on the gauge and in the saved state.
     */
    private int lowColor;
    private int middleColor;
    private int highColor;
    /**
     * Working list of expression terms; it is the list this screen last took from or gave to
     * BriritiaApp, and it is what saveExpressions writes on save.
     */
    List<ExpressionNode> expressionTerms;
    private List<ExpressionNode> acceptedTerms; // Last accepted in ExpressionActivity, kept apart from the list it edits
    private Project project;
    private Gauge gauge;
    /**
     * Transmitters of the current expression as returned by TransmitterUtils; a null entry flags
     * the expression as bad.
     */
    private List<Transmitter> transmitters;

    /**
     * Units that TransmitterStore listed for the current source-unit text; their names fill
     * unitNames after the leading "None".
     */
    private List<Unit> matchingUnits;
    /**
     * Backing list of unitAdapter, which keeps a reference to it, so it is always cleared and
     * refilled in place and then followed by notifyDataSetChanged; index 0 is "None" after every
     * refill.
     */
    private List<String> unitNames;
    /**
     * Name at the spinner's current position: "None", a known unit name, or free text typed as the
     * source unit. It is null until the watcher or the spinner listener first sets it.
     */
    private String selectedUnit;

    /**
     * changesSaved drives the discard prompt; skipUnitSelection swallows the spinner's first
     * selection callback; editMode is set when a gauge id was passed; suppressUnitUpdate makes the
     * source-unit watcher do nothing for one setText from code.
     */
    private boolean changesSaved, skipUnitSelection, editMode, suppressUnitUpdate;

    private TransmitterStore unitRepository;
    private ProjectContentStore gaugeRepository;
    private ArrayAdapter<String> unitAdapter;

    private Spinner unitSpinner;
    private Button lowColorButton;
    private Button middleColorButton;
    private Button highColorButton;

    private TextInputEditText nameInput;
    private TextInputEditText expressionInput;
    private TextInputEditText expressionUnitInput;
    private TextInputEditText minInput;
    private TextInputEditText maxInput;
    private TextInputEditText lowToMiddleInput;
    private TextInputEditText middleToHighInput;

    private Box<Project> projectBox;

    /**
     * True once the stored expression has been pushed into BriritiaApp. It is kept across
     * recreation, so a restored screen keeps the expression in progress instead of reloading it
     * from the store.
     */
    boolean expressionLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_gauge_tile);

        this.setTitle(this.getResources().getString(R.string.gauge_tile));

        this.matchingUnits = new ArrayList<>();
        this.unitNames = new ArrayList<>();
        // Position 0 always means no display unit.
        this.unitNames.add("None");
        this.selectedUnit = null;

        // Starts saved, so backing out of an untouched form leaves without a prompt.
        this.changesSaved = true;
        this.editMode = false;
        // A Spinner reports its initial selection once it is laid out, and that callback is not a
        // user change.
        this.skipUnitSelection = true;
        this.suppressUnitUpdate = false;
        // Defaults for a new gauge; they are replaced below from saved state or from the stored
        // gauge.
        this.lowColor = R.color.colorPicker3;
        this.middleColor = R.color.colorPicker8;
        this.highColor = R.color.colorPicker7;

        // Colours picked before a recreation come back from the bundle under the keys that
        // onSaveInstanceState writes.
        if (savedInstanceState != null)
        {
            this.lowColor = savedInstanceState.getInt("lowColor");
            this.middleColor = savedInstanceState.getInt("middleColor");
            this.highColor = savedInstanceState.getInt("highColor");
            this.expressionLoaded = savedInstanceState.getBoolean("expressionLoaded");
        }
        else
            this.expressionLoaded = false;

        this.transmitters = new ArrayList<>();
        this.unitRepository = new TransmitterStore((BriritiaApp) this.getApplication());
        this.gaugeRepository = new ProjectContentStore((BriritiaApp) this.getApplication());

        // 0 is the default for a missing extra, so it means no project was given.
        long id = this.getIntent().getLongExtra("id", 0);
        if (id == 0)
            finish();

        this.projectBox = ((BriritiaApp) this.getApplication()).getProjectBox();
        this.project = projectBox.get(id);

        // On a fresh start this is whatever the application currently holds; in edit mode it is
        // replaced below unless the expression was already loaded.
        this.expressionTerms = ((BriritiaApp) this.getApplication()).getExpressionNodes();

        // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected.
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        this.unitSpinner = (Spinner) this.findViewById(R.id.add_gauge_display_unit);
        // The adapter is built over unitNames itself, so later in-place changes to that list show
        // after notifyDataSetChanged.
        this.unitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        this.unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.unitSpinner.setAdapter(this.unitAdapter);

        this.nameInput = this.findViewById(R.id.add_gauge_name);
        this.nameInput.setError(null);

        this.expressionInput = this.findViewById(R.id.add_gauge_expression_placeholder);
        this.expressionInput.setError(null);

        this.expressionInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expressionInput.setError(null);

                Intent expressionIntent = new Intent(AddGaugeTileActivity.this, ExpressionActivity.class);
                // ExpressionActivity receives the tile name and project id; the edited terms come
                // back through BriritiaApp, not through the result Intent, and are read in
                // onActivityResult.
                expressionIntent.putExtra("tile_name", nameInput.getText().toString());
                expressionIntent.putExtra("id", project.getId());
                startActivityForResult(expressionIntent, 3); // Request code 3: expression selection
            }
        });

        // The source unit field's watcher, added below, drives the display-unit spinner.
        this.expressionUnitInput = this.findViewById(R.id.add_gauge_expression_unit);

        this.minInput = this.findViewById(R.id.add_gauge_min);
        this.minInput.setError(null);

        this.maxInput = this.findViewById(R.id.add_gauge_max);
        this.maxInput.setError(null);

        this.lowToMiddleInput = this.findViewById(R.id.add_gauge_low_to_middle);
        this.lowToMiddleInput.setError(null);

        this.middleToHighInput = this.findViewById(R.id.add_gauge_middle_to_high);
        this.middleToHighInput.setError(null);

        this.lowColorButton = this.findViewById(R.id.add_gauge_low_color);
        // Buttons first show the default or restored colours; edit mode repaints them after
        // reading the gauge.
        this.lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), this.lowColor, null));
        this.middleColorButton = this.findViewById(R.id.add_gauge_middle_color);
        this.middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), this.middleColor, null));
        this.highColorButton = this.findViewById(R.id.add_gauge_high_color);
        this.highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), this.highColor, null));

        // Rebuilds the display-unit choices whenever the source unit text changes, including when
        // the text is set from code.
        this.expressionUnitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Set by onActivityResult, which rebuilds the list itself so that the previous
                // display unit is kept.
                if (suppressUnitUpdate)
                    return;

                String rawInput = s.toString();
                unitNames.clear();

                // Non-empty text gives "None" plus the units found for it, or the raw text as a
                // free entry when none are found.
                if ( ! rawInput.equals("")) {
                    matchingUnits = unitRepository.listUnits(rawInput);
                    unitNames.add("None");

                    // With no known unit, the typed text becomes entry 1 and is selected, so it
                    // can later be saved as an unknown display unit name.
                    if (matchingUnits.size() == 0) {
                        unitNames.add(rawInput);
                        unitAdapter.notifyDataSetChanged();
                        unitSpinner.setSelection(1);
                        selectedUnit = unitNames.get(1);
                    }
                    else {
                        // An exact name match is selected; otherwise the spinner falls back to
                        // "None". For the text "bar" with listed units "bar" and "mbar", unitNames
                        // becomes None, bar, mbar, and select ends at 1.
                        int select = 0;
                        for (int i = 0; i < matchingUnits.size(); i++) {
                            Unit unit = matchingUnits.get(i);

                            unitNames.add(unit.getName());

                            if (unit.getName().equals(rawInput))
                                select = i + 1;
                        }

                        unitAdapter.notifyDataSetChanged();
                        unitSpinner.setSelection(select);
                        // selectedUnit is set directly as well, because while onCreate fills the
                        // form the spinner listener is not attached yet.
                        selectedUnit = unitNames.get(select);
                    }
                }
                else {
                    // Empty text leaves only "None", which is selected.
                    matchingUnits.clear();
                    unitNames.add("None");
                    unitAdapter.notifyDataSetChanged();
                    unitSpinner.setSelection(0);
                    selectedUnit = unitNames.get(0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                changesSaved = false;
            }
        });

        // Check if we're editing an existing tile
        long gaugeId = getIntent().getLongExtra("gauge_id", 0);
        // A non-zero gauge_id switches the screen to editing that gauge.
        if (gaugeId != 0)
        {
            // We're editing an existing tile
            editMode = true;

            gauge = gaugeRepository.getGauge(gaugeId);
            // A gauge that cannot be found sends the user to the project's dashboard instead; the
            // return skips the rest of the setup.
            if (gauge == null)
            {
                Intent tilesIntent = new Intent(this, DashboardActivity.class);
                tilesIntent.putExtra("id", project.getId());
                startActivity(tilesIntent);

                finish();
                return;
            }

            // Save any existing expression to the BriritiaApp tiles structure
            if (!expressionLoaded)
            {
                expressionTerms = gaugeRepository.loadExpressions(gauge);
                // A gauge with no stored terms starts from one empty node, as a new gauge does
                // when expression selection is cancelled.
                if (expressionTerms == null)
                {
                    expressionTerms = new ArrayList<>();
                    expressionTerms.add(new ExpressionNode(((BriritiaApp) this.getApplication()).getExpressionElementBox()));
                }

                expressionLoaded = true;

                ((BriritiaApp) this.getApplication()).setExpressionNodes(expressionTerms);
            }

            // Populate the fields in the UI with the current gauge tile attributes
            this.nameInput.setText(gauge.getTitle());
            this.expressionInput.setText(TransmitterUtils.formatSelection(expressionTerms, (BriritiaApp) this.getApplication(), project));

            // Grab all the transmitters for the expression
            this.transmitters = TransmitterUtils.getTransmitters((BriritiaApp) this.getApplication());

            // Determine if the transmitter channels are invalid
            for (Transmitter transmitter : this.transmitters)
            {
                // Any null transmitter means the expression refers to one that cannot be found, so
                // the field is flagged straight away.
                if (transmitter == null)
                {
                    this.expressionInput.setError(this.getString(R.string.error_bad_tile_expression));
                    break;
                }
            }

            // Setting the source text runs the watcher, which refills unitNames and picks a
            // selection; the display unit is then chosen against that new list.
            if (gauge.getSourceUnit().getTarget() != null)
            {
                this.expressionUnitInput.setText(gauge.getSourceUnit().getTarget().getName());

                // Go through the unit names to find the matching unit one
                if (gauge.getDisplayUnit().getTarget() == null)
                {
                    // A gauge with no stored display unit shows "None".
                    this.unitSpinner.setSelection(0);
                }
                else if (!gauge.getSourceUnit().getTarget().getName().equals(gauge.getDisplayUnit().getTarget().getName()))
                {
                    // A display unit that differs from the source is searched for by name, and if
                    // it is not in the list the watcher's choice stays. When the two names are
                    // equal, the watcher's exact match has already selected it.
                    for (int i = 0; i < this.unitNames.size(); i++)
                    {
                        if (this.unitNames.get(i).equals(gauge.getDisplayUnit().getTarget().getName()))
                        {
                            this.unitSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            }
            else
            {
                // With no source unit relation, the stored unknown display unit name is put in the
                // source field, where the watcher offers and selects it as free text when no unit
                // matches.
                if (gauge.getUnknownDisplayUnitName() != null)
                    this.expressionUnitInput.setText(gauge.getUnknownDisplayUnitName());
            }

            this.minInput.setText(TransmitterUtils.formatDecimal(gauge.getMin(), 6));
            this.maxInput.setText(TransmitterUtils.formatDecimal(gauge.getMax(), 6));

            // Double.MAX_VALUE is how save stores a blank threshold, so such a threshold leaves
            // its field empty.
            if (gauge.getLowToMiddleThreshold() < Double.MAX_VALUE)
                this.lowToMiddleInput.setText(TransmitterUtils.formatDecimal(gauge.getLowToMiddleThreshold(), 6));

            if (gauge.getMiddleToHighThreshold() < Double.MAX_VALUE)
                this.middleToHighInput.setText(TransmitterUtils.formatDecimal(gauge.getMiddleToHighThreshold(), 6));

            this.lowColor = gauge.getLowIndicatorColour();
            this.middleColor = gauge.getMiddleIndicatorColour();
            this.highColor = gauge.getHighIndicatorColour();

            // Colours picked before a recreation override the stored ones, since the gauge itself
            // does not change until save.
            if (savedInstanceState != null)
            {
                this.lowColor = savedInstanceState.getInt("lowColor");
                this.middleColor = savedInstanceState.getInt("middleColor");
                this.highColor = savedInstanceState.getInt("highColor");
            }

            // Now apply the colours
            this.lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), this.lowColor, null));
            this.middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), this.middleColor, null));
            this.highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), this.highColor, null));

            // Filling the source unit above ran its watcher, which is no change by the user.
            this.changesSaved = true;
        }

        this.unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Tracks every selection, including ones made from code.
                selectedUnit = unitNames.get(position);

                // Only the first callback is ignored for changesSaved; every later one, even from
                // setSelection in code, marks the form unsaved.
                if (skipUnitSelection)
                    skipUnitSelection = false;
                else
                    changesSaved = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Editing a field clears its error before the change and marks the form unsaved after it;
        // the four numeric fields below repeat this pattern.
        this.nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                nameInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changesSaved = false;
            }
        });

        this.minInput.addTextChangedListener(new TextWatcher() {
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

        this.maxInput.addTextChangedListener(new TextWatcher() {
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

        this.lowToMiddleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                lowToMiddleInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changesSaved = false;
            }
        });

        this.middleToHighInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                middleToHighInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changesSaved = false;
            }
        });

        // Each colour button opens SelectColorActivity; the request code tells onActivityResult
        // which of the three colours to replace.
        this.lowColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddGaugeTileActivity.this, SelectColorActivity.class);
                startActivityForResult(intent, 0); // Request code 0: low colour
            }
        });

        this.middleColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddGaugeTileActivity.this, SelectColorActivity.class);
                startActivityForResult(intent, 1); // Request code 1: middle colour
            }
        });

        this.highColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(AddGaugeTileActivity.this, SelectColorActivity.class);
                startActivityForResult(intent, 2); // Request code 2: high colour
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // With unsaved changes the user is asked first; "Stay" has no listener, so it only closes
        // the dialog.
        if (!this.changesSaved) {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setTitle(getString(R.string.discard_changes_title));
            alertDialogBuilder.setMessage(getString(R.string.discard_changes_message));

            alertDialogBuilder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnToTiles();
                }
            });

            alertDialogBuilder.setNegativeButton(getString(R.string.stay), null);

            alertDialogBuilder.show();
        }
        else
            returnToTiles();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Supplies the action_save item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // The up arrow follows the same discard rule as the back button.
            case android.R.id.home:
                if (!this.changesSaved)
                {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder.setTitle(getString(R.string.discard_changes_title));
                    alertDialogBuilder.setMessage(getString(R.string.discard_changes_message));

                    alertDialogBuilder.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            returnToTiles();
                        }
                    });

                    alertDialogBuilder.setNegativeButton(R.string.stay, null);

                    alertDialogBuilder.show();
                }
                else
                    returnToTiles();

                return true;

            case R.id.action_save:

                // Trims the name and collapses runs of spaces inside it: "  Tank   A " becomes
                // "Tank A".
                String name = this.nameInput.getText().toString().trim().replaceAll(" +"," ");
                String expression = null;

                // Blank fields keep these sentinels: -MAX_VALUE and MAX_VALUE for an unset range,
                // and MAX_VALUE for an unset threshold.
                double min = -Double.MAX_VALUE;
                double max = Double.MAX_VALUE;
                double lowToMiddleThreshold = Double.MAX_VALUE;
                double middleToHighThreshold = Double.MAX_VALUE;

                // Every check runs even after one has failed, so all bad fields show their errors
                // at once.
                boolean dataValid = true;

                if (name.equals("")) {
                    nameInput.setError(this.getString(R.string.error_no_tile_name));
                    dataValid = false;
                }

                // A null result and an empty result get different errors on the expression field.
                expression = TransmitterUtils.buildPathString((BriritiaApp) this.getApplication());
                if (expression == null)
                {
                    this.expressionInput.setError(this.getString(R.string.error_bad_tile_expression));
                    dataValid = false;
                }
                else if (expression.equals(""))
                {
                    this.expressionInput.setError(this.getString(R.string.error_no_tile_expression));
                    dataValid = false;
                }

                String minText = this.minInput.getText().toString();
                if ( minText.equals("") )
                {
                    this.minInput.setError(this.getString(R.string.error_mandatory_value));
                    dataValid = false;
                }
                else
                    try {
                        min = Double.parseDouble(minText);
                    } catch (NumberFormatException e) {
                        // A lone sign or decimal point is not a number. NaN fails every comparison
                        // below, so no other error replaces the field's own.
                        min = Double.NaN;
                        this.minInput.setError(this.getString(R.string.validation_invalid_number));
                        dataValid = false;
                    }

                String maxText = this.maxInput.getText().toString();
                if ( maxText.equals("") )
                {
                    this.maxInput.setError(this.getString(R.string.error_mandatory_value));
                    dataValid = false;
                }
                else
                    try {
                        max = Double.parseDouble(maxText);
                    } catch (NumberFormatException e) {
                        max = Double.NaN;
                        this.maxInput.setError(this.getString(R.string.validation_invalid_number));
                        dataValid = false;
                    }

                // Equal min and max pass; only a min above max is rejected, and the error goes on
                // the max field.
                if (min > max)
                {
                    this.maxInput.setError(this.getString(R.string.error_incompatible_minmax));
                    dataValid = false;
                }

                String lowToMiddleText = this.lowToMiddleInput.getText().toString();
                // A blank low-to-middle threshold means none is set.
                if ( lowToMiddleText.equals("") )
                    lowToMiddleThreshold = Double.MAX_VALUE;
                else
                {
                    try {
                        lowToMiddleThreshold = Double.parseDouble(lowToMiddleText);
                    } catch (NumberFormatException e) {
                        lowToMiddleThreshold = Double.NaN;
                        this.lowToMiddleInput.setError(this.getString(R.string.validation_invalid_number));
                        dataValid = false;
                    }
                    // A threshold must lie within min and max: with min 0 and max 100, 120 is
                    // refused as above max and -5 as below min. A NaN threshold passes both tests
                    // and keeps its parse error.
                    if ( lowToMiddleThreshold < min )
                    {
                        this.lowToMiddleInput.setError(this.getString(R.string.value_no_smaller_min));
                        dataValid = false;
                    }
                    else if ( lowToMiddleThreshold > max )
                    {
                        this.lowToMiddleInput.setError(this.getString(R.string.value_no_larger_max));
                        dataValid = false;
                    }
                }

                String middleToHighText = this.middleToHighInput.getText().toString();
                if ( middleToHighText.equals("") )
                    middleToHighThreshold = Double.MAX_VALUE;
                else
                {
                    try {
                        middleToHighThreshold = Double.parseDouble(middleToHighText);
                    } catch (NumberFormatException e) {
                        middleToHighThreshold = Double.NaN;
                        this.middleToHighInput.setError(this.getString(R.string.validation_invalid_number));
                        dataValid = false;
                    }
                    // The high threshold may not be below the low one. A blank low threshold is
                    // MAX_VALUE, so any high value fails and the error goes on the low field: with
                    // the low field blank and high 50, 50 < MAX_VALUE.
                    if ( middleToHighThreshold < lowToMiddleThreshold )
                    {
                        if ( lowToMiddleThreshold == Double.MAX_VALUE )
                            this.lowToMiddleInput.setError(this.getString(R.string.error_high_without_middle));
                        else
                            this.middleToHighInput.setError(this.getString(R.string.error_incompatible_thresholds));

                        dataValid = false;
                    }
                    // The high threshold is also bounded by min and max; an error here replaces an
                    // ordering error set just above on the same field.
                    if ( middleToHighThreshold < min )
                    {
                        this.middleToHighInput.setError(this.getString(R.string.value_no_smaller_min));
                        dataValid = false;
                    }
                    else if (middleToHighThreshold > max)
                    {
                        this.middleToHighInput.setError(this.getString(R.string.value_no_larger_max));
                        dataValid = false;
                    }
                }

                // OK, everything checks above. Create the gauge tile
                if (! dataValid)
                    return true;

                // Always calculate the path string in case anything has changed...
                expression = TransmitterUtils.buildPathString((BriritiaApp) this.getApplication());

                // Editing updates the loaded gauge in place, so the put below overwrites it; a new
                // gauge is built from the same values.
                if (editMode)
                {
                    // Update the gauge data
                    this.gauge.setTitle(name);
                    this.gauge.setExpression(expression);
                    this.gauge.setSourceUnit(this.unitRepository.findUnit(this.expressionUnitInput.getText().toString()));
                    this.gauge.setDisplayUnit(this.unitRepository.findUnit(this.selectedUnit));
                    this.gauge.setLowIndicatorColour(this.lowColor);
                    this.gauge.setMiddleIndicatorColour(this.middleColor);
                    this.gauge.setHighIndicatorColour(this.highColor);
                    this.gauge.setLowToMiddleThreshold(lowToMiddleThreshold);
                    this.gauge.setMiddleToHighThreshold(middleToHighThreshold);
                    this.gauge.setMin(min);
                    this.gauge.setMax(max);
                }
                else
                {
                    this.gauge = new Gauge(name, expression,
                            unitRepository.findUnit(this.expressionUnitInput.getText().toString()),
                            unitRepository.findUnit(this.selectedUnit),
                            this.lowColor, this.middleColor, this.highColor,
                            lowToMiddleThreshold, middleToHighThreshold, min, max);
                    // Save the tile in a location in the dashboard list view behind any others
                    List<Tile> tiles = gaugeRepository.loadProjectItems(project);
                    // New tiles go after the highest existing position: with tiles at 1, 4 and 2
                    // the gauge gets 5; with no tiles the MIN_VALUE start clamps to 0 and the
                    // gauge gets 1.
                    int highestPosition = Integer.MIN_VALUE;
                    for (Tile tile : tiles)
                    {
                        if (tile.getDashboardPosition() > highestPosition)
                            highestPosition = tile.getDashboardPosition();
                    }

                    highestPosition = highestPosition < 0 ? 0 : highestPosition;
                    this.gauge.setDashboardPosition(highestPosition + 1);

                    // Links the new gauge to its project; an edited gauge keeps its existing link.
                    this.gauge.project.setTarget(this.project);
                }

                // If it's a corrupt unit then flag that fact
                if ((this.gauge.getDisplayUnit().getTarget() == null) && // It's unknown to us
                        !selectedUnit.equalsIgnoreCase("None")) // We didn't specify no display unit
                    this.gauge.setUnknownDisplayUnitName(selectedUnit);
                else
                    this.gauge.setUnknownDisplayUnitName(null);

                ((BriritiaApp) this.getApplication()).getGaugeBox().put(this.gauge);

                // Write the expression to the expression element entity box
                gaugeRepository.saveExpressions(gauge, expressionTerms);

                // Update the last edited date for the project
                project.setLatestEdit(new Date());
                projectBox.put(project);

                // Set before leaving, so no discard prompt can follow.
                changesSaved = true;

                Intent intent = new Intent(this, DashboardActivity.class);
                intent.putExtra("id", this.project.getId());
                // Passes editMode on to the dashboard, as returnToTiles does.
                intent.putExtra("edit_mode", editMode);
                startActivity(intent);
                finish();

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Expression terms are not written here; they stay in BriritiaApp, and expressionLoaded
        // stops onCreate from reloading over them.
        outState.putBoolean("expressionLoaded", this.expressionLoaded);
        outState.putInt("lowColor", this.lowColor);
        outState.putInt("middleColor", this.middleColor);
        outState.putInt("highColor", this.highColor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any accepted result counts as an unsaved change; a cancelled result changes nothing
        // except for request code 3.
        if (resultCode == RESULT_OK) {
            this.changesSaved = false;
            switch(requestCode)
            {
                case 0: // Low colour
                    // The picked colour resource id replaces the old one and is painted at once.
                    this.lowColor = data.getIntExtra("selected_color", -1);
                    this.lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), this.lowColor, null));
                    break;
                case 1: // Middle colour
                    this.middleColor = data.getIntExtra("selected_color", -1);
                    this.middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), this.middleColor, null));
                    break;
                case 2: // High colour
                    this.highColor = data.getIntExtra("selected_color", -1);
                    this.highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), this.highColor, null));
                    break;
                case 3: // Expression selection
                    this.expressionTerms = ((BriritiaApp) this.getApplication()).getExpressionNodes();
                    // The copy lets a later cancelled edit, which may have changed the shared
                    // list, still restore exactly these terms.
                    this.acceptedTerms = TransmitterUtils.copyExpressionNodes(this.expressionTerms, (BriritiaApp) this.getApplication());
                    this.expressionInput.setText(TransmitterUtils.formatSelection(expressionTerms, (BriritiaApp) this.getApplication(), project));
                    this.expressionInput.setError(null);

                    // Transmitters are read again for the new expression before the source unit is
                    // guessed.
                    this.transmitters = TransmitterUtils.getTransmitters((BriritiaApp) this.getApplication());

                    // See if we can fill in the source unit from the transmitters
                    // A transmitter that no longer exists (null) or has no unit leaves the unit as it is.
                    if (this.transmitters.size() > 0 && !this.transmitters.contains(null) && this.transmitters.get(0).getUnit() != null)
                    {
                        // Every transmitter must share the first one's unit; a later null unit
                        // also counts as different.
                        String sourceUnit = this.transmitters.get(0).getUnit();

                        boolean multipleSourceUnits = false;

                        for (Transmitter t : this.transmitters)
                        {
                            if (!sourceUnit.equals( t.getUnit() ) )
                            {
                                multipleSourceUnits = true;
                                break;
                            }
                        }

                        // Only a single shared unit fills the source field; mixed units leave it
                        // as it was.
                        if (!multipleSourceUnits)
                        {
                            // When a display unit has already been chosen, the watcher is
                            // suppressed so that the rebuild below can keep that choice.
                            if (this.selectedUnit != null)
                                this.suppressUnitUpdate = true;
                            this.expressionUnitInput.setText(sourceUnit);

                            if (this.suppressUnitUpdate)
                            {
                                this.suppressUnitUpdate = false;

                                // The list becomes "None", then the previous choice, then the
                                // other listed units, and position 1 reselects the previous
                                // choice. With a previous choice "psi" and a source "bar" that
                                // lists only "bar", it is None, psi, bar, and psi stays selected.
                                this.matchingUnits = this.unitRepository.listUnits(sourceUnit);

                                this.unitNames.clear();
                                this.unitNames.add("None");

                                if ( !this.selectedUnit.equals("None") )
                                    this.unitNames.add(this.selectedUnit);

                                for (Unit unit : this.matchingUnits)
                                {
                                    if (! unit.getName().equals(this.selectedUnit))
                                        this.unitNames.add(unit.getName());
                                }

                                this.unitAdapter.notifyDataSetChanged();

                                // A previous "None" stays at position 0.
                                if (this.selectedUnit.equals("None"))
                                    this.unitSpinner.setSelection(0);
                                else
                                    this.unitSpinner.setSelection(1);
                            }
                        }
                    }

                    break;
            }
        }
        else
        {
            // When expression selection is cancelled, the application's shared terms are reset: to
            // a copy of the terms last accepted here (which the next edit leaves alone), else to
            // the stored expression when editing, or to a single empty node for a new gauge.
            // Whatever ExpressionActivity left there is discarded.
            if (requestCode == 3)
            {
                // A gauge must always contain an expression - if there is one being edited retrieve that and add beneath,
                // if there is no expression then create a default structure, if we are creating a new gauge then
                // go ahead and create an expression.
                if (this.acceptedTerms != null)
                {
                    this.expressionTerms = TransmitterUtils.copyExpressionNodes(this.acceptedTerms, (BriritiaApp) this.getApplication());

                    ((BriritiaApp) this.getApplication()).setExpressionNodes(expressionTerms);
                }
                else if (editMode)
                {
                    // Now retrieve any expression
                    this.expressionTerms = gaugeRepository.loadExpressions(this.gauge);
                    if (this.expressionTerms == null)
                    {
                        this.expressionTerms = new ArrayList<>();
                        this.expressionTerms.add(new ExpressionNode(((BriritiaApp) this.getApplication()).getExpressionElementBox()));
                    }

                    ((BriritiaApp) this.getApplication()).setExpressionNodes(expressionTerms);
                }
                else
                {
                    this.expressionTerms = new ArrayList<>();
                    this.expressionTerms.add(new ExpressionNode(((BriritiaApp) this.getApplication()).getExpressionElementBox()));

                    ((BriritiaApp) this.getApplication()).setExpressionNodes(expressionTerms);
                }
            }
        }
    }

    // Returns to the dashboard when editing, otherwise to the tile selection screen
    private void returnToTiles()
    {
        Intent tilesIntent;

        if (editMode)
            tilesIntent = new Intent(this, DashboardActivity.class);
        else
            tilesIntent = new Intent(this, AddTileActivity.class);

        // Carries the same id and edit_mode extras as the save path.
        tilesIntent.putExtra("id", this.project.getId());
        tilesIntent.putExtra("edit_mode", this.editMode);

        startActivity(tilesIntent);
        // finish removes this screen, so pressing back on the next one does not return here.
        finish();
    }
}
