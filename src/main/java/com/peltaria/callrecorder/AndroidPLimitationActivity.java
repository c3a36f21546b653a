/*
 * Shows the call-log limitation notice full screen. The only way out is the dashboard button,
 * which records that the warning was displayed and then finishes.
 */
package com.peltaria.callrecorder;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AndroidPLimitationActivity extends AppCompatActivity {
    private Button dashboardButton = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_androidp_limitation);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }

        dashboardButton = (Button) findViewById(R.id.dashboard_button);
        dashboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is stored before finish, so it is set whenever this screen is left
                // through the button.
                BasicPreferences.setAndroidPRemoveCallLogWarningDisplayed(AndroidPLimitationActivity.this, true);
                AndroidPLimitationActivity.this.finish();
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the dashboard button is the only way out of
        // this screen and the only path that sets the displayed flag.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

}
