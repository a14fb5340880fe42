/*
 * Shows the license text, an HTML string resource, in a WebView; the agree button records
 * "eulaAgreed" as true in the app's default shared preferences and closes the screen.
 */
package com.briritia.b24.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.briritia.b24.R;

public class EulaActivity extends AppCompatActivity {

    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        setTitle(getString(R.string.eula));

        WebView eulaView = findViewById(R.id.eula_txt);
        // A null base URL and history URL load the string as inline HTML with UTF-8 encoding.
        eulaView.loadDataWithBaseURL(null, getString(R.string.eula_txt), "text/html", "utf-8", null);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor edit = preferences.edit();
                edit.putBoolean("eulaAgreed", true);
                // commit() writes synchronously, so the flag is stored before the screen is
                // finished.
                edit.commit();

                finish();
            }
        });
    }
}
