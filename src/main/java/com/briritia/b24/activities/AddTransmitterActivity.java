/*
 * Lets the user enter a four-digit hex tag and a description, and links the transmitter with that
 * tag to the current project. isSaved tracks unsaved edits: it starts true, any text change in
 * either field sets it false, and back or up then asks before discarding. Save checks both fields
 * and creates the transmitter through TransmitterStore when none has that tag. It then calls
 * addTransmitterToProject and reacts to its result code. An optional "tag" extra prefills the tag
 * field.
 */
package com.briritia.b24.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.briritia.b24.BriritiaApp;
import com.briritia.b24.R;
import com.briritia.b24.entities.Project;
import com.briritia.b24.entities.Transmitter;
import com.briritia.b24.repository.TransmitterStore;

public class AddTransmitterActivity extends AppCompatActivity {
    /**
     * Taken from the "id" extra; -1 means the extra was missing.
     */
    private long projectId;
    private TransmitterStore transmitterManager;
    private Project project;
    private TextInputEditText tagInput;
    private TextInputEditText descriptionInput;
    /**
     * Tag text as it stood before the latest edit, restored when an edit stops parsing as hex.
     */
    private String previousTag;
    /**
     * True means nothing would be lost by leaving; it is set to true only in onCreate.
     */
    private boolean isSaved;

    @Override
    public void onBackPressed() {
        // Unsaved edits trigger a confirmation dialog; discarding returns to the linked
        // transmitter list for the project.
        if (!isSaved) { // discard
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setTitle(getString(R.string.discard_changes_title));
            alertDialogBuilder.setMessage(getString(R.string.discard_changes_message));
            alertDialogBuilder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(AddTransmitterActivity.this, LinkedTransmittersActivity.class);
                    intent.putExtra("id", projectId);
                    startActivity(intent);
                    finish();
                }
            });
            // A null listener on the stay button just dismisses the dialog and keeps the user
            // here.
            alertDialogBuilder.setNegativeButton(getString(R.string.stay), null);
            alertDialogBuilder.show();
        }
        else {
            Intent intent = new Intent(this, LinkedTransmittersActivity.class);
            intent.putExtra("id", projectId);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_transmitter);
        setTitle(getString(R.string.add_transmitter));
        projectId = getIntent().getLongExtra("id", -1);
        // Unlike a missing id, a present id goes on to load the project; the return stops the rest
        // of setup from running.
        if (projectId == -1) {
            finish();
            return;
        }
        project = ((BriritiaApp)getApplication()).getProjectBox().get(projectId);
        // Set before the watchers are added, so the screen starts as having nothing to lose.
        isSaved = true;
        transmitterManager = new TransmitterStore((BriritiaApp)getApplication());
        // show back button on toolbar
        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }

        tagInput = findViewById(R.id.add_transmitter_tag);
        tagInput.setError(null);
        tagInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Captures the whole text before every change so a rejected edit can be rolled
                // back.
                previousTag = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is skipped so the field can be cleared. Radix 16 accepts "1A2f" but
                // rejects "G1". "FFFFFFFF" overflows int and is also rejected. A leading sign such
                // as "-1" still parses here; the save check's pattern rejects it later.
                if (s.length() > 0) {
                    try {
                        Integer.parseInt(s.toString(), 16);
                        tagInput.setError(null);
                    }
                    catch (NumberFormatException e) {
                        // setText runs this watcher again with the restored text, which parses, so
                        // the rollback stops there; the cursor is moved to the end because setText
                        // resets the selection.
                        tagInput.setText(previousTag);
                        tagInput.setSelection(tagInput.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for every change, including a rollback and the prefill in onCreate, so each
                // marks the screen unsaved.
                isSaved = false;
            }
        });

        descriptionInput = findViewById(R.id.add_transmitter_description);
        descriptionInput.setError(null);
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // The description error is cleared as soon as the user starts editing.
                descriptionInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                isSaved = false;

            }
        });

        String possibleTag = getIntent().getStringExtra("tag");
        // A tag passed by the caller is upper-cased into the field. Focus moves on to the
        // description, and the screen counts as unsaved so leaving prompts.
        if (possibleTag != null && !possibleTag.equals("")) {
            tagInput.setText(possibleTag.toUpperCase());
            descriptionInput.requestFocus();
            isSaved = false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_transmitter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String tag;
        String description;
        switch (item.getItemId()) {
            case android.R.id.home:
                if (!isSaved) { // discard
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder.setTitle(getString(R.string.discard_changes_title));
                    alertDialogBuilder.setMessage(getString(R.string.discard_changes_message));
                    alertDialogBuilder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(AddTransmitterActivity.this, LinkedTransmittersActivity.class);
                            i.putExtra("id", projectId);
                            startActivity(i);
                            finish();
                        }
                    });
                    alertDialogBuilder.setNegativeButton(getString(R.string.stay), null);
                    alertDialogBuilder.show();
                }
                else {
                    Intent i = new Intent(this, LinkedTransmittersActivity.class);
                    i.putExtra("id", projectId);
                    startActivity(i);
                    finish();
                }
                return true;
            case R.id.action_add_transmitter_save:
                tag = tagInput.getText().toString();
                // Trims ends and collapses runs of spaces, so "  pump   room " becomes "pump
                // room".
                description = descriptionInput.getText().toString().trim().replaceAll(" +", " ");
                if (description.equals("")) {
                    descriptionInput.setError(getString(R.string.error_empty_descriptionValue));
                }
                else if (tag.length() != 4 || !tag.matches("[0-9A-Fa-f]+")) {
                    tagInput.setError(getString(R.string.error_bad_data_tag));
                }
                else {
                    // When no transmitter has this tag, a new one is saved and then looked up
                    // again, so the object passed on is the one the store returns.
                    Transmitter transmitter = transmitterManager.findTransmitterByName(tag);
                    if (transmitter == null){
                        // transmitter doesn't exist, save
                        transmitter = new Transmitter(tag);
                        transmitterManager.saveTransmitter(transmitter);

                        // get saved transmitter from manager
                        transmitter = transmitterManager.findTransmitterByName(tag);
                    }
                    // add transmitter to the project with description
                    long result = transmitterManager.addTransmitterToProject(transmitter, description, project);
                    // -1 and -3 are reported on the tag and description fields; any other result
                    // is treated as success and leaves the screen.
                    if (result == -1) { // transmitter exists
                        Snackbar snack = Snackbar.make(tagInput, getString(R.string.transmitter_exists_snack),
                                Snackbar.LENGTH_LONG);
                        snack.setAction("Action", null);
                        snack.show();
                        tagInput.setError(getString(R.string.transmitter_exists_snack));
                    }
                    else if (result == -3) { // description exists
                        Snackbar snack = Snackbar.make(tagInput, getString(R.string.description_exists_snack),
                                Snackbar.LENGTH_LONG);
                        snack.setAction("Action", null);
                        snack.show();
                        descriptionInput.setError(getString(R.string.description_exists_snack));
                    }
                    else { // success
                        Intent i = new Intent(this, LinkedTransmittersActivity.class);
                        i.putExtra("id", projectId);
                        startActivity(i);
                        finish();
                    }
                }
                return true;
            // Search goes to FindTransmittersActivity without the discard prompt, clearing the
            // application's enabled flag first; typed text is dropped.
            case R.id.action_add_transmitter_search:
                Intent i = new Intent(this, FindTransmittersActivity.class);
                ((BriritiaApp)getApplicationContext()).enabled = false;
                i.putExtra("id", projectId);
                startActivity(i);
                finish();
                return true;
        }
        // Items not handled above fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
