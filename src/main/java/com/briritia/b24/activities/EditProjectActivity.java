/*
 * Edits or creates a project. onCreate loads the project from the project box using the "id"
 * extra, where -1 means a new one, and fills the name, view PIN, timeout spinner and icon.
 * validateAndSave writes the edited values back when the user saves or opens the transmitter list.
 * The saved flag is the shared dirty marker: the text watchers, the spinner listener and the icon
 * picker result clear it, and the back and home paths check it before leaving. The icon id lives
 * in the ImageView's tag. Form state survives recreation through the instance Bundle, and survives
 * the trip to LinkedTransmittersActivity through activity-private preferences, which onCreate
 * reads once and then clears.
 */
package com.briritia.b24.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.ProjectEntityInfo;
import com.briritia.b24.repository.ProjectContentStore;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.Arrays;
import java.util.Date;

public class EditProjectActivity extends AppCompatActivity
        implements AdapterView.OnItemSelectedListener {

    private TextInputEditText nameInput;
    private TextInputEditText viewPinInput;
    private Spinner timeoutSpinner;
    private TextInputEditText timeoutInput;
    private FloatingActionButton addIconButton;
    private ImageView iconView;
    private TextView noIconView;
    /**
     * Text field used as a button; its text shows how many transmitters are linked, and a click
     * opens the linked transmitters screen.
     */
    private TextInputEditText transmittersButton;
    /**
     * Project being edited; a new one has no stored id until validateAndSave puts it in the box,
     * which is why an id below 1 marks it as not yet stored.
     */
    private Project project;
    private TextView timeoutLabel;
    /**
     * False once the form differs from what was last loaded or stored; back and home check it to
     * decide whether to ask before discarding.
     */
    private boolean saved;
    /**
     * Set in onCreate so the spinner's first onItemSelected callback, fired when it is populated,
     * does not clear saved.
     */
    private boolean skipSpinnerChange;
    /**
     * Text of the selected timeout entry; its leading number up to the first space is the timeout
     * stored in the project.
     */
    private String timeout;
    private Box<Project> projectBox;
    /**
     * Activity-private preferences that carry the form across the trip to the transmitter list,
     * using the same keys as the saved instance Bundle.
     */
    SharedPreferences preferences;

    /**
     * Validates the form and shows field errors; only when every check passes does it copy the
     * values into project, put it in the box and return true. Callers assign the result to saved,
     * which also undoes the saved = false that setText on the name triggers through its watcher.
     */
    private boolean validateAndSave() {

        // Trim the name and collapse repeated spaces
        String name = nameInput.getText().toString().trim().replaceAll(" +", " ");
        // Writing the cleaned name back lets the user see what will be stored, e.g. "  My   Site "
        // becomes "My Site".
        nameInput.setText(name);
        boolean valid = true;

        // Do we have a project name?
        if (name.equals("")) {
            nameInput.setError(getString(R.string.error_no_project_name));
            valid = false;
        }

        // Do we have a timeout?
        if (timeout == null) {
            timeoutInput.setError(getString(R.string.error_no_timeout));
            valid = false;
        }

        // Do we have a valid PIN?
        if (viewPinInput.getText().toString().length() != 4) {
            viewPinInput.setError(getString(R.string.error_bab_pin));
            valid = false;
        }

        // Check if we have validation errors
        if (!valid) {
            return false;
        }

        // Reject the name if another project already uses it
        QueryBuilder<Project> builder = projectBox.query();
        builder.equal(ProjectEntityInfo.nameProperty, name);
        Project existingProject = builder.build().findFirst();
        // A match on the project's own id is allowed, so resaving an existing project under its
        // unchanged name succeeds.
        if (existingProject != null && existingProject.getId() != project.getId()) {

            Snackbar snackbar = Snackbar.make(nameInput, String.format(getString(R.string.project_exists_snack), name), Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            snackbar.show();

            nameInput.setError(getString(R.string.project_exists_error));
            return false;
        }

        // We have everything. Update the project object
        project.setName(name);
        // Takes the number before the first space of the timeout text, so an entry starting "30 "
        // stores 30.
        project.setTimeout(Integer.parseInt(timeout.substring(0, timeout.indexOf(' '))));
        int iconId;
        // A missing tag means no icon; -1 is the no-icon value used throughout.
        if (iconView.getTag() == null) {
            iconId = -1;
        } else {
            iconId = (int) iconView.getTag();
        }
        project.setIcon(iconId);
        project.setViewPin(viewPinInput.getText().toString());
        project.setLatestEdit(new Date());

        // Save!
        projectBox.put(project);

        return true;
    }

    /**
     * Handles the icon picker started with request code 0 from both the add button and the icon
     * view; the picker returns its choice in the "selected_icon" extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                int selectedIcon = data.getIntExtra("selected_icon", -1);

                // A missing choice (-1) and the do-not-disturb drawable both mean no icon; the
                // else branch turns either into -1 before it is compared and stored.
                if ((selectedIcon > -1) & (selectedIcon != R.drawable.ic_do_not_disturb_red_24dp)) {

                    noIconView.setVisibility(View.GONE);
                    iconView.setImageResource(selectedIcon);
                    iconView.setVisibility(View.VISIBLE);
                    addIconButton.setVisibility(View.INVISIBLE);
                } else {
                    noIconView.setVisibility(View.VISIBLE);
                    iconView.setVisibility(View.GONE);
                    addIconButton.setVisibility(View.VISIBLE);
                    selectedIcon = -1;
                }

                // Only a real change of icon marks the form unsaved and updates the tag, which
                // validateAndSave and the state savers read.
                if ((int) iconView.getTag() != selectedIcon) {

                    saved = false;
                    iconView.setTag(selectedIcon);
                }
            }
        }
    }

    /**
     * Goes back to the projects list, asking first when saved is false; choosing to stay just
     * closes the dialog.
     */
    @Override
    public void onBackPressed() {

        // Pop up warning!
        if (!saved) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditProjectActivity.this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(R.string.discard_changes_title));
            builder.setMessage(getString(R.string.discard_changes_message));
            builder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    startActivity(new Intent(EditProjectActivity.this, ProjectsActivity.class));
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.stay), null);
            builder.show();
        } else {
            startActivity(new Intent(EditProjectActivity.this, ProjectsActivity.class));
            finish();
        }
    }

    /**
     * Resolves the project, restores any pending form state, and wires the listeners; fields are
     * filled from the project only when nothing was restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_project);

        projectBox = ((BriritiaApp) getApplication()).getProjectBox();

        // Extract id and validate it
        long id = getIntent().getLongExtra("id", 0);
        // A missing extra reads as 0 and closes the screen; the return matters because finish()
        // does not stop the rest of onCreate.
        if (id == 0) { finish(); return; }

        // Are we creating a new project?
        if (id == -1) {

            // Creating a new project
            setTitle(getString(R.string.new_project));
            // A fresh project starts with an empty name, PIN "0000" and timeout 12, which the
            // timeout loop below compares with each spinner entry's leading number.
            project = new Project("", "0000", 12);
        } else {

            // Editing an existing project
            setTitle(getString(R.string.edit_project));
            project = projectBox.get(id);
        }
        saved = true;
        skipSpinnerChange = true;

        preferences = getPreferences(MODE_PRIVATE);

        // Cache the fields
        transmittersButton = findViewById(R.id.edit_project_tx);
        timeoutSpinner = findViewById(R.id.edit_project_timeout_spinner);
        nameInput = findViewById(R.id.edit_project_name);
        viewPinInput = findViewById(R.id.edit_project_view_pin);
        timeoutLabel = findViewById(R.id.edit_project_timeout_label);
        timeoutInput = findViewById(R.id.edit_project_timeout);
        addIconButton = findViewById(R.id.edit_project_add_icon);
        iconView = findViewById(R.id.edit_project_icon);
        noIconView = findViewById(R.id.edit_project_no_icon);

        String[] timeOuts = getResources().getStringArray(R.array.timeouts_array);

        // Restore values from the saved instance state or from the preferences
        int iconResource = -2, length;
        boolean stateRestored = false;
        String restoredTimeout = null, nameString = "", viewPinString = "";

        // The Bundle is read first; any value present in the preferences then overrides it, since
        // the preferences hold the state written just before leaving for the transmitter list.
        if (savedInstanceState != null) {

            nameString = savedInstanceState.getString("name", "");
            viewPinString = savedInstanceState.getString("view_pin", "");
            iconResource = savedInstanceState.getInt("icon", -1);
            restoredTimeout = savedInstanceState.getString("timeout", null);
            stateRestored = true;
        }

        if (preferences.getString("name", null) != null) {
            nameString = preferences.getString("name", null);
            stateRestored = true;
        }

        if (preferences.getString("view_pin", null) != null) {
            viewPinString = preferences.getString("view_pin", null);
            stateRestored = true;
        }

        if (preferences.getString("timeout", null) != null) {
            restoredTimeout = preferences.getString("timeout", null);
            stateRestored = true;
        }

        if (preferences.getInt("icon", -2) != -2) {
            iconResource = preferences.getInt("icon", -2);
            stateRestored = true;
        }

        if (stateRestored) {

            // The dirty flag is kept only in the preferences; without that key, as when only the
            // Bundle supplied state, the form counts as saved.
            saved = preferences.getBoolean("saved", true);

            // Clearing the keys makes the next fresh open of this screen load from the project
            // instead of this old form; putString with null removes a key, and -2 is the icon
            // marker checked above.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("icon", -2);
            editor.putString("name", null);
            editor.putString("view_pin", null);
            editor.putString("timeout", null);
            editor.remove("saved");
            editor.apply();

            nameInput.setText(nameString);
            viewPinInput.setText(viewPinString);

            if (iconResource > -1) {

                iconView.setImageResource(iconResource);
                iconView.setTag(iconResource);
                noIconView.setVisibility(View.GONE);
                iconView.setVisibility(View.VISIBLE);
            } else {
                noIconView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
            }

            // The restored text is matched against the entries to find the spinner position; if
            // none matches, timeout stays unset here.
            if (restoredTimeout != null) {

                timeoutLabel.setVisibility(View.VISIBLE);
                length = timeOuts.length;

                for (int k = 0; k < length; k++) {

                    if (restoredTimeout.equals(timeOuts[k])) {

                        timeout = timeOuts[k];
                        timeoutSpinner.setSelection(k);
                        break;
                    }
                }
            } else {
                timeoutLabel.setVisibility(View.INVISIBLE);
            }
        }

        // Configure ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        // Set click listener for "Set Transmitters" button
        ProjectContentStore repo = new ProjectContentStore((BriritiaApp) getApplication());
        // Shows how many transmitters are linked to this id; for a new project the id is -1.
        transmittersButton.setText(String.format(getString(R.string.linked_transmitters_number), repo.listTransmitters(id).size()));
        transmittersButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A project that is not yet stored must be validated and saved first, so the
                // transmitter list receives a real id; if that fails, the user stays here with the
                // field errors.
                if (project.getId() < 1) {
                    saved = validateAndSave();
                    if (!saved) {
                        Snackbar snackbar = Snackbar.make(transmittersButton, getString(R.string.project_valid_before_transmitters), Snackbar.LENGTH_LONG);
                        snackbar.setAction("Action", null);
                        snackbar.show();
                        return;
                    }
                }

                // Stashes the form, including the dirty flag, in the preferences; onCreate
                // restores and clears them when this screen is opened again.
                SharedPreferences.Editor editor = preferences.edit();
                int iconId;
                if (iconView.getTag() == null) {
                    iconId = -1;
                } else {
                    iconId = (int) iconView.getTag();
                }
                editor.putInt("icon", iconId);
                editor.putString("name", nameInput.getText().toString());
                editor.putString("view_pin", viewPinInput.getText().toString());
                editor.putString("timeout", timeout);
                editor.putBoolean("saved", saved);
                editor.apply();

                Intent intent = new Intent(EditProjectActivity.this, LinkedTransmittersActivity.class);
                intent.putExtra("id", project.getId());
                startActivity(intent);

                finish();
            }
        });

        // Create the adapter and specify a layout for the spinner
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                Arrays.asList(getResources().getStringArray(R.array.timeouts_array)));

        // Apply the adapter to the spinner
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeoutSpinner.setAdapter(adapter);
        // The listener is attached after skipSpinnerChange was set, so the spinner's first
        // callback does not mark the form unsaved.
        timeoutSpinner.setOnItemSelectedListener(this);

        // Name
        nameInput.setError(null);
        // Filling the field before adding the watcher keeps this initial text from clearing saved;
        // restored text was already set above.
        if (!stateRestored) nameInput.setText(project.getName());
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit clears an earlier validation error.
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

        // Pin
        viewPinInput.setError(null);
        if (!stateRestored) viewPinInput.setText(project.getViewPin());
        viewPinInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                viewPinInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
            }
        });

        // Set the timeout position
        int seconds, index, max;
        // Entry 0 is never checked. With restored state, an entry must match restoredTimeout by
        // exact text; otherwise the project's timeout is compared with each entry's number parsed
        // up to its first space, e.g. a new project's 12 against an entry starting "12 ".
        max = timeOuts.length;
        for (index = 1; index < max; index++) {
            seconds = Integer.parseInt((timeOuts[index].substring(0, timeOuts[index].indexOf(' '))));
            if (stateRestored ? timeOuts[index].equals(restoredTimeout) : project.getTimeout() == seconds) {

                timeout = timeOuts[index];

                timeoutSpinner.setSelection(index);
                break;
            }
        }

        // The add button and the icon itself both open the picker with request code 0, which
        // onActivityResult handles.
        addIconButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivityForResult(new Intent(getApplicationContext(), SelectIconActivity.class), 0);
            }
        });

        iconView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivityForResult(new Intent(getApplicationContext(), SelectIconActivity.class), 0);
            }
        });


        // Icon
        if (!stateRestored) iconResource = project.getIcon();
        if (iconResource > -1) {

            iconView.setImageResource(iconResource);
            iconView.setTag(iconResource);
            noIconView.setVisibility(View.GONE);
            iconView.setVisibility(View.VISIBLE);
            // The add button is hidden while an icon shows, since tapping the icon also opens the
            // picker.
            addIconButton.setVisibility(View.INVISIBLE);
        } else {
            noIconView.setVisibility(View.VISIBLE);
            iconView.setVisibility(View.GONE);
            iconView.setTag(-1);
            addIconButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Records the picked timeout text and shows its label; the first call after setup is the
     * spinner's own initial selection, so it does not mark the form unsaved.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        timeoutLabel.setVisibility(View.VISIBLE);
        timeoutInput.setError(null);
        timeoutInput.requestFocus();

        // This gets called the first time the spinner loads. Avoid appearing as if changes had been made
        if (skipSpinnerChange)
            skipSpinnerChange = false;
        else
            saved = false;

        timeout = (String) parent.getItemAtPosition(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Save stays on the screen when validation fails, leaving the errors visible; home behaves
     * like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:

                saved = validateAndSave();
                if (saved) {
                    startActivity(new Intent(EditProjectActivity.this, ProjectsActivity.class));
                    finish();
                }
                return true;

            case android.R.id.home:

                // Pop up warning!
                if (!saved) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(EditProjectActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle("Discarding changes");
                    builder.setMessage("Are you sure you want to discard your changes?");
                    builder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            startActivity(new Intent(EditProjectActivity.this, ProjectsActivity.class));
                            finish();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.stay), null);
                    builder.show();
                } else {
                    startActivity(new Intent(EditProjectActivity.this, ProjectsActivity.class));
                    finish();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Writes the same four keys that onCreate reads back; a missing icon tag is written as -1.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
        int iconId;
        if (iconView.getTag() == null) {
            iconId = -1;
        } else {
            iconId = (int) iconView.getTag();
        }
        savedInstanceState.putInt("icon", iconId);
        savedInstanceState.putString("name", nameInput.getText().toString());
        savedInstanceState.putString("view_pin", viewPinInput.getText().toString());
        savedInstanceState.putString("timeout", timeout);
    }
}
