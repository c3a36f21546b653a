package com.peltaria.callrecorder;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.contacts.util.ContactUtils;

import java.util.Locale;

/**
 * Edits note text by typing or by speech. The current text is handed back as the activity result
 * under "result_note_voice_content".
 */
public class VoiceInputActivity extends AppCompatActivity {

    private View speakButtonContainer;

    private EditText voiceInputField;

    /**
     * Called on every edit, so the result is already up to date however the activity is closed.
     */
    private void returnResult(String paramString) {
        Intent localIntent = new Intent();
        localIntent.putExtra("result_note_voice_content", paramString);
        setResult(RESULT_OK, localIntent);
    }

    private void startVoiceRecognition() {
        Intent localIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        localIntent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault());
        localIntent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        localIntent.putExtra("android.speech.extra.PROMPT", getString(R.string.speak_something_hint));
        try {
            // Request code 5 is matched in onActivityResult.
            startActivityForResult(localIntent, 5);
            return;
        } catch (ActivityNotFoundException localActivityNotFoundException) {
            // With no recognizer installed, the speak button is hidden so it cannot be tapped
            // again.
            findViewById(R.id.btnSpeakContainer).setVisibility(View.GONE);
        }
    }

    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        super.onActivityResult(paramInt1, paramInt2, paramIntent);
        if (paramInt1 == 5 && paramInt2 == RESULT_OK && paramIntent != null) {
            // Uses only the first, top-ranked recognition result.
            String str = paramIntent.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
            if (TextUtils.isEmpty(str))
                str = "";
            // A selection of -1 is clamped to 0, and min/max handle a selection made backwards.
            // For example, start 5 and end 2 replace characters 2 to 5. With no selection, start
            // equals end, and the text is inserted at the cursor.
            int i = Math.max(this.voiceInputField.getSelectionStart(), 0);
            int j = Math.max(this.voiceInputField.getSelectionEnd(), 0);
            this.voiceInputField.getText().replace(Math.min(i, j), Math.max(i, j), str, 0, str.length());
            // Sets the result directly, because it must hold the full edited text and not just the
            // spoken part.
            returnResult(this.voiceInputField.getText().toString());
        }
    }

    /**
     * CALL SPEECH-TO-TEXT ACTIVITY
     */
    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        setContentView(R.layout.activity_voice_input);

        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // load_view
        this.voiceInputField = ((EditText)findViewById(R.id.voiceInput));
        getApplicationContext();
        // check_note type
        int i = getIntent().getIntExtra("item_note_edit_type", 1);
        String str = getIntent().getStringExtra("item_voice_input_content");
        if (TextUtils.isEmpty(str))
            str = "";
        this.voiceInputField.setText(str, TextView.BufferType.EDITABLE);
        this.voiceInputField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable paramEditable) {
            }

            public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
            }

            public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
                VoiceInputActivity.this.returnResult(paramCharSequence.toString());
            }
        });
        this.speakButtonContainer = findViewById(R.id.btnSpeakContainer);
        this.speakButtonContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramView) {
                VoiceInputActivity.this.startVoiceRecognition();
            }
        });
        ((ImageView)findViewById(R.id.btn_voice_note_icon)).setImageResource(R.drawable.ic_voice_note);

        // check speech framework
        if (!ContactUtils.hasSpeechRecognition(this)) {
            // With no speech recognition on the device, the speak button is hidden and recognition
            // never starts on its own.
            findViewById(R.id.btnSpeakContainer).setVisibility(View.GONE);
        } else {
            if (i == 1) {
                startVoiceRecognition();
            }
        }

    }
}
