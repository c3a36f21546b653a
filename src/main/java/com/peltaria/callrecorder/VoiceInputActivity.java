/*
 * Edits a note's text and can fill it by speech. The field starts from the
 * item_voice_input_content extra, and recognized speech replaces the current selection. Every
 * change to the field becomes the pending activity result under result_note_voice_content. With
 * edit type 1 (the default) and a recognizer present, recognition starts as soon as the screen
 * opens; without a recognizer the speak button is hidden.
 */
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

public class VoiceInputActivity extends AppCompatActivity {

    private View speakButtonContainer;

    private EditText voiceInputField;

    /**
     * Each call replaces the pending result, so the caller gets the text as it stood at the last
     * edit, whether typed or spoken.
     */
    private void returnResult(String content) {
        Intent intent = new Intent();
        intent.putExtra("result_note_voice_content", content);
        setResult(RESULT_OK, intent);
    }

    private void startVoiceRecognition() {
        // Asks for free-form recognition in the device's default locale; the reply comes back in
        // onActivityResult under request code 5.
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault());
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.PROMPT", getString(R.string.speak_something_hint));
        try {
            startActivityForResult(intent, 5);
            return;
        } catch (ActivityNotFoundException e) {
            // No activity handles the request, so the speak button is hidden rather than offered
            // again.
            findViewById(R.id.btnSpeakContainer).setVisibility(View.GONE);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 5 && resultCode == RESULT_OK && data != null) {
            // Only the first entry of the candidate list is used.
            String spoken = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS).get(0);
            if (TextUtils.isEmpty(spoken))
                spoken = "";
            // A field with no cursor reports -1, which is clamped to 0, and min/max order a
            // backward selection. For example, a selection from 8 to 3 replaces characters 3 to 8,
            // and no cursor inserts the text at the start.
            int selectionStart = Math.max(this.voiceInputField.getSelectionStart(), 0);
            int selectionEnd = Math.max(this.voiceInputField.getSelectionEnd(), 0);
            this.voiceInputField.getText().replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), spoken, 0, spoken.length());
            // The text watcher also fires on this replace; the explicit call stores the same final
            // text.
            returnResult(this.voiceInputField.getText().toString());
        }
    }

    /**
     * CALL SPEECH-TO-TEXT ACTIVITY
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_input);

        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // load_view
        this.voiceInputField = ((EditText)findViewById(R.id.voiceInput));
        // check_note type
        int editType = getIntent().getIntExtra("item_note_edit_type", 1);
        // A missing or empty extra starts the field empty.
        String content = getIntent().getStringExtra("item_voice_input_content");
        if (TextUtils.isEmpty(content))
            content = "";
        // The text is set before the watcher is attached, so loading it does not count as an edit,
        // and no result is set until something changes.
        this.voiceInputField.setText(content, TextView.BufferType.EDITABLE);
        this.voiceInputField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                VoiceInputActivity.this.returnResult(s.toString());
            }
        });
        this.speakButtonContainer = findViewById(R.id.btnSpeakContainer);
        this.speakButtonContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                VoiceInputActivity.this.startVoiceRecognition();
            }
        });
        ((ImageView)findViewById(R.id.btn_voice_note_icon)).setImageResource(R.drawable.ic_voice_note);

        // check speech framework
        if (!ContactUtils.hasSpeechRecognition(this)) {
            findViewById(R.id.btnSpeakContainer).setVisibility(View.GONE);
        } else {
            // Only edit type 1 starts recognition at once; other types wait for a tap on the speak
            // button.
            if (editType == 1) {
                startVoiceRecognition();
            }
        }

    }
}
