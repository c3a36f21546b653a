/*
 * Main screen of a call recorder: it lists saved recordings from CallRecordDao, lets the user
 * select and delete them, and opens RecordDetailActivity for one item. onCreate shows either the
 * permission dashboard or the list. setupMainContent builds the list once, guarded by
 * listInitialized, and onResume or the permission callback can also trigger it. onResume then
 * reloads or refreshes the list, reopens a detail screen requested from a notification, and shows
 * at most one of the error dialog, the update dialog or the best-practice screen. Dialogs go
 * through the legacy showDialog/onCreateDialog/onPrepareDialog cycle, keyed by the DIALOG_* ids.
 */
package com.peltaria.callrecorder;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.peltaria.billingmodule.BillingUtils;
import com.peltaria.billingmodule.PremiumZoneActivity;
import com.peltaria.callrecorder.ads.NativeAdsDetailsManager;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.RecordListItem;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ads.AdsStats;
import app.ads.BannerAds;
import app.dialog.AlertDialog;
import app.remoteconfig.RemoteConfigManager;
import app.contacts.util.AppLog;
import app.contacts.util.ContactUtils;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, RecordAdapter.SelectionListener {

    /**
     * Failed-detail id taken from RecordDetailActivity's result in onActivityResult. onResume
     * consumes it and empties it again in its finally block, so each failure is reported only
     * once.
     */
    String pendingError = "";
    /**
     * Copy of pendingError that outlives onResume's reset; createErrorDialog puts it in both the
     * message and the shared error report.
     */
    String errorText = "";
    /**
     * Set once the error dialog has been created, so later errors call removeDialog first;
     * otherwise showDialog would reuse the cached dialog with its old errorText.
     */
    private boolean errorDialogShown = false;

    private static final String TAG = "MainActivity";

    /**
     * Request code for the detail activity; onActivityResult acts only on this code.
     */
    private static final int REQUEST_DETAIL = 3;

    /**
     * Ids passed to showDialog and matched in onCreateDialog. DIALOG_NO_SPACE and DIALOG_NO_SD
     * build a message dialog whose OK button finishes the activity.
     */
    private static final int DIALOG_DELETE = 0;
    private static final int DIALOG_TIP = 1;
    private static final int DIALOG_NO_SPACE = 3;
    private static final int DIALOG_NO_SD = 4;
    private static final int DIALOG_ERROR = 5;
    private static final int DIALOG_UPDATE = 7;

    private ImageView iconView = null;
    private ListView recordListView = null;    // 档案列表
    private Button deleteButton = null;
    private ImageView checkAllButton = null;
    private boolean allChecked = false;
    private TextView recordCountText = null;

    private ImageView settingsButton = null;

    private View premiumButtonLayout;
    private View cloudSyncButton;

    private CallRecordDao recordManager = null;
    private RecordAdapter recordAdapter = null;
    private List<RecordListItem> records = null;
    /**
     * Positions into records of the items checked in the adapter. The same list instance goes to
     * RecordAdapter, and onSelectionChanged and the delete dialog read its size.
     */
    private List<Integer> selectedPositions = null;

    private com.google.android.gms.ads.AdView adView = null;

    /**
     * Runs startServiceTask one second after setupMainContent; onDestroy removes its callbacks so
     * the service is not started after destruction.
     */
    private Handler mainHandler = new Handler();

    private RemoteConfigManager remoteConfig;

    /**
     * Id of the record whose detail screen is open or about to open; -1 means none. It also
     * decides which record the error dialog's delete button removes.
     */
    private long pendingRecordId = -1L;
    /**
     * True while a detail screen is pending or open. It is set by onItemClick and by a
     * notification launch, and cleared in onResume after the returned record has been compared.
     */
    private boolean awaitingDetailResult = false;
    /**
     * False only after a launch from a notification until onResume has scheduled the detail
     * screen; this keeps that screen from opening more than once.
     */
    private boolean notificationHandled = true;
    private AdView mainBannerAd;

    private TextView notClearPromptText = null;


    /**
     * Set at the end of setupMainContent; onResume and onRequestPermissionsResult check it so the
     * list, adapter and listeners are built only once.
     */
    private boolean listInitialized = false;

    /**
     * Post-incremented when the update check passes, so DIALOG_UPDATE shows only on the first
     * qualifying onResume of this activity instance.
     */
    private int promptShownCount = 0;

    /**
     * Used only for the delayed notification-driven detail launch; onResume clears pending posts
     * before each new one, and onDestroy clears them all.
     */
    private Handler delayHandler = new Handler();

    /**
     * The message is left empty here because onPrepareDialog sets the selected-item count each
     * time the cached dialog is shown.
     */
    private Dialog createDeleteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("");
        builder.setNegativeButton(R.string.common_lang_delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // records is not changed inside the loop, so every stored position still
                        // points at the same item; the list is reloaded only after all deletions.
                        for (int j = 0; j < selectedPositions.size(); ++j) {

                            int index = selectedPositions.get(j);

                            RecordListItem item = records.get(index);

                            String filePath = null;
                            {

                                // The file is removed only when the DAO reports that a row was
                                // deleted, so a record that is already gone leaves its path
                                // untouched.
                                int count = recordManager.deleteRecording(item.getId(), false);

                                if (count != 0) {
                                    filePath = CallRecorderUtils.getRecordingsDirectory(MainActivity.this) + item.getFilename();
                                    (new File(filePath)).delete();
                                }
                            }
                        }

                        // Reloading with clearSelection true empties selectedPositions, because
                        // the old positions no longer match the new list.
                        reloadRecords(true);

                        // Resets the check-all icon and flag; otherwise the next tap would act as
                        // "uncheck all" on a list that has nothing checked.
                        if (allChecked) {
                            checkAllButton.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                            allChecked = false;
                        }
                    }
                }
        );
        builder.setNeutralButton2(R.string.common_lang_cancel, null);
        AlertDialog dialog = builder.create();

        return dialog;
    }


    /**
     * Linear search of the in-memory list; returns null when the id is not in the currently loaded
     * list, for example after it was deleted.
     */
    private RecordListItem findRecordById(long id) {
        for (RecordListItem item : records) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Builds the list screen: it loads the records, wires each button, attaches the adapter, sets
     * up the version-specific prompt and the banner, and may launch a one-time limitation screen.
     * Callers follow it with showMainLayout, which does the visibility switching.
     */
    private void setupMainContent() {
        // Delayed by one second so the service start comes after the activity setup that follows.
        mainHandler.postDelayed(startServiceTask, 1000);

        // Init database
        recordManager = CallRecordDao.getInstance(this, true);

        records = recordManager.getRecordings(true);
        selectedPositions = new ArrayList<Integer>();


        settingsButton = findViewById(R.id.btn_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Start settings activity
                Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivity(settingsIntent);
            }
        });

        premiumButtonLayout = findViewById(R.id.layout_btn_premium_pro);
        premiumButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Start premium zone activity
                Intent intent = new Intent(MainActivity.this, PremiumZoneActivity.class);
                startActivity(intent);
            }
        });

        cloudSyncButton = findViewById(R.id.cloud_sync_button);
        cloudSyncButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start cloud sync activity
                Intent intent = new Intent(MainActivity.this, BackupActivity.class);
                startActivity(intent);
            }
        });

        deleteButton = (Button) findViewById(R.id.button_record_list_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing selected the button does nothing, so the delete dialog never asks
                // to remove zero items.
                if (selectedPositions.size() <= 0)
                    return;

                showDialog(DIALOG_DELETE);
            }
        });

        checkAllButton = (ImageView) findViewById(R.id.check_record_list_checkall);
        checkAllButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty list ignores the tap, so the check-all state cannot flip when there is
                // nothing to check.
                if (records.size() == 0)
                    return;

                // The icon is chosen from the old flag value before the flag is flipped: if the
                // flag was false, the icon becomes checked.
                checkAllButton.setBackgroundResource(allChecked ? R.drawable.ic_checkbox_unchecked : R.drawable.ic_checkbox_checked);

                allChecked = !allChecked;

                if (recordAdapter != null)
                    recordAdapter.selectAll(allChecked);

                // After check-all every record counts as selected, for example 7 records gives
                // "Delete(7)"; unchecking shows 0.
                updateDeleteButtonCount(allChecked ? records.size() : 0);
            }
        });

        recordCountText = (TextView) findViewById(R.id.text_record_list_count);
        String recordCount = String.format(Locale.US, getString(R.string.common_lang_count), records.size());
        recordCountText.setText(recordCount);

        // The activity is passed both as context and as SelectionListener, so adapter selection
        // changes call back into onSelectionChanged.
        recordAdapter = new RecordAdapter(this, this, records, selectedPositions);
        recordListView = (ListView) findViewById(R.id.list_records);
        recordListView.setAdapter(recordAdapter);
        recordListView.setOnItemClickListener(this);

        // Android 10 (Q) and later get a prompt linking to AndroidQLimitationActivity; older
        // versions get the one linking to MakeVoiceClearActivity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setupAndroidQPrompt();
        } else {
            setupAndroid9Prompt();
        }

        updateDeleteButtonCount(0);

        showStartupPrompts();

        // The banner container starts hidden and is shown only if loadBannerAd runs.
        adBannerContainer = findViewById(R.id.ad_main_banner);
        adBannerContainer.setVisibility(View.GONE);

        boolean isPremium = BillingUtils.isPremium(MainActivity.this);

        if (!isPremium && !AdsStats.isAdsAllowed(MainActivity.this)) {
            loadBannerAd();
        }

        listInitialized = true;

        // Before Android 9 (P), without call log access, the limitation screen appears once; the
        // preference flag is set before the activity starts so it is never shown twice.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P) && (!CallRecorderUtils.hasCallLogAccess(this))) {

            boolean callLogLimitationMainShown = BasicPreferences.isCallLogLimitationMain(this);
            if (callLogLimitationMainShown) {
                // done
            } else {
                BasicPreferences.setCallLogLimitationMain(this, true);

                // Show call log limitation prompt
                Intent callLogLimitationIntent = CallLogLimitationActivity.createIntent(this);
                startActivity(callLogLimitationIntent);
            }
        } else {
            // On Android 10 and later the limitation screen opens with prompt type 0 each time
            // this runs, until the user picks the "don't show next time" option.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (!BasicPreferences.isNotShowAndroidQPromptNextTime(this)) {
                    Intent intent = new Intent(this, AndroidQLimitationActivity.class);
                    intent.putExtra("androidq_prompt_type", 0);
                    startActivity(intent);
                }
            }
        }
    }


    ViewGroup adBannerContainer = null;

    /**
     * Safe to call repeatedly: the AdView is destroyed once and the field is set to null, and the
     * container is just hidden again.
     */
    private void destroyBannerAd() {
        if (mainBannerAd != null) {
            mainBannerAd.setVisibility(View.GONE);
            mainBannerAd.destroy();
            mainBannerAd = null;
        }  
        if (adBannerContainer != null) {
            adBannerContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Label plus count in parentheses, for example "Delete(3)"; the count is passed in, not read
     * from selectedPositions.
     */
    private void updateDeleteButtonCount(int count) {
        String label = getString(R.string.common_lang_delete);
        String deleteText = label + "(" + count + ")";
        deleteButton.setText(deleteText);
    }


    /**
     * Swaps records for a fresh DAO query and hands it to the adapter with the selection list.
     * clearSelection is false only after a rename or note change, which keeps the checked
     * positions.
     */
    private void reloadRecords(boolean clearSelection) {
        // Clean up records
        if (records != null) {
            records.clear();
            records = null;
        }

        records = recordManager.getRecordings(true);

        if (clearSelection)
            selectedPositions.clear();

        if (recordAdapter != null)
            recordAdapter.setData(records, selectedPositions);

        String recordCount = String.format(Locale.US, getString(R.string.common_lang_count), records.size());
        recordCountText.setText(recordCount);

        // The delete label goes back to 0 even when the selection is kept.
        updateDeleteButtonCount(0);

        updateEmptyState();
    }

    /**
     * Toggles between the list and one of two empty-state views. The text of the
     * unsupported-device view is chosen by priority: Android Q and later, then Samsung device
     * info, then legacy model info, then strict mode together with a device value. When none of
     * these apply, the plain empty view is shown.
     */
    private void updateEmptyState() {

        if (records.size() == 0) {
            String modelInfo = CallRecorderUtils.getLegacyDeviceInfo();
            String samsungInfo = CallRecorderUtils.getSamsungNoteDeviceInfo();

            String strictModeValue = CallRecorderUtils.getDeviceInfoForRecording();

            // Strict mode counts as on for any non-zero remote config value; its message is used
            // only when getDeviceInfoForRecording also returned something.
            boolean strictModeOn = (RemoteConfigManager.getInstance().getStrictModeOn() != 0);

            findViewById(R.id.list_records).setVisibility(View.GONE);
            String noRecordText = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                noRecordText = getString(R.string.restriction_on_android_q) + "\n\n" + getString(R.string.we_wont_have_any_new_record);
            } else if (samsungInfo != null) {
                noRecordText = getString(R.string.samsung_hardware_cannot_record_info_extra, samsungInfo) + "\n\n" + getString(R.string.how_to_update_firmware);
            } else if (modelInfo != null) {
                noRecordText = getString(R.string.ready_to_record_extra, modelInfo)
                        + " "
                        + getString(R.string.ready_to_record);
            } else if (strictModeOn && (strictModeValue != null)) {
                noRecordText = getString(R.string.not_support_record_strict_mode, strictModeValue) + "\n\n"
                        + getString(R.string.how_to_use_mic_as_the_last_resort);
            } else {
                findViewById(R.id.no_records_not_support_device).setVisibility(View.GONE);
                findViewById(R.id.no_records_normal).setVisibility(View.VISIBLE);
                return;
            }

            findViewById(R.id.no_records_normal).setVisibility(View.GONE);
            TextView nothingRecordedTextView = (TextView) findViewById(R.id.no_records_not_support_device);
            nothingRecordedTextView.setVisibility(View.VISIBLE);
            nothingRecordedTextView.setText(noRecordText);
            nothingRecordedTextView.setGravity(Gravity.CENTER);
        } else {
            findViewById(R.id.no_records_not_support_device).setVisibility(View.GONE);
            findViewById(R.id.no_records_normal).setVisibility(View.GONE);
            findViewById(R.id.list_records).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends command 1 to CallRecorderService. From Android 8 (O) on,
     * ContextCompat.startForegroundService is used, as that platform version requires for starting
     * the service as a foreground service.
     */
    private Runnable startServiceTask = new Runnable() {

        @Override
        public void run() {
            // Start the service
            Intent serviceIntent = CallRecorderService.createCommandIntent(
                    MainActivity.this, 1);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                ContextCompat.startForegroundService(MainActivity.this, serviceIntent);
            else
                startService(serviceIntent);
        }
    };

    /**
     * Tip dialog shown for DIALOG_TIP on first use. Its OK button clears the prompt-tip preference
     * so showStartupPrompts won't show it again, and opens the system whitelist screen only on
     * Samsung devices running Android 7 or later.
     */
    private Dialog createWhitelistDialog() {
        String text = getString(R.string.make_voice_clear_tip2)
                + getString(R.string.email_to_express_record_no_voice_body);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(text);

        builder.setPositiveButton(R.string.common_lang_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        BasicPreferences.setPromptTip(MainActivity.this, false);

                        if (CallRecorderUtils.isSamsungOnAndroid7Plus()) {

                            Intent i = new Intent(MainActivity.this, SystemWhitelistActivity.class);
                            startActivity(i);
                        }
                    }
                }
        );
        AlertDialog dialog = builder.create();

        return dialog;
    }

    /**
     * Generic one-button message dialog; pressing OK ends the activity.
     */
    private Dialog createMessageDialog(int msgResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msgResId);
        builder.setPositiveButton(R.string.common_lang_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        );
        AlertDialog dialog = builder.create();

        return dialog;
    }

    /**
     * Offers to open the remote-config update URI. Any exception from parsing or launching is
     * swallowed, so a bad URI or a missing handler just closes the dialog.
     */
    private Dialog createUpdateDialog() {

        String prompt = getResources().getString(R.string.common_update_prompt) + "\n";

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(prompt);

        builder.setPositiveButton2(R.string.common_ok_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(
                                    new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(remoteConfig.getUpdateUri())));
                        } catch (Exception e) {
                        }
                    }
                }
        );
        builder.setNegativeButton2(R.string.common_no_thanks,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
        AlertDialog dialog = builder.create();

        return dialog;
    }

    private void loadBannerAd() {
        mainBannerAd = BannerAds.createBanner(this,
                RemoteConfigManager.getInstance().getAdmobBannerMain(), adBannerContainer);
        adBannerContainer.setVisibility(View.VISIBLE);

        NativeAdsDetailsManager.getInstance(this).loadAds();
    }

    /**
     * Opens the system app-details page for this package. NO_HISTORY and EXCLUDE_FROM_RECENTS keep
     * that page from staying in the back stack or the recents list once the user leaves.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    /**
     * Hides the permission dashboard and shows the list controls; updateEmptyState then decides
     * whether the list or an empty-state view is visible.
     */
    private void showMainLayout() {
        findViewById(R.id.layout_dashboard).setVisibility(View.GONE);
        findViewById(R.id.describe_permission_ask_user_to_grant).setVisibility(View.GONE);

        findViewById(R.id.layout_btn_premium_pro).setVisibility(View.VISIBLE);
        findViewById(R.id.cloud_sync_button).setVisibility(View.VISIBLE);
        findViewById(R.id.check_record_list_checkall).setVisibility(View.VISIBLE);
        findViewById(R.id.button_record_list_delete).setVisibility(View.VISIBLE);
        findViewById(R.id.text_record_list_count).setVisibility(View.VISIBLE);
        findViewById(R.id.prompt_not_clear).setVisibility(View.VISIBLE);
        findViewById(R.id.list_records).setVisibility(View.VISIBLE);

        updateEmptyState();
    }

    /**
     * Permission dashboard: it hides the list controls, wires the grant button to request every
     * permission with request code 0, and shows a row for each missing permission group.
     */
    private void showPermissionLayout() {
        findViewById(R.id.list_records).setVisibility(View.GONE);
        findViewById(R.id.no_records_not_support_device).setVisibility(View.GONE);
        findViewById(R.id.no_records_normal).setVisibility(View.GONE);

        findViewById(R.id.layout_btn_premium_pro).setVisibility(View.GONE);
        findViewById(R.id.cloud_sync_button).setVisibility(View.GONE);
        findViewById(R.id.check_record_list_checkall).setVisibility(View.GONE);
        findViewById(R.id.button_record_list_delete).setVisibility(View.GONE);
        findViewById(R.id.text_record_list_count).setVisibility(View.GONE);
        findViewById(R.id.prompt_not_clear).setVisibility(View.GONE);
        findViewById(R.id.layout_dashboard).setVisibility(View.VISIBLE);

        {
            TextView permissionPrompt = (TextView) findViewById(R.id.dashboard_prompt);
            permissionPrompt.setText(getString(R.string.permission_must_have_request));

            Button permissionButton = (Button) findViewById(R.id.dashboard_button);
            permissionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 申请权限
                    ContactUtils.requestPermissions(MainActivity.this,
                            PermissionLists.allPermissions, 0);
                }
            });
        }

        findViewById(R.id.describe_permission_ask_user_to_grant).setVisibility(View.VISIBLE);

        findViewById(R.id.permission_storage).setVisibility(View.GONE);
        findViewById(R.id.permission_mic).setVisibility(View.GONE);
        findViewById(R.id.permission_call).setVisibility(View.GONE);
        findViewById(R.id.permission_calllog).setVisibility(View.GONE);
        findViewById(R.id.permission_contacts).setVisibility(View.GONE);

        // Tracks every permission except the call log one
        boolean hasAllPermission = true;

        if (!ContactUtils.hasPermissions(this, PermissionLists.storagePermissions)) {
            findViewById(R.id.permission_storage).setVisibility(View.VISIBLE);
            hasAllPermission = false;
        }
        if (!ContactUtils.hasPermissions(this, PermissionLists.recordAudioPermissions)) {
            findViewById(R.id.permission_mic).setVisibility(View.VISIBLE);
            hasAllPermission = false;
        }
        if (!ContactUtils.hasPermissions(this, PermissionLists.phonePermissions)) {
            findViewById(R.id.permission_call).setVisibility(View.VISIBLE);
            hasAllPermission = false;
        }
        boolean hasCalllogP = true;

        if (!ContactUtils.hasPermissions(this, PermissionLists.noPermissions)) {
            findViewById(R.id.permission_calllog).setVisibility(View.VISIBLE);
            hasCalllogP = false;
        }
        if (!ContactUtils.hasPermissions(this, PermissionLists.contactsPermissions)) {
            findViewById(R.id.permission_contacts).setVisibility(View.VISIBLE);
            hasAllPermission = false;
        }

        // Example: on Android 9 with storage, mic, phone and contacts granted and only the call
        // log check failing, the P note is shown; if any other group is also missing, it stays
        // hidden.
        if (!hasCalllogP && hasAllPermission && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {

            AppLog.info(TAG, "Host device Android P upgrade no call_log permission");
            findViewById(R.id.important_note_androidp).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.important_note_androidp).setVisibility(View.GONE);
        }
    }

    // Show the tip when the user use the app for the first time;
    // update the version;
    private boolean showStartupPrompts() {

        // Returns whether the first-run tip was shown.
        boolean tipShown = false;

        // On first use the install and ftp dates are stamped, the stored version is set to 301,
        // and the tip dialog is shown.
        if (BasicPreferences.isPromptTip(this)) {
            tipShown = true;

            BasicPreferences.setInstDateNow(this);

            BasicPreferences.setSoftVersion(this, 301);

            // Record the date now
            BasicPreferences.setFtpDateNow(this);

            showDialog(DIALOG_TIP);
        } else {
            // On upgrade, a stored version below 301 is raised to 301, and only versions below 111
            // also get a new ftp date. Example: stored 110 is set to 301 with a new date; stored
            // 200 is set to 301 and keeps its date.
            int curSoftVersion = BasicPreferences.getSoftVersion(this);
            if (curSoftVersion < 301) {
                BasicPreferences.setSoftVersion(this, 301);

                if (curSoftVersion < 111) {
                    BasicPreferences.setFtpDateNow(this);
                }
            }
        }

        return tipShown;
    }

    /**
     * Pro users get no animation. Others see the premium button fade once from full opacity to
     * transparent over 2.5 seconds.
     */
    public void animatePremiumButton() {
        View v = findViewById(R.id.btn_premium_pro);

        ValueAnimator fadeAnimations;
        if (BillingUtils.isProUser(this)) {
            fadeAnimations = null;
        } else {
            fadeAnimations = ValueAnimator.ofFloat(1.0f, 0.0f);
        }

        if (fadeAnimations == null)
            return;

        fadeAnimations.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.setAlpha((float) animation.getAnimatedValue());
            }
        });

        fadeAnimations.setDuration(2500);
        fadeAnimations.setRepeatMode(ValueAnimator.REVERSE);
        fadeAnimations.setRepeatCount(0);

        fadeAnimations.start();
    }

    /**
     * Underlines the Android 10 note. It stays bold until the user has tapped it once; the tap
     * flag is saved in preferences and checked again on every onResume.
     */
    public void setupAndroidQPrompt() {
        notClearPromptText = (TextView) findViewById(R.id.prompt_not_clear);

        String notClearPromptString = getString(R.string.note_voice_cannot_be_recorded_on_android_10);

        SpannableString content = new SpannableString(notClearPromptString);
        content.setSpan(new UnderlineSpan(), 0, notClearPromptString.length(), 0);
        notClearPromptText.setText(content);
        boolean clicked = BasicPreferences.isClearVoicePrompt(this);
        if (!clicked) {
            notClearPromptText.setTypeface(null, Typeface.BOLD);
        } else {
            // Typeface.create with NORMAL undoes the bold style set earlier, because onResume
            // calls this again after the tap.
            notClearPromptText.setTypeface(Typeface.create(notClearPromptText.getTypeface(),
                    Typeface.NORMAL));
        }

        notClearPromptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicPreferences.setClearVoicePrompt(MainActivity.this, true);
                Intent intent = new Intent(MainActivity.this, AndroidQLimitationActivity.class);
                // Prompt type 1 marks that the limitation screen was opened from this note, while
                // setupMainContent uses type 0 for its automatic launch.
                intent.putExtra("androidq_prompt_type", 1);
                startActivity(intent);
            }
        });
    }

    public void setupAndroid9Prompt() {
        notClearPromptText = (TextView) findViewById(R.id.prompt_not_clear);

        // The voice-not-clear text is used only before Android 9 and only once the Android P
        // warning preference is set; every other case shows the Android 9 note.
        boolean showWarningOnStartup
                = ((Build.VERSION.SDK_INT < Build.VERSION_CODES.P) && BasicPreferences.isAndroidPWarningDisplayed(this));

        String notClearPromptString = getString(
                showWarningOnStartup ? R.string.voice_is_not_clear_text
                        : R.string.note_voice_cannot_be_recorded_on_android_9);

        SpannableString content = new SpannableString(notClearPromptString);
        content.setSpan(new UnderlineSpan(), 0, notClearPromptString.length(), 0);
        notClearPromptText.setText(content);
        boolean clicked = BasicPreferences.isClearVoicePrompt(this);
        if (!clicked) {
            notClearPromptText.setTypeface(null, Typeface.BOLD);
        } else {
            notClearPromptText.setTypeface(Typeface.create(notClearPromptText.getTypeface(),
                    Typeface.NORMAL));
        }

        notClearPromptText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BasicPreferences.setClearVoicePrompt(MainActivity.this, true);
                Intent intent = new Intent(MainActivity.this, MakeVoiceClearActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Called by RecordAdapter whenever its selection changes; the label shows the current size of
     * the shared list.
     */
    @Override
    public void onSelectionChanged() {
        updateDeleteButtonCount(selectedPositions.size());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or failed results are ignored.
        if (resultCode != RESULT_OK)
            return; // do nothing

        switch (requestCode) {
            case REQUEST_DETAIL:

                if (data == null)
                    return;

                // The id string is stored for onResume, which runs after this callback and shows
                // the error dialog.
                pendingError = RecordDetailActivity.getOpenDetailFailedId(data);

                {
                    BasicPreferences.setBadPanicHappened(this, true);

                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        // Any instance that is not the root of its task closes at once, so only the root instance
        // sets up the screen.
        if (!isTaskRoot()) {

            finish();
            return;
        }

        remoteConfig = RemoteConfigManager.getInstance();

        // Fetched at startup and again in every onResume, so update and ad settings can change
        // while the app runs.
        remoteConfig.refresh();

        String modelInfo = CallRecorderUtils.getLegacyDeviceInfo();

        String samsungInfo = CallRecorderUtils.getSamsungNoteDeviceInfo();

        String strictModeValue = CallRecorderUtils.getDeviceInfoForRecording();

        // If any device-info helper reports a known limitation, the support-call-recording
        // preference is set to false; nothing here sets it back to true.
        if (((modelInfo != null) || (samsungInfo != null) || (strictModeValue != null))) {
            BasicPreferences.setSupportCallRecording(this, false);
        }

        // Without every permission, only the dashboard is built; onResume or the permission
        // callback later runs setupMainContent once access is granted.
        if (ContactUtils.hasPermissions(this, PermissionLists.allPermissions)) {
            setupMainContent();
            showMainLayout();
        } else {
            showPermissionLayout();
        }

        // A notification launch passes a record id. The flags set here make the first onResume
        // open that record's detail screen.
        long recordId = getIntent().getLongExtra("item_id_record_list", -1L);
        if (recordId != -1L) {
            Log.i(TAG, "Open from the notification");
            notificationHandled = false;
            awaitingDetailResult = true;
            pendingRecordId = recordId;
        }
    }

    /**
     * Called once per id by showDialog, which caches the result. Unknown ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

            case DIALOG_DELETE:
                dialog = createDeleteDialog();
                break;
            case DIALOG_TIP:
                dialog = createWhitelistDialog();
                break;
            case DIALOG_NO_SD:
                dialog = createMessageDialog(R.string.common_lang_no_sd_card);
                break;
            case DIALOG_NO_SPACE:
                dialog = createMessageDialog(R.string.common_lang_not_enough_storage);
                break;
            case DIALOG_ERROR:
                dialog = createErrorDialog();
                break;
            case DIALOG_UPDATE:
                dialog = createUpdateDialog();
                break;
            default:
                dialog = null;
                break;
        }

        return dialog;
    }

    /**
     * Corruption dialog with three buttons: delete the pending record and its file, share an error
     * report by email, or dismiss.
     */
    private Dialog createErrorDialog() {
        String error = getResources().getString(R.string.error_data_corrupted) + "\n";
        error += errorText;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(error);

        builder.setNegativeButton(R.string.common_lang_delete,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        RecordListItem item = findRecordById(pendingRecordId);

                        // Returns when the pending id is no longer in the loaded list, so nothing
                        // is deleted.
                        if (item == null) // Pending is too old
                            return;

                        // Delete file manually
                        int count = recordManager.deleteRecording(item.getId(), false);

                        if (count != 0) {
                            String filePath = CallRecorderUtils.getRecordingsDirectory(MainActivity.this) + item.getFilename();
                            (new File(filePath)).delete();
                        }

                        reloadRecords(true);
                    }
                }
        );


        builder.setNeutralButton(R.string.error_share,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent email = new Intent(
                                Intent.ACTION_SEND);

                        // The report includes the Android API level and the build's device,
                        // manufacturer, model and product fields, below the exception text.
                        String version = Build.VERSION.SDK;

                        String subject = "Error Report" + "-" + "Call Recorder" + "-" + "1.3.01";

                        String body = "Exception: "
                                + errorText
                                + "\n";

                        body += "API Level " + version + "\n";
                        body += "Device " + Build.DEVICE + "\n";
                        body += "Manufacturer " + Build.MANUFACTURER + "\n";
                        body += "Model " + Build.MODEL + "\n";
                        body += "Product " + Build.PRODUCT + "\n\n";

                        email.setType("text/plain");

                        String[] emails = {"support@vendor.example"};
                        email.putExtra(Intent.EXTRA_EMAIL, emails);
                        email.putExtra(Intent.EXTRA_SUBJECT, subject);
                        email.putExtra(Intent.EXTRA_TEXT, body);

                        // Wrapping the intent in a chooser lets the user pick which app sends the
                        // report.
                        startActivity(Intent.createChooser(email, "Send mail..."));
                    }
                }
        );


        builder.setNeutralButton2(R.string.prompt_dialog_button_later, null);

        AlertDialog dialog = builder.create();

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Cancels every pending post on both handlers so no delayed service start or detail launch
     * runs on a destroyed activity; it then releases the adapter and empties the shared lists.
     */
    @Override
    protected void onDestroy() {
        destroyBannerAd();

        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }

        if (iconView != null) {
            iconView = null;
        }

        if (selectedPositions != null) {
            selectedPositions.clear();
            selectedPositions = null;
        }

        if (records != null) {
            records.clear();
            records = null;
        }

        if (recordAdapter != null) {
            recordAdapter.release();
            recordAdapter = null;
        }

        mainHandler.removeCallbacksAndMessages(null);

        // Any exception from the superclass teardown is caught and printed so this method does not
        // throw.
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (records == null)
            return;

        // Taps on header rows are ignored. Example: with one header, position 0 returns here and
        // position 1 maps to records index 0.
        if ((recordListView.getHeaderViewsCount() > 0)
                && (position <= recordListView.getHeaderViewsCount() - 1))
            return;

        int pos = position;

        if (recordListView.getHeaderViewsCount() > 0)
            pos = position - recordListView.getHeaderViewsCount();

        RecordListItem item = records.get(pos);

        // Clears the "new" mark in memory, in the database and on the visible row's indicator, so
        // the row does not need a reload to update.
        if (item.isNew()) {
            item.setNew(false);
            recordManager.updateRecordingNewItem(item.getId(), false);

            RecordAdapter.ViewHolder holder = (RecordAdapter.ViewHolder) view.getTag();

            holder.newIndicator.setVisibility(View.GONE);
        }

        // Open detail activity
        awaitingDetailResult = true;
        pendingRecordId = item.getId();

        Intent i = new Intent(this, RecordDetailActivity.class);
        i.putExtra("item_id_record_list", pendingRecordId);
        i.putExtra("detail_activity_open_type", 0);
        startActivityForResult(i, REQUEST_DETAIL);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and reports the key as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // The cached delete dialog gets its count message on every show, for example "3" for three
        // checked items.
        if (id == DIALOG_DELETE) {
            String deleteDialogTitle = String.format(Locale.US,
                    getString(R.string.common_lang_delete_items_confirm),
                    selectedPositions.size());

            AlertDialog alertDialog = (AlertDialog) dialog;
            alertDialog.setMessage(deleteDialogTitle);
        }

        super.onPrepareDialog(id, dialog);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request code 0 matches the request made by the dashboard's grant button.
        if (requestCode == 0) {
            // An empty result means the request was interrupted, so the screen is left as it is.
            if (grantResults.length <= 0) { // Canceled
                return;
            }
            int status = ContactUtils.checkPermissionStatus(this, PermissionLists.allPermissions);
            // Status 3 is the only value that shows the list; 1 shows an error toast and the
            // dashboard again, and any other value sends the user to app settings.
            if (status == 3) {
                if (!listInitialized)
                    setupMainContent();
                showMainLayout();
            } else {
                boolean canRequest = status == 1;
                if (canRequest) {
                    // The toast is short on Android 7.1 (N_MR1) and long on every other version.
                    Toast toast =
                            (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
                                    ? Toast.makeText(this, getString(
                                    R.string.permission_error), Toast.LENGTH_SHORT)
                                    : Toast.makeText(this, getString(
                                    R.string.permission_error), Toast.LENGTH_LONG);
                    toast.show();

                    showPermissionLayout();
                } else {
                    Toast toast =
                            (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
                                    ? Toast.makeText(this, getString(
                                    R.string.open_permission_manager), Toast.LENGTH_SHORT)
                                    : Toast.makeText(this, getString(
                                    R.string.open_permission_manager), Toast.LENGTH_LONG);
                    toast.show();

                    openAppSettings();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        remoteConfig.refresh();

        if (ContactUtils.hasPermissions(this, PermissionLists.allPermissions)) {
            // Permissions granted while the app was away, for example in system settings, build
            // the list here the first time; the rest of onResume is skipped for this call.
            if (!listInitialized) {
                setupMainContent();
                showMainLayout();
                return;
            }

            // When the list size differs from the DAO's new-recordings count, the list is reloaded
            // with the selection and check-all state cleared.
            if ((records != null) && (records.size() != recordManager.countNewRecordings())) {
                reloadRecords(true);

                if (allChecked) {
                    checkAllButton.setBackgroundResource(R.drawable.ic_checkbox_unchecked);
                    allChecked = false;
                }
            } else {
                // Notification launch: the detail screen opens after 600 ms, and removing earlier
                // posts keeps only one pending launch. The runnable checks isFinishing in case the
                // activity is closing by then.
                if (awaitingDetailResult && !notificationHandled) {
                    final long recordId = pendingRecordId;
                    delayHandler.removeCallbacksAndMessages(null);
                    delayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing())
                                return;
                            // Open detail activity
                            Intent i = new Intent(MainActivity.this, RecordDetailActivity.class);
                            i.putExtra("item_id_record_list", recordId);
                            i.putExtra("detail_activity_open_type", 0);
                            startActivityForResult(i, REQUEST_DETAIL);
                        }
                    }, 600);
                    // The flag is set right away, so the next onResume takes the compare branch
                    // instead of scheduling the screen again.
                    notificationHandled = true;
                } else if (awaitingDetailResult) {
                    RecordListItem record = findRecordById(pendingRecordId);
                    if (record != null) {
                        String oldName = record.getName();
                        String oldNote = record.getNote();

                        RecordListItem newRecord = recordManager.getRecording(pendingRecordId);
                        if (newRecord != null) {
                            String newName = newRecord.getName();
                            String newNote = newRecord.getNote();
                            if (((oldNote != null) && !oldNote.equals(newNote)) || ((oldName != null) && !oldName.equals(newName))) {
                                reloadRecords(false);
                            }
                        }
                    }
                    awaitingDetailResult = false;
                }
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                setupAndroidQPrompt();
            } else {
                setupAndroid9Prompt();
            }

            boolean isPremium = BillingUtils.isPremium(MainActivity.this);
            // Drops the banner when the user is premium or when AdsStats allows ads.
            if (isPremium || AdsStats.isAdsAllowed(MainActivity.this)) {
                destroyBannerAd();
            }
            animatePremiumButton();

            // Only one startup item is shown per resume: the error dialog wins, then the update
            // dialog; the best-practice screen runs only if neither returned. The finally block
            // clears pendingError on every path.
            try {
                if (!pendingError.isEmpty()) {
                    errorText = pendingError;

                    // The first error just creates the dialog. Later errors remove the cached one
                    // so onCreateDialog builds it again with the new errorText.
                    if (errorDialogShown)
                        removeDialog(DIALOG_ERROR);
                    else
                        errorDialogShown = true;

                    showDialog(DIALOG_ERROR);

                    return;
                }

                // Zero or less turns the remote update check off; otherwise this build (301) is
                // prompted when it is below the remote threshold, for example a threshold of 305.
                if (remoteConfig.getLessThanVersionCodeUpdate() > 0) {
                    int currentVersionCode = 301;
                    if (currentVersionCode < remoteConfig.getLessThanVersionCodeUpdate()) {
                        if (promptShownCount++ == 0) {
                            showDialog(DIALOG_UPDATE);
                            return;
                        }
                    }
                }

                if (BasicPreferences.isVideoBp(this)) {
                    int newRecordingsCount = recordManager.countNewRecordings();
                    // The best-practice screen opens only for a legacy device with exactly one new
                    // recording, since the count must be both at most 1 and above 0.
                    if ((CallRecorderUtils.getLegacyDeviceInfo() != null)
                            && (newRecordingsCount <= 1) && (newRecordingsCount > 0)) {
                        Intent intent = new Intent(this, BestPractiseActivity.class);
                        startActivity(intent);
                    }
                }
            } finally {
                pendingError = "";
            }
        } else {
            showPermissionLayout();
        }
    }

}
