/*
 * Asks for a four-character configuration PIN for the transmitter named by the "tag" extra. It
 * passes the PIN, project id, tag, requester name and forced flag to ConfigurationActivity. The
 * "request" extra names the screen that opened this one, and back and up use it to return there.
 * The connection type radio group sets forced and swaps the explanation text. onCreate hides the
 * group, its explanation and its label, so the user cannot move forced off false.
 */
package com.briritia.b24.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;
import com.briritia.b24.R;

public class ConfigurationPinActivity extends AppCompatActivity {
    private long projectId;
    private String tag;
    private TextInputEditText pinInput;
    private ImageView proceedButton;
    private boolean forced;
    private RadioGroup connectionTypeGroup;
    private TextView connectionTypeExplanation;

    /**
     * The caller must supply the "request" extra, since a switch on a null String throws
     * NullPointerException.
     */
    private void goBackToRequester() {
        Intent i;
        String request = getIntent().getStringExtra("request");
        switch (request) {
            case "LinkedTransmittersActivity":
                i = new Intent(this, LinkedTransmittersActivity.class);
                break;
            case "FindTransmittersActivity":
                i = new Intent(this, FindTransmittersActivity.class);
                break;
            default:
                // Any unrecognised requester name falls back to FindTransmittersActivity, the same
                // target as its explicit case.
                i = new Intent(this, FindTransmittersActivity.class);
        }
        i.putExtra("id", projectId);
        startActivity(i);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBackToRequester();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration_pin);
        setTitle(getString(R.string.configuration));
        // -1 when the extra is missing; it is not checked here and is passed on as-is.
        projectId = getIntent().getLongExtra("id", -1);
        tag = getIntent().getStringExtra("tag");
        // False matches the default connection type radio button.
        forced = false;
        connectionTypeExplanation = findViewById(R.id.connection_type_explanation);
        connectionTypeGroup = findViewById(R.id.radio_group_connection_type);
        connectionTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked button other than the default one counts as forced.
                if (checkedId == R.id.connection_type_default) {
                    forced = false;
                    connectionTypeExplanation.setText(getString(R.string.connection_type_explanation_default));
                }
                else {
                    forced = true;
                    connectionTypeExplanation.setText(getString(R.string.connection_type_explanation_forced));
                }
            }
        });
        connectionTypeExplanation.setVisibility(View.GONE);
        connectionTypeGroup.setVisibility(View.GONE);
        findViewById(R.id.connection_type).setVisibility(View.GONE);

        pinInput = (TextInputEditText) findViewById(R.id.configuration_pin);
        pinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the error shown by a failed proceed.
                pinInput.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        proceedButton = findViewById(R.id.configuration_proceed);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the length is checked here, so any four characters, for example "12ab",
                // pass this test.
                if (pinInput.getText().toString().length() != 4) {
                    pinInput.setError(getString(R.string.validation_bad_pin));
                    return;
                }
                Intent i = new Intent(ConfigurationPinActivity.this, ConfigurationActivity.class);
                i.putExtra("id", projectId);
                i.putExtra("tag", tag);
                // The requester name is forwarded unchanged along with the other extras.
                i.putExtra("request", getIntent().getStringExtra("request"));
                i.putExtra("pin", pinInput.getText().toString());
                i.putExtra("forced", forced);
                startActivity(i);
                // Finishing removes this screen, so back from the configuration screen does not
                // return to the PIN prompt.
                finish();
            }
        });

        // show back button on toolbar
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up returns to the requester, then still falls through to the default handling and
        // returns its result.
        if (item.getItemId() == android.R.id.home) {
            goBackToRequester();
        }
        return super.onOptionsItemSelected(item);
    }
}
