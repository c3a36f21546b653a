/*
 * Shows a fixed information screen from activity_call_log_limitation with the action bar hidden;
 * the confirm button closes it.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class CallLogLimitationActivity extends AppCompatActivity {
    private Button confirmButton = null;

    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, CallLogLimitationActivity.class);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log_limitation);
        // The action bar may be null under a theme without one, so it is hidden only when present.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
