/*
 * A static explanation screen with one button that opens this app's details page in the system
 * settings.
 */
package com.peltaria.callrecorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Explains that the system must let the app start and run in the background, with a button that
 * opens this app's page in the system settings.
 */
public class SystemWhitelistActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_whitelist);
        // The package: URI names this app, so the settings page that opens is this app's own page.
        findViewById(R.id.btn_open_app_settings).setOnClickListener(v -> startActivity(
                new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null))));
    }
}
