/*
 * Records cloud-service consent only when the user agrees, and tells the caller through the
 * activity result.
 */
package com.peltaria.callrecorder;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Explains what the cloud service stores. Agreeing saves the consent and returns RESULT_OK;
 * disagreeing returns without it.
 */
public class GdprActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);
        findViewById(R.id.btn_gdpr_agree).setOnClickListener(v -> {
            // Consent is saved before the result is set, so a caller that gets RESULT_OK finds it
            // already stored.
            BasicPreferences.setGdprCloudServiceGranted(this, true);
            setResult(RESULT_OK);
            finish();
        });
        // Disagreeing leaves the default RESULT_CANCELED and does not touch the stored consent.
        findViewById(R.id.btn_gdpr_disagree).setOnClickListener(v -> finish());
    }
}
