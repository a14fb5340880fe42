/*
 * Collects a tile name, an expression, a source unit, a display unit, two thresholds and three
 * colours, then validates them and saves one indicator for a project. onCreate reads the project
 * id and, when a nonzero indicator_id arrives, loads that indicator and fills the form from it. It
 * then attaches watchers that clear isSaved on edits. The expression builder and colour picker run
 * as child activities under request codes 3 and 0 to 2, and onActivityResult routes each result
 * back by that code. Saving writes the indicator, its expression terms and the project, then opens
 * the dashboard. Leaving with unsaved edits asks first.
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
import com.briritia.b24.entities.Indicator;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.entities.Unit;
import com.briritia.b24.model.ExpressionNode;
import com.briritia.b24.model.Tile;
import com.briritia.b24.repository.ProjectContentStore;
import com.briritia.b24.repository.TransmitterStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.objectbox.Box;

/**
 * Screen for creating or editing an indicator tile: a name, an expression, a source unit, a
 * display unit, and three colours split by two optional thresholds. Expression terms are shared
 * with the expression builder through the application object (getExpressionNodes/setExpressionNodes), not passed in
 * intents.
 */
public class AddIndicatorTileActivity extends AppCompatActivity {
    /**
     * Filled by TransmitterUtils.getTransmitters for the current expression; a null entry is
     * treated as a reference the expression can no longer resolve.
     */
    private List<Transmitter> transmitters;

    private TextInputEditText nameInput;
    private TextInputEditText expressionInput;
    private TextInputEditText expressionUnitInput;
    /**
     * Starts true so the first onItemSelected callback after the listener is attached is not
     * counted as a user edit.
     */
    private boolean skipNextSelection;

    /**
     * Working list of expression terms; it is read from and published back to the application
     * object so the expression builder sees the same terms.
     */
    private List<ExpressionNode> expressionTerms;
    private List<ExpressionNode> acceptedTerms; // Last accepted in ExpressionActivity, kept apart from the list it edits
    /**
     * Loaded from the repository in edit mode; in create mode it stays null until save builds a
     * new Indicator.
     */
    private Indicator indicator;
    private Project project;
    private Spinner unitSpinner;
    private List<Unit> units;
    /**
     * Backs unitAdapter, so a spinner position maps straight to an index here; every rebuild in
     * this class puts "None" at index 0.
     */
    private List<String> unitNames;
    private ArrayAdapter<String> unitAdapter;

    private TransmitterStore unitRepository;
    private ProjectContentStore indicatorRepository;
    private Box<Project> projectBox;
    /**
     * Name shown at the chosen spinner position; null until the unit watcher or the spinner
     * listener first sets it.
     */
    private String selectedUnit;

    /**
     * True only when the intent carried a nonzero indicator_id; it picks update versus insert on
     * save and the screen navigateAway returns to.
     */
    private boolean editMode;
    /**
     * Saved across recreation so edit mode does not replace terms already held by the application
     * object with the stored ones.
     */
    boolean expressionLoaded;

    //Mutable tile colour
    private int lowColor;
    private int middleColor;
    private int highColor;

    private TextInputEditText lowToMiddleInput;
    private TextInputEditText middleToHighInput;
    private Button lowColorButton;
    private Button middleColorButton;
    private Button highColorButton;

