/*
 * Hosts VoiceClearFragment in a single-fragment activity with the action bar hidden, and supplies
 * a dialog for id 0 through the legacy onCreateDialog mechanism. That dialog shows an error
 * message about unclear recordings and offers two report buttons and a later button. Each report
 * button composes a plain-text email and opens a chooser so the user picks the mail app. The email
 * is prefilled with a recipient, a subject naming the report type, and a body of device details
 * followed by a localized explanation.
 */
package com.peltaria.callrecorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import app.dialog.AlertDialog;
import app.fragment.SingleFragmentActivity;

public class MakeVoiceClearActivity extends SingleFragmentActivity {

    /**
     * Builds the dialog returned for id 0; the message is the localized error text with a trailing
     * newline.
     */
    private Dialog buildErrorDialog() {
        String errorMessage = getResources().getString(R.string.error_record_not_clear) + "\n";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(errorMessage);

        // Negative button: sends a report whose first body line is this button's own label, so the
        // recipient can tell which choice was made.
        builder.setNegativeButton(R.string.button_cannot_record1,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent DidnRecorded = new Intent(Intent.ACTION_SEND);
                        String feedback = "Bad Comments Report-Call Recorder-" + "1.3.01";
                        String DidnRecordmes = getString(R.string.button_cannot_record1) + "\n";
                        // The body lists the API level, device, manufacturer, model and product
                        // from Build, each labelled and on its own line. A blank line and a dashed
                        // separator follow, then the localized body text.
                        DidnRecordmes = DidnRecordmes + "API Level "
                                + Build.VERSION.SDK + "\n";
                        DidnRecordmes = DidnRecordmes + "Device "
                                + Build.DEVICE + "\n";
                        DidnRecordmes = DidnRecordmes + "Manufacturer "
                                + Build.MANUFACTURER + "\n";
                        DidnRecordmes = DidnRecordmes + "Model "
                                + Build.MODEL + "\n";
                        DidnRecordmes = DidnRecordmes + "Product "
                                + Build.PRODUCT + "\n\n";
                        DidnRecordmes = DidnRecordmes
                                + "---------------------------------";

                        DidnRecordmes += getString(R.string.email_to_express_record_no_voice_body);
                        // text/plain with EXTRA_EMAIL, EXTRA_SUBJECT and EXTRA_TEXT is the
                        // standard send form that mail apps accept; the chooser lets the user pick
                        // one of them.
                        DidnRecorded.setType("text/plain");
                        DidnRecorded.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{"feedback@mail.example"});
                        DidnRecorded.putExtra(Intent.EXTRA_SUBJECT,
                                feedback);
                        DidnRecorded.putExtra(Intent.EXTRA_TEXT,
                                DidnRecordmes);
                        startActivity(Intent.createChooser(DidnRecorded,
                                "Send mail..."));
                    }
                }
        );

        // Neutral button: same report layout as the negative one. It differs only in the subject
        // prefix and in the first body line, which is this button's label.
        builder.setNeutralButton(R.string.button_cannot_record2,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent OneRecord = new Intent(Intent.ACTION_SEND);
                        String feedback = "Feedback One-side Voice Report-Call Recorder-" + "1.3.01";
                        String oneRecordmes = getString(R.string.button_cannot_record2) + "\n";
                        oneRecordmes = oneRecordmes + "API Level "
                                + Build.VERSION.SDK + "\n";
                        oneRecordmes = oneRecordmes + "Device "
                                + Build.DEVICE + "\n";
                        oneRecordmes = oneRecordmes + "Manufacturer "
                                + Build.MANUFACTURER + "\n";
                        oneRecordmes = oneRecordmes + "Model "
                                + Build.MODEL + "\n";
                        oneRecordmes = oneRecordmes + "Product "
                                + Build.PRODUCT + "\n\n";
                        oneRecordmes = oneRecordmes
                                + "---------------------------------";
                        oneRecordmes += getString(R.string.email_to_express_record_no_voice_body);
                        OneRecord.setType("text/plain");
                        OneRecord.putExtra(Intent.EXTRA_EMAIL,
                                new String[]{"feedback@mail.example"});
                        OneRecord.putExtra(Intent.EXTRA_SUBJECT,
                                feedback);
                        OneRecord.putExtra(Intent.EXTRA_TEXT,
                                oneRecordmes);
                        startActivity(Intent.createChooser(OneRecord,
                                "Send mail..."));
                    }
                }
        );

        // With a null listener the later button adds no action of its own beyond the dialog's own
        // dismissal behaviour.
        builder.setPositiveButton(R.string.prompt_dialog_button_later, null);
        return builder.create();
    }

    @Override
    protected Fragment createFragment() {
        return new VoiceClearFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar =  getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 maps to a dialog; any other id returns null, so callers must request id 0 to
        // get this dialog.
        switch (id) {
            case 0:
                return buildErrorDialog();
        }
        return null;
    }

}
