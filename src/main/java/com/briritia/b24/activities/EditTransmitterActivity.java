/*
 * Edits the description a transmitter has within one project. onCreate needs the project id and a
 * four-character tag from the intent, looks up the transmitter by that tag and then the project,
 * and closes if any of them is missing. The description shown comes from the store's record for
 * that project and transmitter, and save writes it back through updateDescription, which can
 * report a duplicate. Every exit, whether saved, discarded or unchanged, returns to
 * LinkedTransmittersActivity with the project id; saved decides whether a discard prompt appears
 * first.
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

import io.objectbox.Box;

public class EditTransmitterActivity extends AppCompatActivity {

    TextInputEditText descriptionInput;
    TextInputEditText tagInput;
    /**
     * Cleared by the description watcher; back and home check it.
     */
    private boolean saved;
    private Transmitter transmitter;
    private Project project;
    private TransmitterStore transmitterRepository;

    /**
     * Returns to the linked transmitter list of the same project, asking first when the
     * description was edited.
     */
    @Override
    public void onBackPressed() {

        if (!saved) {

            AlertDialog.Builder builder = new AlertDialog.Builder(EditTransmitterActivity.this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getString(R.string.discard_changes_title));
            builder.setMessage(getString(R.string.discard_changes_message));
            builder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    Intent intent = new Intent(EditTransmitterActivity.this, LinkedTransmittersActivity.class);
                    intent.putExtra("id", project.getId());
                    startActivity(intent);
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.stay), null);
            builder.show();
        } else {

            Intent intent = new Intent(EditTransmitterActivity.this, LinkedTransmittersActivity.class);
            intent.putExtra("id", project.getId());
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_transmitter);
        setTitle(getString(R.string.edit_transmitter));

        transmitterRepository = new TransmitterStore((BriritiaApp) getApplication());

        // The id belongs to the project, and -1 means it is absent; each early return is needed
        // because finish() alone would let onCreate continue with unset fields.
        long id = getIntent().getLongExtra("id", -1);
        if (id == -1) { finish(); return; }

        String tag = getIntent().getStringExtra("tag");

        // The tag must be exactly four characters; it is used as the transmitter's name for the
        // lookup.
        if ((tag == null) || (tag.length() != 4)) { finish(); return; }
        transmitter = transmitterRepository.findTransmitterByName(tag);
        if (transmitter == null) { finish(); return; }

        BriritiaApp application = (BriritiaApp) getApplication();
        Box<Project> projectBox = application.getProjectBox();
        project = projectBox.get(id);
        if (project == null) { finish(); return; }

        saved = true;

        // Configure ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        descriptionInput = findViewById(R.id.edit_transmitter_description);
        descriptionInput.setError(null);
        // The text is set before the watcher is attached, so loading it does not mark the form
        // unsaved.
        descriptionInput.setText(transmitterRepository.findDescription(id, transmitter.getId()).getDescription());
        descriptionInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                descriptionInput.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saved = false;
            }
        });

        // Get view elements
        tagInput = findViewById(R.id.edit_transmitter_tag);
        // Upper case is applied only to the displayed text; nothing stored changes here.
        tagInput.setText(transmitter.getDataTag().toUpperCase());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Save cleans the description, rejects empty text, and leaves only after updateDescription
     * succeeds; returning true on each failure consumes the click and keeps the user on the form.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:

                // Get default description
                String description = descriptionInput.getText().toString().trim().replaceAll(" +", " ");
                // Writing the cleaned text back shows exactly what will be stored, e.g. " Door
                // sensor " becomes "Door sensor".
                descriptionInput.setText(description);

                // Validate
                if (description.equals("")) {

                    descriptionInput.setError(getString(R.string.error_empty_descriptionValue));
                    return true;
                }

                // Try to update
                int result = transmitterRepository.updateDescription(project.getId(), transmitter.getId(), description);

                // If there is already a transmitter with this description show an error
                if (result == -1) {

                    // Only a result of -1 stops here; the error is shown both as a snackbar and on
                    // the field.
                    Snackbar snackbar = Snackbar.make(tagInput, getString(R.string.description_exists_snack), Snackbar.LENGTH_LONG);
                    snackbar.setAction("Action", null);
                    snackbar.show();
                    descriptionInput.setError(getString(R.string.description_exists_snack));
                    return true;
                }

                // Done. Go to Linked Transmitters
                Intent intent = new Intent(EditTransmitterActivity.this, LinkedTransmittersActivity.class);
                // The project id lets the list screen show that project's transmitters.
                intent.putExtra("id", project.getId());
                startActivity(intent);

                finish();
                return true;

            // Home mirrors onBackPressed.
            case android.R.id.home:

                // Pop up warning!
                if (!saved) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(EditTransmitterActivity.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(getString(R.string.discard_changes_title));
                    builder.setMessage(getString(R.string.discard_changes_message));
                    builder.setPositiveButton(getString(R.string.discard), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            Intent intent = new Intent(EditTransmitterActivity.this, LinkedTransmittersActivity.class);
                            intent.putExtra("id", project.getId());
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.stay), null);
                    builder.show();
                }else{
                    intent = new Intent(EditTransmitterActivity.this, LinkedTransmittersActivity.class);
                    intent.putExtra("id", project.getId());
                    startActivity(intent);
                    finish();
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
