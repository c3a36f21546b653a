/*
 * Lets the user correct the contact name and phone number stored for one call recording, then
 * saves them and can also add the number to the device contacts. onCreate loads the recording
 * named by the "item_id_record_list" extra, fills both fields and attaches text watchers. Each
 * edit copies the text into contactName or phoneNumber and recomputes inputValid, which restyles
 * the OK button. OK saves only while inputValid is true: it updates the recording, registers and
 * touches the name in TagManager, shows a toast and, when permission and auto-save allow, adds a
 * contact. The contact permission is requested in onCreate but granted later through
 * onRequestPermissionsResult.
 */
package com.peltaria.callrecorder;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;

import app.contacts.util.ContactUtils;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.RecordListItem;
import com.peltaria.callrecorder.tags.TagManager;

import java.util.ArrayList;
import java.util.List;

public class CallInfoEditorActivity extends AppCompatActivity {
    /**
     * Passed to the permission check, the permission request (code 0) and the status check in
     * onRequestPermissionsResult.
     */
    public static List<String> requiredPermissions = new ArrayList<String>() {{
        add(Manifest.permission.WRITE_CONTACTS);
    }};
    EditText nameEditText, phoneNumberEditText;
    Button okButton, cancelButton;
    LinearLayout autoSaveCheckboxLayout;
    String contactName, phoneNumber;
    private TagManager contactStore;
    private CallRecordDao callRecordDatabase;
    /**
     * Set in onCreate when the permission is already held, or later by onRequestPermissionsResult;
     * the OK handler adds a contact only when this is true.
     */
    private boolean contactPermissionGranted = false;
    /**
     * Written only by updateOkButtonState; OK clicks do nothing while it is false.
     */
    boolean inputValid = false;
    boolean autoSaveEnabled = true;
    /**
     * -1 means the intent carried no recording id.
     */
    long recordId = -1;

    /**
     * No recording id is put on this intent, so the caller must add "item_id_record_list" or
     * onCreate finishes at once.
     */
    public static Intent createIntent(Context context) {
        Intent i = new Intent(context, CallInfoEditorActivity.class);
        return i;
    }

