/*
 * Builds the settings screen and connects each row to an action. Two toggles flip a stored
 * preference, swap their on/off icon and send a numbered command to CallRecorderService. Other
 * rows open further screens or a share chooser, and two rows show dialogs through the
 * Activity-managed showDialog/onCreateDialog pair, keyed by FEEDBACK_DIALOG and ABOUT_DIALOG.
 * onCreate must set the layout before setupListeners looks up the views. The view fields are
 * filled in setupListeners and cleared again in onDestroy.
 */
package com.peltaria.callrecorder;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.dialog.AlertDialog;

import java.util.Locale;

public class SettingsActivity extends AppCompatActivity {



    /**
     * Dialog id passed to showDialog and matched in onCreateDialog; it must stay distinct from
     * FEEDBACK_DIALOG, or one row would show the other's dialog.
     */
    private static final int ABOUT_DIALOG = 3;

    /**
     * Dialog id for the feedback mail prompt, matched by the same switch in onCreateDialog.
     */
    private static final int FEEDBACK_DIALOG = 2;

    private Button backButton = null;

    private Button samsungAutostartButton = null;

    private View aboutItem = null;

    private View blackListItem = null;

    private View blockingLogListItem = null;

    private View feedbackItem = null;

    private View ignoreListItem = null;

    private ImageView showNoteImage = null;

    private View shareItem = null;

    private ImageView switchStateImage = null;

