/*
 * Shows the splash layout with the app's version name put into the splash_app format string, then
 * starts a SplashTask given this activity. The version is read from the package manager for this
 * app's own package, and the hydrotechnik flavour keeps only its first five characters.
 */
package com.briritia.b24.activities;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.briritia.b24.Brand;
import com.briritia.b24.R;
import com.briritia.b24.SplashTask;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        String version;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
            // Only the first five characters of the version name are shown for this flavour
            if (Brand.appFlavor.equals("hydrotechnik"))
                version = pInfo.versionName.substring(0, 5);

        } catch (PackageManager.NameNotFoundException e) {
            // This runs when the package manager cannot find this app's own package. The fallback
            // text then fills the same format slot as a real version would.
            version = " N/A";
        }

        TextView splash_app = findViewById(R.id.splash_app);
        splash_app.setText(String.format(
                getString(R.string.splash_app),
                version
        ));

        new SplashTask(this).execute();
    }
}