    /**
     * Valid only when both values are non-empty and neither equals the unknown_number text; e.g.
     * name "Ann" with an empty number gives gray, normal-weight text.
     */
    private void updateOkButtonState() {
        inputValid = !TextUtils.isEmpty(contactName) && !TextUtils.isEmpty(phoneNumber)
                && !(contactName.equals(getString(R.string.unknown_number)))
                && !(phoneNumber.equals(getString(R.string.unknown_number)));
        if (inputValid) {
            okButton.setTextColor(getResources().getColor(R.color.common_color_activity_header));
            okButton.setTypeface(okButton.getTypeface(), Typeface.BOLD);
        } else {
            okButton.setTextColor(getResources().getColor(R.color.common_color_text_gray));
            okButton.setTypeface(Typeface.create(okButton.getTypeface(), Typeface.NORMAL));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_callinfo_editor);

        // The request is asynchronous, so the flag stays false for the rest of onCreate even if
        // the user grants it.
        if (!ContactUtils.hasPermissions(this, requiredPermissions)) {
            ContactUtils.requestPermissions(this, requiredPermissions, 0);
        } else {
            contactPermissionGranted = true;
        }
        callRecordDatabase = CallRecordDao.getInstance(this, true);
        contactStore = TagManager.getInstance(getApplicationContext(), true);

        nameEditText = (EditText) findViewById(R.id.name);
        phoneNumberEditText = (EditText) findViewById(R.id.phone_number);
        recordId = getIntent().getLongExtra("item_id_record_list", -1);
        if (recordId == -1) {
            finish();
            return;
        }
        RecordListItem item = callRecordDatabase.getRecording(recordId);
        if (item == null) {
            finish();
            return;
        }
        contactName = item.getName();
        phoneNumber = item.getNumber();
        // The placeholder becomes an empty field, so it counts as invalid input rather than as a
        // real name or number.
        if (contactName.equals(getString(R.string.unknown_number))) {
            contactName = "";
        }
        if (phoneNumber.equals(getString(R.string.unknown_number))) {
            phoneNumber = "";
        }
        nameEditText.setText(contactName, TextView.BufferType.EDITABLE);
        phoneNumberEditText.setText(phoneNumber, TextView.BufferType.EDITABLE);
        // Watchers are attached after setText, so filling the fields does not call
        // updateOkButtonState while okButton is still unassigned.
        nameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                contactName = s.toString();
                updateOkButtonState();
            }

        });

        phoneNumberEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s,
                                          int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s,
                                      int start, int before, int count) {
                phoneNumber = s.toString();
                updateOkButtonState();
            }

        });

        // onResume runs after onCreate, so the button gets its first styling there once okButton
        // is set.
        okButton = (Button) findViewById(R.id.edit_ok);
        cancelButton = (Button) findViewById(R.id.edit_cancel);
        autoSaveCheckboxLayout = (LinearLayout) findViewById(R.id.auto_save_checkbox_layout);
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks are ignored until both fields hold real values.
                if (inputValid) {
                    callRecordDatabase.updateRecordingContact(recordId, contactName, phoneNumber);
                    // The tag is added only when missing, but touchTag runs on every save.
                    if (!contactStore.hasTag(contactName)) {
                        contactStore.addTag(contactName);
                    }
                    contactStore.touchTag(contactName);
                    Toast mToast;
                    // API level 25 gets a short toast; every other level gets a long one.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                        mToast = Toast.makeText(CallInfoEditorActivity.this,
                                getString(R.string.common_successful) + " " + contactName, Toast.LENGTH_SHORT);
                    } else {
                        mToast = Toast.makeText(CallInfoEditorActivity.this,
                                getString(R.string.common_successful) + " " + contactName, Toast.LENGTH_LONG);
                    }
                    mToast.show();
                    // Add the number to the contacts unless that name already has it
                    if (contactPermissionGranted && autoSaveEnabled) {
                        List<String> phoneNumbers = ContactUtils.getPhonesByDisplayName(CallInfoEditorActivity.this, contactName);
                        // Numbers are compared through lastEightDigits, not as whole strings; a
                        // match with any number already stored under this display name skips
                        // adding a contact.
                        String lastEightDigits = ContactUtils.lastEightDigits(phoneNumber);
                        boolean exist = false;
                        for (String number : phoneNumbers) {
                            if (ContactUtils.lastEightDigits(number).equals(lastEightDigits)) {
                                exist = true;
                                break;
                            }
                        }
                        // The new contact uses the edited name and number with the "mobile" label.
                        if (!exist) ContactUtils.addContact(CallInfoEditorActivity.this, contactName, phoneNumber, "mobile");
                    }
                    // RESULT_OK is set only here; Cancel finishes without setting a result, so the
                    // caller gets the default canceled result.
                    setResult(RESULT_OK);
                    finish();
                }
            }

        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });

        autoSaveCheckboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag flips before the icon is chosen, so the icon shows the new state.
                autoSaveEnabled = !autoSaveEnabled;
                // Toggles the flag and swaps the icon.
                Drawable drawable = AppCompatResources.getDrawable(CallInfoEditorActivity.this, autoSaveEnabled ? R.drawable.ic_checked : R.drawable.ic_unchecked);
                final ImageView checkbox = findViewById(R.id.check_box);
                checkbox.setImageDrawable(drawable);
            }
        });

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // An empty result, as from an interrupted request, leaves the flag unchanged.
                if (grantResults.length <= 0) {
                    return;
                }
                // Status is read again through ContactUtils instead of from grantResults, and only
                // the value 3 sets the flag.
                int result = ContactUtils.checkPermissionStatus(this, requiredPermissions);
                if (result == 3) {
                    contactPermissionGranted = true;
                }
                break;
            }
            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restyles OK on every resume so it matches the current field values.
        updateOkButtonState();
    }
}