    /**
     * Needs the content view to be set already, because each findViewById here would otherwise
     * return null and the following setOnClickListener call would throw. Each toggle reads its
     * preference once for the first icon and again on every click, so the stored value, not the
     * icon, decides the next state.
     */
    private void setupListeners() {
        // back
        backButton = (Button) findViewById(R.id.btn_settings_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 뒤로가기 이벤트
                finish();
            }
        });



        // state-on/off
        final boolean switchState = BasicPreferences.isSwitchState(this);
        // The icon reflects the value read just above, but the click handler rereads the
        // preference instead of using this captured value, which would be stale after the first
        // toggle.
        switchStateImage = (ImageView) findViewById(R.id.img_setting_switch_state);
        switchStateImage.setImageResource(
                switchState ? R.drawable.ic_setting_on : R.drawable.ic_setting_off); // 아이콘
        switchStateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read, invert, write. For example, stored true becomes false, the icon becomes
                // ic_setting_off and the service gets command 3; stored false becomes true,
                // ic_setting_on and command 2.
                final boolean switchState = BasicPreferences.isSwitchState(SettingsActivity.this);
                BasicPreferences.setSwitchState(SettingsActivity.this, !switchState);
                // 아이콘 변경
                switchStateImage.setImageResource(
                        !switchState ? R.drawable.ic_setting_on : R.drawable.ic_setting_off);

                // send to service
                final Intent intent = CallRecorderService.createCommandIntent(SettingsActivity.this,
                                !switchState ? 2 : 3);
                // start as foreground service if sdk>=26
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // From API 26 (O) a plain startService from the background can be refused, so
                    // the intent goes through startForegroundService there, which obliges the
                    // service to call startForeground soon after it starts.
                    ContextCompat.startForegroundService(SettingsActivity.this, intent);
                } else {
                    startService(intent);
                }
            }
        });

        // show-note-each
        final boolean showNote = BasicPreferences.isPromptRecording(this);
        showNoteImage = (ImageView) findViewById(R.id.img_setting_show_note);
        showNoteImage.setImageResource(!showNote ? R.drawable.ic_setting_off : R.drawable.ic_setting_on); // 아이콘
        showNoteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same read-invert-write pattern as the on/off switch, but the service always
                // receives command 4, whatever the new value is, so the command itself carries no
                // on/off flag.
                final boolean showNote = BasicPreferences.isPromptRecording(SettingsActivity.this);
                BasicPreferences.setPromptRecording(SettingsActivity.this, !showNote);
                // 아이콘 변경
                showNoteImage.setImageResource(
                        !showNote ? R.drawable.ic_setting_on : R.drawable.ic_setting_off);

                // send to service
                final Intent intent = CallRecorderService.createCommandIntent(SettingsActivity.this,
                        4);
                // start as foreground service if sdk>=26
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(SettingsActivity.this, intent);
                } else {
                    startService(intent);
                }
            }
        });


        // blacklist
        blackListItem = findViewById(R.id.settings_item_black_list);
        blackListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 거부/녹음 메뉴 이동
                final Intent intent = new Intent(SettingsActivity.this, BlackListActivity.class);
                // The list opens first; when call-log access is missing, the limitation screen is
                // started after it and so lands on top of it.
                startActivity(intent);

                if (!CallRecorderUtils.hasCallLogAccess(SettingsActivity.this)) {
                    final Intent limitActivity = CallLogLimitationActivity.createIntent(SettingsActivity.this);
                    // CLEAR_TOP with SINGLE_TOP makes an already running limitation screen get the
                    // intent again instead of a second copy being stacked; NEW_TASK lets it go to
                    // its own task if its affinity differs.
                    limitActivity.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(limitActivity);
                }
            }
        });

        // blocking log
        blockingLogListItem = findViewById(R.id.settings_item_blocking_log_list);
        blockingLogListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 거부 로그 메뉴 이동
                final Intent intent = new Intent(SettingsActivity.this, BlockingLogListActivity.class);
                startActivity(intent);
            }
        });


        // ignore-list
        ignoreListItem = findViewById(R.id.settings_item_ignore_list);
        ignoreListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 무시목록 메뉴 이동
                final Intent intent = new Intent(SettingsActivity.this, IgnoreListActivity.class);
                startActivity(intent);

                // Same call-log access check as the blacklist row, applied after the ignore list
                // is opened.
                if (!CallRecorderUtils.hasCallLogAccess(SettingsActivity.this)) {
                    final Intent limitActivity = CallLogLimitationActivity.createIntent(SettingsActivity.this);
                    limitActivity.addFlags(
                            Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(limitActivity);
                }
            }
        });

        // share with friends
        shareItem = findViewById(R.id.settings_item_share);
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 공유하기
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                final String appName = getResources().getString(R.string.app_name);
                final String appShortUrl = "market://details?id=" + getPackageName();
                // share_message is formatted with two arguments, app name first and link second,
                // so the string resource needs placeholders in that order.
                final String shareBody = getResources().getString(R.string.share_message, appName, appShortUrl);
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(
                        Intent.createChooser(share, getResources().getString(R.string.common_lang_share_with_friends)));
            }
        });

        // feedback
        feedbackItem = findViewById(R.id.settings_item_feedback);
        // The first showDialog call for an id makes the Activity call onCreateDialog; later calls
        // reuse the cached dialog, so its message is built once per activity instance.
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 피드백 메일 보내기 창 오픈
                showDialog(FEEDBACK_DIALOG);
            }
        });

        // development team info.
        aboutItem = findViewById(R.id.settings_item_about);
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 개발자 버전 정보 보여주기
                showDialog(ABOUT_DIALOG);
            }
        });



        // system whitelist / auto-start settings
        samsungAutostartButton = (Button) findViewById(R.id.samsung_autostart_button);
        // Opens SystemWhitelistActivity, which handles the auto-start and whitelist settings;
        // nothing is read or written here.
        samsungAutostartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(SettingsActivity.this, SystemWhitelistActivity.class);
                startActivity(intent);
            }
        });

    }

    /**
     * The action bar is hidden because the layout carries its own back button, which finishes the
     * activity.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // 기본 리스너 및 스위치 등 옵션설정
        setupListeners();

    }

    /**
     * Any id other than the two constants falls to default and returns null, so showDialog creates
     * nothing for it.
     */
    protected Dialog onCreateDialog(int id)  {
        AlertDialog dialog = null;

        switch (id) {
            default:
                break;
            case FEEDBACK_DIALOG:
                // Formatted with Locale.US so number formatting does not follow the device
                // language; the contact address fills the first placeholder of
                // common_lang_feedback_msg.
                String feedbackMessage = String.format(Locale.US, getString(R.string.common_lang_feedback_msg), "contact@app.example");
                dialog = (new AlertDialog.Builder(this)).setMessage(feedbackMessage).setNeutralButton(R.string.common_lang_cancel, null).setPositiveButton(R.string.custom_dialog_mail, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The action string is the same as Intent.ACTION_SEND; the neutral button
                        // has no listener and only closes the dialog.
                        Intent intent = new Intent("android.intent.action.SEND");
                        String appName = "Feedback-Call Recorder-1.3.01";
                        String content = getString(R.string.common_lang_feedback) + "\n";
                        // Device details go one per line under the feedback text: SDK as a string,
                        // device, manufacturer, model and product.
                        content += "API Level " + Build.VERSION.SDK + "\n";
                        content += "Device " + Build.DEVICE + "\n";
                        content += "Manufacturer " + Build.MANUFACTURER + "\n";
                        content += "Model " + Build.MODEL + "\n";
                        content += "Product " + Build.PRODUCT + "\n";
                        content += "\n";
                        // The separator is followed directly by the body text, with no newline
                        // between them.
                        content += "---------------------------------";
                        content += getString(R.string.email_to_express_record_no_voice_body);
                        intent.setType("text/plain");
                        // EXTRA_EMAIL expects an array of recipient addresses, hence the
                        // one-element array.
                        intent.putExtra("android.intent.extra.EMAIL", new String[]{"contact@app.example"});
                        intent.putExtra("android.intent.extra.SUBJECT", appName);
                        intent.putExtra("android.intent.extra.TEXT", content);
                        startActivity(Intent.createChooser(intent, "Send mail..."));
                    }
                }).create();
                break;
            case ABOUT_DIALOG:
                // Three arguments in order: app name, version text and contact address, matching
                // the placeholders of common_lang_about_message.
                String aboutMessage = String.format(Locale.US, getString(R.string.common_lang_about_message), getString(R.string.app_name), "1.3.01", "contact@app.example");
                dialog = (new AlertDialog.Builder(this)).setMessage(aboutMessage).setPositiveButton(R.string.common_lang_ok, null).create();
        }
        return dialog;
    }


    /**
     * Drops the references to the views that setupListeners looked up before the superclass tears
     * the activity down.
     */
    @Override
    protected void onDestroy() {
        blackListItem = null;
        blockingLogListItem = null;
        ignoreListItem = null;
        aboutItem = null;
        feedbackItem = null;
        shareItem = null;
        showNoteImage = null;
        switchStateImage = null;

        backButton = null;
        super.onDestroy();
    }


}
