/*
 * Shows a fixed best-practice screen whose only control finishes the activity.
 */
package com.peltaria.callrecorder;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The best practice for clear recordings, with a button that closes it.
 */
public class BestPractiseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_practise);
        // finish returns to the previous screen without setting a result.
        findViewById(R.id.btn_best_practise_close).setOnClickListener(v -> finish());
    }
}