    //Prompt before discarding unsaved changes
    private boolean isSaved;
    /**
     * Raised by onActivityResult while it auto-fills the source unit, so the unit watcher does not
     * rebuild the list and reset the display unit the user already picked.
     */
    private boolean suppressUnitUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_indicator_tile);

        setTitle(getResources().getString(R.string.indicator_tile));
        units = new ArrayList<>();
        unitNames = new ArrayList<>();
        unitNames.add("None");
        selectedUnit = null;
        isSaved = true;
        editMode = false;
        skipNextSelection = true;
        // Colours are held as colour resource ids, not ARGB values; every use resolves them
        // through ResourcesCompat.getColor.
        lowColor = R.color.colorPicker3;
        middleColor = R.color.colorPicker8;
        highColor = R.color.colorPicker7;
        expressionLoaded = false;

        // Only colours and expressionLoaded are restored here; the other fields come from the
        // application object or are refilled below.
        if(savedInstanceState != null)
        {
            lowColor = savedInstanceState.getInt("lowColor");
            middleColor = savedInstanceState.getInt("middleColor");
            highColor = savedInstanceState.getInt("highColor");
            expressionLoaded = savedInstanceState.getBoolean("expressionLoaded");
        }

        transmitters = new ArrayList<>();
        unitRepository = new TransmitterStore((BriritiaApp)getApplication());
        indicatorRepository = new ProjectContentStore((BriritiaApp)getApplication());

        // Get the intent that started this activity
        Intent intent = getIntent();
        // A missing extra reads as 0, which is treated as no project.
        final long projectId = intent.getLongExtra("id", 0);
        if (projectId==0) {
            finish();
        }
        projectBox = ((BriritiaApp)getApplication()).getProjectBox();
        project = projectBox.get(projectId);
        // Picks up whatever terms the application object already holds, which after recreation are
        // the ones being edited.
        expressionTerms = ((BriritiaApp)getApplication()).getExpressionNodes();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Configure the home display of the action bar
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        unitSpinner = findViewById(R.id.add_indicator_display_unit);
        unitAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unitNames);
        unitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(unitAdapter);

        nameInput = findViewById(R.id.add_indicator_name);
        nameInput.setError(null);
        expressionInput = findViewById(R.id.add_indicator_expression_placeholder);
        expressionInput.setError(null);
        // Tapping the expression field opens the builder under request code 3, passing the current
        // tile name and project id; the result is handled in onActivityResult.
        expressionInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expressionInput.setError(null);
                Intent newIntent = new Intent(AddIndicatorTileActivity.this, ExpressionActivity.class);
                newIntent.putExtra("tile_name", nameInput.getText().toString());
                newIntent.putExtra("id", projectId);
                startActivityForResult(newIntent, 3);
            }
        });
        expressionUnitInput = findViewById(R.id.add_indicator_expression_unit);

        lowToMiddleInput = findViewById(R.id.add_indicator_low_to_middle);
        lowToMiddleInput.setError(null);
        middleToHighInput = findViewById(R.id.add_indicator_middle_to_high);
        middleToHighInput.setError(null);

        lowColorButton = findViewById(R.id.add_indicator_low_color);
        lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
        middleColorButton = findViewById(R.id.add_indicator_middle_color);
        middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
        highColorButton = findViewById(R.id.add_indicator_high_color);
        highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));

        // Rebuilds the display-unit choices from the typed source unit. With "kg" and a repository
        // answer of [kg, kgf], the names become [None, kg, kgf] and index 1 is chosen for the
        // exact match. With no matches for "xyz" the list becomes [None, xyz] and index 1 is
        // chosen. Empty text leaves [None] with index 0.
        expressionUnitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //nop
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Set only while onActivityResult fills this field itself; setText runs this
                // callback synchronously, so the flag is still raised here.
                if(suppressUnitUpdate)
                    return;

                String currentName = s.toString();
                unitNames.clear();
                int defaultSelection = 0; //None
                if(!currentName.equals(""))
                {
                    units = unitRepository.listUnits(currentName);
                    unitNames.add("None");
                    if(units.size() == 0)
                    {
                        unitNames.add(currentName);
                        defaultSelection = 1;
                    }
                    else
                    {
                        //Populate the list of available units
                        for (int i = 0; i < units.size(); i++) {
                            Unit unit = units.get(i);
                            unitNames.add(unit.getName());

                            //See if the unit matches what was entered
                            if (unit.getName().equals(currentName))
                                defaultSelection = i + 1;
                        }
                    }
                }
                else
                {
                    units.clear();
                    unitNames.add("None");
                }
                unitAdapter.notifyDataSetChanged();
                unitSpinner.setSelection(defaultSelection);
                // Set directly, because during onCreate's edit-mode fill the spinner listener is
                // not attached yet and would not update selectedUnit.
                selectedUnit = unitNames.get(defaultSelection);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for programmatic setText as well, which is why the edit-mode fill resets
                // isSaved afterwards.
                isSaved = false;
            }
        });

        long id = intent.getLongExtra("indicator_id", 0);
        if (id != 0)
        {
            editMode = true;
            indicator = indicatorRepository.getIndicator(id);
            // The stored indicator is gone: go back to the dashboard and return before any
            // listener is attached.
            if(indicator == null){
                Intent newIntent = new Intent(AddIndicatorTileActivity.this,
                        DashboardActivity.class);
                newIntent.putExtra("id", project.getId());
                startActivity(newIntent);
                finish();
                return;
            }
            // Skipped after recreation so the terms edited in the builder are kept instead of
            // being replaced by the stored ones.
            if(!expressionLoaded) {
                expressionTerms = indicatorRepository.loadExpressions(indicator);
                if (expressionTerms == null) {
                    expressionTerms = new ArrayList<>();
                    // With nothing stored, start from a single empty term, as the cancel path in
                    // onActivityResult does.
                    expressionTerms.add(new ExpressionNode(((BriritiaApp) getApplication()).getExpressionElementBox()));
                }
                expressionLoaded = true;
                ((BriritiaApp) getApplication()).setExpressionNodes(expressionTerms);
            }
            nameInput.setText(indicator.getTitle());
            expressionInput.setText(TransmitterUtils.formatSelection(expressionTerms, (BriritiaApp)getApplication(), project));

            transmitters = TransmitterUtils.getTransmitters((BriritiaApp)getApplication());
            // A null transmitter only flags the field; the form still loads so the user can
            // rebuild the expression.
            for (Transmitter transmitter : transmitters) {
                if (transmitter == null) {
                    expressionInput.setError(getString(R.string.error_bad_tile_expression));
                    break;
                }
            }

            // Setting the source unit text runs the unit watcher, which rebuilds unitNames and
            // preselects the exact match. If the stored display unit has the same name, that
            // preselection already matches. A null display unit forces "None", and a different
            // name is searched in the rebuilt list, keeping the watcher's choice if it is absent.
            if(indicator.getSourceUnit().getTarget() != null) {
                expressionUnitInput.setText(indicator.getSourceUnit().getTarget().getName());
                if (indicator.getDisplayUnit().getTarget() == null) {
                    unitSpinner.setSelection(0);
                }
                else if (!indicator.getSourceUnit().getTarget().getName().equals(indicator.getDisplayUnit().getTarget().getName())) {
                    //Select the stored display unit if it is listed
                    for (int i = 0; i < unitNames.size(); i++) {
                        if (unitNames.get(i).equals(indicator.getDisplayUnit().getTarget().getName())) {
                            unitSpinner.setSelection(i);
                            break;
                        }
                    }
                }
            }
            else if(indicator.getUnknownDisplayUnitName() != null){
                // A display unit name that matched no unit at save time is put back in the source
                // unit field, where the watcher offers it again.
                expressionUnitInput.setText(indicator.getUnknownDisplayUnitName());
            }
            // Double.MAX_VALUE is what save stores for an empty threshold, so only real thresholds
            // are written back into the fields.
            if(indicator.getLowToMiddleThreshold() < Double.MAX_VALUE)
                lowToMiddleInput.setText(TransmitterUtils.formatDecimal(indicator.getLowToMiddleThreshold(), 6));
            if(indicator.getMiddleToHighThreshold() < Double.MAX_VALUE)
                middleToHighInput.setText(TransmitterUtils.formatDecimal(indicator.getMiddleToHighThreshold(), 6));

            //Pick up colors
            lowColor = indicator.getLowIndicatorColour();
            middleColor = indicator.getMiddleIndicatorColour();
            highColor = indicator.getHighIndicatorColour();

            // Colours picked before recreation win over the stored ones.
            if(savedInstanceState != null)
            {
                lowColor = savedInstanceState.getInt("lowColor");
                middleColor = savedInstanceState.getInt("middleColor");
                highColor = savedInstanceState.getInt("highColor");
            }

            lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), lowColor, null));
            middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), middleColor, null));
            highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(), highColor, null));
            // Filling the source unit above ran its watcher, which is no change by the user.
            isSaved = true;
        }

        // Attached only after the edit-mode fill, so that fill's setSelection calls reach this
        // listener later at most once, and that first callback is absorbed by skipNextSelection.
        unitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedUnit = unitNames.get(position);
                if(skipNextSelection)
                    skipNextSelection = false;
                else
                    isSaved = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Remove error when checking or going back, etc
                nameInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //nop
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Note that we're no longer in a saved state
                isSaved = false;

            }
        });

        lowToMiddleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Remove error when checking or going back, etc
                lowToMiddleInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //nop
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Note that we're no longer in a saved state
                isSaved = false;

            }
        });

        middleToHighInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Remove error when checking or going back, etc
                middleToHighInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //nop
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Note that we're no longer in a saved state
                isSaved = false;

            }
        });

        // Request codes 0, 1 and 2 pick the low, middle and high colour branches in
        // onActivityResult.
        lowColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(AddIndicatorTileActivity.this, SelectColorActivity.class);
                startActivityForResult(newIntent, 0);
            }
        });

        middleColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(AddIndicatorTileActivity.this, SelectColorActivity.class);
                startActivityForResult(newIntent, 1);
            }
        });

        highColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(AddIndicatorTileActivity.this, SelectColorActivity.class);
                startActivityForResult(newIntent, 2);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button takes the same path as onBackPressed: confirm if there are unsaved edits,
        // otherwise leave through navigateAway.
        if (id == android.R.id.home) {
            if(!isSaved){
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setTitle(getString(R.string.discard_changes_title));
                dialog.setMessage(getString(R.string.discard_changes_message));
                dialog.setPositiveButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        navigateAway();
                    }
                });
                // A null listener on "stay" just dismisses the dialog and keeps the form.
                dialog.setNegativeButton(R.string.stay, null).show();
            }
            else{
                navigateAway();
            }

            return true;
        }

        if (id == R.id.action_save) {
            boolean ok = true;

            // Trimmed and with runs of spaces collapsed: "  Tank   level " becomes "Tank level".
            // Only spaces are collapsed; tabs are left as they are.
            String name = nameInput.getText().toString().trim();
            //Collapse white space
            name = name.replaceAll(" +", " ");
            if(name.equals("")) {
                nameInput.setError(getString(R.string.error_no_tile_name));
                ok = false;
            }

            // Built from the expression state in the application object; null is reported as a bad
            // expression and an empty string as no expression.
            String expressionPath = TransmitterUtils.buildPathString((BriritiaApp)getApplication());
            if(expressionPath == null) {
                expressionInput.setError(getString(R.string.error_bad_tile_expression));
                ok = false;
            }
            else if(expressionPath.equals("")) {
                expressionInput.setError(getString(R.string.error_no_tile_expression));
                ok = false;
            }

            String lowToMiddleText = lowToMiddleInput.getText().toString();
            double lowToMiddle;
            // An empty threshold is stored as Double.MAX_VALUE, meaning not set; onCreate shows
            // only values below it.
            if(lowToMiddleText.equals(""))
                lowToMiddle = Double.MAX_VALUE; //No need to set an error
            else {
                try {
                    lowToMiddle = Double.parseDouble(lowToMiddleText);
                } catch (NumberFormatException e) {
                    // A lone sign or decimal point is not a number. NaN fails the comparison
                    // below, so no other error replaces the field's own.
                    lowToMiddle = Double.NaN;
                    lowToMiddleInput.setError(getString(R.string.validation_invalid_number));
                    ok = false;
                }
            }

            String middleToHighText = middleToHighInput.getText().toString();
            double middleToHigh;
            if(middleToHighText.equals(""))
                middleToHigh = Double.MAX_VALUE; //No need to set an error
            else{
                try {
                    middleToHigh = Double.parseDouble(middleToHighText);
                } catch (NumberFormatException e) {
                    middleToHigh = Double.NaN;
                    middleToHighInput.setError(getString(R.string.validation_invalid_number));
                    ok = false;
                }
                // Checked only when the upper threshold was entered. Low empty and high 5 gives 5
                // < MAX_VALUE, so the low field reports a high threshold without a middle one. Low
                // 10 and high 5 reports incompatible thresholds on the high field. Low 5 and high
                // 10 passes. With an unparsable low, 5 < NaN is false, so that field keeps its own
                // error.
                if(middleToHigh < lowToMiddle) {
                    if(lowToMiddle == Double.MAX_VALUE)
                        lowToMiddleInput.setError(getString(R.string.error_high_without_middle));
                    else
                        middleToHighInput.setError(getString(R.string.error_incompatible_thresholds));
                    ok = false;
                }
            }

            // All field errors are set before this check, so the user sees every problem at once.
            if(!ok)
                return true;

            expressionPath = TransmitterUtils.buildPathString((BriritiaApp)getApplication());

            if(editMode){
                indicator.setTitle(name);
                indicator.setExpression(expressionPath);
                // A name with no matching unit leaves the relation target empty; the branch before
                // the put keeps the typed display name in that case.
                indicator.setSourceUnit(unitRepository.findUnit(expressionUnitInput.getText().toString()));
                indicator.setDisplayUnit(unitRepository.findUnit(selectedUnit));
                indicator.setLowIndicatorColour(lowColor);
                indicator.setMiddleIndicatorColour(middleColor);
                indicator.setHighIndicatorColour(highColor);
                indicator.setLowToMiddleThreshold(lowToMiddle);
                indicator.setMiddleToHighThreshold(middleToHigh);
            }
            else {
                indicator = new Indicator(name,
                        expressionPath,
                        unitRepository.findUnit(expressionUnitInput.getText().toString()),
                        unitRepository.findUnit(selectedUnit),
                        lowColor,
                        middleColor,
                        highColor,
                        lowToMiddle,
                        middleToHigh);
                // The new tile goes after the last one: positions 1, 2 and 5 give 6. With no
                // tiles, Integer.MIN_VALUE is raised to 0, so the first tile gets position 1.
                List<Tile> items = indicatorRepository.loadProjectItems(project);
                int maxPosition = Integer.MIN_VALUE;
                for(Tile tile : items){
                    if(tile.getDashboardPosition() > maxPosition){
                        maxPosition = tile.getDashboardPosition();
                    }
                }
                if(maxPosition < 0)
                    maxPosition = 0;
                indicator.setDashboardPosition(maxPosition + 1);

                // The project link is set only on creation; an edited indicator keeps the link it
                // already has.
                indicator.project.setTarget(project);
            }

            // A display unit chosen by name but absent from the repository, such as a typed
            // "furlongs", is kept as a plain name so onCreate can restore it. Otherwise any
            // earlier such name is cleared.
            if(indicator.getDisplayUnit().getTarget() == null && !selectedUnit.equalsIgnoreCase("None"))
            {
                indicator.setUnknownDisplayUnitName(selectedUnit);
            }
            else{
                //Clean up
                indicator.setUnknownDisplayUnitName(null);
            }

            ((BriritiaApp)getApplication()).getIndicatorBox().put(indicator);


            //Save expression for Indicator
            indicatorRepository.saveExpressions(indicator, expressionTerms);


            // Touching the project's edit time and putting the project records that its content
            // changed.
            project.setLatestEdit(new Date());
            projectBox.put(project);
            // Set before leaving so no discard prompt can fire on the way out.
            isSaved = true;

            // The dashboard receives edit_mode so it knows whether a tile was changed or added.
            Intent dashboardIntent = new Intent(AddIndicatorTileActivity.this, DashboardActivity.class);
            dashboardIntent.putExtra("id", project.getId());
            dashboardIntent.putExtra("edit_mode", editMode);
            startActivity(dashboardIntent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any accepted result counts as an unsaved change, including a colour picked again with
        // the same value.
        if(resultCode == RESULT_OK) {
            isSaved = false;
            if(requestCode == 0) {
                // A missing extra falls back to -1.
                lowColor = data.getIntExtra("selected_color", -1);
                lowColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(),lowColor, null));
            }else if(requestCode == 1) {
                middleColor = data.getIntExtra("selected_color", -1);
                middleColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(),middleColor, null));
            }else if(requestCode == 2) {
                highColor = data.getIntExtra("selected_color", -1);
                highColorButton.setBackgroundColor(ResourcesCompat.getColor(getResources(),highColor, null));
            }
            else if(requestCode == 3){
                //Expression
                expressionTerms = ((BriritiaApp)getApplication()).getExpressionNodes();
                // A copy of what the builder returned, kept so that a later cancelled builder
                // session can restore exactly this state.
                acceptedTerms = TransmitterUtils.copyExpressionNodes(expressionTerms, (BriritiaApp) getApplication());
                expressionInput.setText(TransmitterUtils.formatSelection(expressionTerms, (BriritiaApp)getApplication(), project));
                expressionInput.setError(null);

                transmitters = TransmitterUtils.getTransmitters((BriritiaApp)getApplication());
                // The unit is auto-filled only when every transmitter in the expression reports
                // the same unit name. For units [kg, kg] it becomes kg. For [kg, N] the field is
                // left as it is, as it is when a transmitter no longer exists (null) or has no unit.
                if(transmitters.size() > 0 && !transmitters.contains(null) && transmitters.get(0).getUnit() != null) {
                    String matchUnit = transmitters.get(0).getUnit();
                    boolean match = true;
                    for (Transmitter t : transmitters) {
                        if (!matchUnit.equals(t.getUnit())) {
                            match = false;
                            break;
                        }
                    }
                    //Autofill unit name if possible
                    if (match) {
                        // A non-null selectedUnit means a display unit was already chosen; the
                        // watcher is suppressed so auto-filling the source unit keeps that choice.
                        if (selectedUnit != null) {
                            suppressUnitUpdate = true;
                        }

                        expressionUnitInput.setText(matchUnit);
                        if (suppressUnitUpdate) {
                            suppressUnitUpdate = false;
                            // Rebuilt by hand with the current choice first after "None". With
                            // selectedUnit "g", matchUnit "kg" and repository units [kg, g], the
                            // list becomes [None, g, kg] and index 1 keeps "g" selected.
                            units = unitRepository.listUnits(matchUnit);
                            unitNames.clear();

                            unitNames.add("None");
                            if (!selectedUnit.equals("None"))
                                unitNames.add(selectedUnit);

                            for (Unit unit : units) {
                                if (!unit.getName().equals(selectedUnit))
                                    unitNames.add(unit.getName());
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
        }

        //If we bailed out from the expression builder
        else if(requestCode == 3){
            // The terms last accepted here come back, as a copy the next edit leaves alone
            if(acceptedTerms != null)
                expressionTerms = TransmitterUtils.copyExpressionNodes(acceptedTerms, (BriritiaApp) getApplication());
            else if(editMode){
                // Edit mode with nothing accepted yet falls back to the stored terms, or one empty
                // term when none are stored.
                expressionTerms = indicatorRepository.loadExpressions(indicator);
                if(expressionTerms == null) {
                    expressionTerms = new ArrayList<>();
                    expressionTerms.add(new ExpressionNode(((BriritiaApp) getApplication()).getExpressionElementBox()));
                }
            }
            else {
                // Create mode with nothing accepted starts again from one empty term. In every
                // branch the result is then published back to the application object.
                expressionTerms = new ArrayList<>();
                expressionTerms.add(new ExpressionNode(((BriritiaApp) getApplication()).getExpressionElementBox()));
            }
            //Restore any terms
            ((BriritiaApp)getApplication()).setExpressionNodes(expressionTerms);
        }
    }

    /**
     * Edit mode returns to the dashboard and create mode to AddTileActivity, both with the project
     * id. finish() removes this screen from the back stack.
     */
    private void navigateAway() {
        Intent intent;
        if(editMode) {
            intent = new Intent(AddIndicatorTileActivity.this, DashboardActivity.class);
        }else {
            intent = new Intent(AddIndicatorTileActivity.this, AddTileActivity.class);
        }
        intent.putExtra("id", project.getId());
        intent.putExtra("edit_mode", editMode);

        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Overrides back without calling super, so leaving always goes through navigateAway; with
        // unsaved edits the user confirms first.
        if(!isSaved){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle(getString(R.string.discard_changes_title));
            dialog.setMessage(getString(R.string.discard_changes_message));
            dialog.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    navigateAway();
                }
            });
            dialog.setNegativeButton(getString(R.string.stay), null).show();
        }
        else{
            navigateAway();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(bundle);

        // Only state the form cannot rebuild is saved here; the expression terms live in the
        // application object and are not written to the bundle.
        bundle.putBoolean("expressionLoaded", expressionLoaded);
        bundle.putInt("lowColor", lowColor);
        bundle.putInt("middleColor", middleColor);
        bundle.putInt("highColor", highColor);
    }
}
