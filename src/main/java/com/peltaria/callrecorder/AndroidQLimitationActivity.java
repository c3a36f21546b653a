/*
 * Shows the newer-platform recording limitation notice with two underlined bold prompts. The
 * intent's prompt type and a stored preference decide whether a "don't show next time" checkbox
 * appears. Confirming stores that choice when the box is ticked and then finishes. Tapping the
 * second prompt opens AndroidQStillContactActivity.
 */
package com.peltaria.callrecorder;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class AndroidQLimitationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_androidq_limitation);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.hide();
        }

        // Prompt: will not record
        setupWillNotRecord();

        // A missing extra reads as 0, the only type that can show the checkbox.
        int promptType = getIntent().getIntExtra("androidq_prompt_type", 0);

        boolean notShowNextTime = BasicPreferences.isNotShowAndroidQPromptNextTime(AndroidQLimitationActivity.this);

        CheckBox notShowNextTimeCheck = findViewById(R.id.checkbox_not_show_next_time);
        Button confirmButton = findViewById(R.id.confirm_button);

        // The checkbox shows only for type 0 when the user has not opted out yet; type 1, or type
        // 0 after an earlier opt-out, hides it.
        if(promptType!=0||notShowNextTime){
            notShowNextTimeCheck.setVisibility(View.GONE);
        }else{
            notShowNextTimeCheck.setVisibility(View.VISIBLE);
            notShowNextTimeCheck.setChecked(false);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a ticked box writes the preference, so leaving it unticked never clears an
                // earlier opt-out.
                if(notShowNextTimeCheck.isChecked()){
                    BasicPreferences.setNotShowAndroidQPromptNextTime(AndroidQLimitationActivity.this,true);
                }
                AndroidQLimitationActivity.this.finish();
            }
        });

        // Prompt: dont understand
        setupStillNotUnderstand();

    }

    public void setupStillNotUnderstand() {
        TextView textView = (TextView) findViewById(R.id.prompt_still_not_understand);
        String textString = getString(R.string.I_dont_understand);
        SpannableString spanString = new SpannableString(textString);
        // The span runs from 0 to the string's length with no flags, so the whole prompt is
        // underlined.
        spanString.setSpan(new UnderlineSpan(), 0, textString.length(), 0);
        textView.setText(spanString);
        // A null typeface with BOLD gives the default font family in bold.
        textView.setTypeface(null, Typeface.BOLD);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent androidQStillContactIntent = AndroidQStillContactActivity.createIntent(
                        AndroidQLimitationActivity.this
                );
                AndroidQLimitationActivity.this.startActivity(androidQStillContactIntent);
            }
        });
    }


    /**
     * Only styles the text; unlike the other prompt, it takes no click.
     */
    public void setupWillNotRecord() {
        TextView textView = (TextView) findViewById(R.id.will_not_record);
        String textString = getString(R.string.we_wont_have_any_new_record);
        SpannableString spanString = new SpannableString(textString);
        spanString.setSpan(new UnderlineSpan(), 0, textString.length(), 0);
        textView.setText(spanString);
        textView.setTypeface(null, Typeface.BOLD);
    }
}
