/*
 * Runs as a foreground service that watches call state through a CallStateMachine and records
 * calls into files in the recordings directory. onCreate and onStartCommand call initialize, which
 * builds the audio manager, call monitor and stores, then turns monitoring on or off from the
 * switch preference. The monitor calls back onRingingNumber, onRecordingStarted and
 * onRecordingStopped. Starting a call creates a RecordListItem and posts startRecordingTask, which
 * picks a recorder class and begins an idle-state poll. A recorder stop can come from the poll,
 * the stop callback or stopRecordingService; its listener then saves the item, restores the call
 * volume and posts a saved-call notification.
 */
package com.peltaria.callrecorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import app.task.BackgroundTask;
import app.contacts.util.AppLog;
import app.contacts.util.ContactUtils;
import com.peltaria.callrecorder.ads.NativeAdsDetailsManager;
import com.peltaria.callrecorder.items.BlackListItem;
import com.peltaria.callrecorder.items.BlockingLogItem;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.RecordListItem;
import com.peltaria.callrecorder.tags.TagManager;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CallRecorderService extends Service implements CallStateMachine.CallStateListener {
    private static String TAG = "CallRecorderService";
    public static String EXTRA_COMMAND = "command";
    public static String EXTRA_NUMBER = "number";
    /**
     * The call being handled; set in onRecordingStarted and cleared by saveRecordItem on each path
     * past its null check, and by onDestroy. The idle poll treats null as a reason to stop the
     * recorder.
     */
    private RecordListItem currentItem;
    private AudioManager audioManager;
    /**
     * Non-null from startRecordingTask until finishRecording or a failed start clears it; while
     * set, onRecordingStarted and onRingingNumber ignore new calls.
     */
    private AudioRecorder recorder;
    private CallStateMachine callStateMonitor;
    private String recordPath;
    private boolean serviceStarted;
    private CallRecordDao recordStore;
    private TagManager labelStore;
    /**
     * Voice-call volume saved by raiseVolume before it maxes the stream; -1 means there is nothing
     * to restore.
     */
    private int savedVolume;
    /**
     * Set in startRecordingService and cleared in stopRecordingService; it is joined directly with
     * the timestamp filename for recordPath and for the media scan path.
     */
    private String storageDir;
    /**
     * Read from the prompt-recording preference; when false, finishRecording still saves the item
     * but skips marking it and the saved-call notification.
     */
    private boolean autoRecord;
    private boolean initialized;
    /**
     * Read from the disabled-flag preference and passed to each recorder; when true, finishing or
     * stopping sets the audio mode back to MODE_NORMAL.
     */
    private boolean autoSpeaker;
    /**
     * 1 from the moment onRecordingStarted posts startRecordingTask until that task runs or
     * onRecordingStopped cancels it, so a second call cannot start in that gap.
     */
    private int callState;
    private Handler handler;
    Handler mainHandler;
    /**
     * Keeps recorder.stop to one call per recording; it is reset only when a recorder starts
     * successfully.
     */
    private boolean stopRequested;
    private Runnable startRecordingTask;
    private Runnable phoneStatusCheck;
    private Runnable permissionCheck;

    /**
     * Builds an explicit intent for this service carrying a command code that onStartCommand
     * switches on; onDestroy uses code 1 to restart the service.
     */
    public static Intent createCommandIntent(Context context, int command) {
        AppLog.info(TAG, "getIntent command: " + command);
        Intent intent = new Intent(context, CallRecorderService.class);
        intent.putExtra(CallRecorderService.EXTRA_COMMAND, command);
        return intent;
    }

    public CallRecorderService() {
        currentItem = null;
        audioManager = null;
        recorder = null;
        callStateMonitor = null;
        serviceStarted = false;
        recordStore = null;
        labelStore = null;
        savedVolume = -1;
        storageDir = null;
        autoRecord = true;
        initialized = false;
        autoSpeaker = false;
        callState = 0;
        // A Handler built with no Looper binds to the constructing thread's looper, which for a
        // service is the main thread, so all posted runnables run there.
        handler = new Handler();
        mainHandler = new Handler();
        stopRequested = false;
        // Runs once per call after onRecordingStarted and reads the currentItem and recordPath set
        // there, so it must not run before them.
        startRecordingTask = new Runnable() {
            @Override
            public void run() {
                // From here on a non-null recorder, not callState, is what blocks further calls.
                callState = 0;
                // The first matching branch chooses the recorder class: API levels below M first,
                // then device and API checks from CallRecorderUtils, and RecFixRecorder when none
                // match. Each gets the same speaker flag, the call direction and mainHandler.
                if (CallRecorderUtils.isSdkBelow(Build.VERSION_CODES.M)) {
                    recorder = new VoiceCallRecorder(CallRecorderService.this,
                            autoSpeaker,
                            currentItem.getDirection(),
                            mainHandler);
                } else if (CallRecorderUtils.isOnePlusDevice() && CallRecorderUtils.isSdkBelow(Build.VERSION_CODES.O_MR1)) {
                    recorder = new MediaRecorderAudioRecorder(CallRecorderService.this,
                            autoSpeaker,
                            currentItem.getDirection(),
                            mainHandler);
                } else if (CallRecorderUtils.isSdkAtLeast(Build.VERSION_CODES.P) || CallRecorderUtils.isMotoG4Device() || CallRecorderUtils.isPixelDevice()) {
                    recorder = new MicToMp3Recorder(CallRecorderService.this,
                            autoSpeaker,
                            currentItem.getDirection(),
                            mainHandler);
                } else {
                    recorder = new RecFixRecorder(CallRecorderService.this,
                            autoSpeaker,
                            currentItem.getDirection(),
                            mainHandler);
                }


                // The listener runs finishRecording only while this service still holds a
                // recorder, and any exception from saving is printed rather than thrown back into
                // the recorder.
                recorder.setStopListener(new AudioRecorder.StopListener() {
                    @Override
                    public void onStop() {
                        try {
                            if (recorder != null) {
                                finishRecording();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // On success, the state poll starts after 100 ms, and stopRequested is reset so
                // the poll or onRecordingStopped can issue one stop. On failure, the volume is
                // restored and recorder is cleared so the next call can start.
                if (recorder.start(recordPath)) {
                    DebugLog.logMessage("mRecAudio start ok");
                    handler.removeCallbacks(phoneStatusCheck);
                    stopRequested = false;
                    handler.postDelayed(phoneStatusCheck, 100);
                } else {
                    showStandbyNotification();
                    restoreVolume();
                    recorder = null;
                }
            }
        };
        // Polls every 500 ms while recording. For the first 10 s after the call's start date the
        // telephony state is not checked; after that an idle state stops the recorder. For
        // example, a call that began at t and is polled at t+3 s is just reposted, while a poll at
        // t+12 s with the phone idle stops recording and ends the loop. A missing TelephonyManager
        // only skips the check and keeps polling.
        phoneStatusCheck = new Runnable() {
            @Override
            public void run() {
                TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                if (telMgr == null) {
                    AppLog.info(TAG, "telMgr == null");
                } else if (currentItem == null || currentItem.getDate() == null) {
                    // With no item to save there is nothing to keep recording, so the recorder is
                    // stopped once and the poll ends without reposting.
                    if (recorder != null) {
                        if (!stopRequested) {
                            stopRequested = true;
                            recorder.stop();
                        }
                    }
                    return;
                } else {
                    long startTime = currentItem.getDate().getTime();
                    if (System.currentTimeMillis() - startTime >= 10 * 1000) {
                        if (telMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                            AppLog.info(TAG, "mPhoneStatusRunnable Check getCallState Idle");
                            showStandbyNotification();
                            if (recorder != null) {
                                if (!stopRequested) {
                                    stopRequested = true;
                                    recorder.stop();
                                }
                            }
                            return;
                        }
                    }
                }
                handler.postDelayed(phoneStatusCheck, 500);
            }
        };
        // Posted by startRecordingService and reposted every 60 s until stopRecordingService
        // clears the handler. It opens the explanation activity on API level 28 only, while the
        // preference says it has not been shown, and seeds default labels once when call log
        // access is missing.
        permissionCheck = new Runnable() {
            @Override
            public void run() {
                if (!BasicPreferences.isAndroidPRemoveCallLogWarningDisplayed(CallRecorderService.this)) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                        AppLog.info(TAG, "Host device need to warn user about limitation on Android P+");
                        //start explain activity
                        Intent intentExplain = new Intent(CallRecorderService.this, AndroidPLimitationActivity.class);
                        intentExplain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentExplain);
                    }
                }

                if (!CallRecorderUtils.hasCallLogAccess(CallRecorderService.this)) {
                    if (!BasicPreferences.isTagDbInitiatedWithContacts(CallRecorderService.this)) {
                        // The preference is set right after execute, before the background task
                        // finishes, so later runs of this check never schedule a second seeding.
                        DefaultLabelsTask task = new DefaultLabelsTask();
                        task.execute();
                        BasicPreferences.setTagDbInitiatedWithContacts(CallRecorderService.this, true);
                    }
                }

                handler.postDelayed(permissionCheck, 60 * 1000);
            }
        };
    }

    /**
     * Ends the ringing call, logs it as a blocking entry and opens BlockDetailActivity on that
     * entry's id; FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
     */
    private void showBlockedCall(BlackListItem blackListItem) {
        endCall();
        long id = insertCallRecord(blackListItem.getNumber(), blackListItem.getName());

        Intent blockDetailsIntent = new Intent(CallRecorderService.this, BlockDetailActivity.class);
        blockDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        blockDetailsIntent.putExtra("item_id_blocking_log", id);
        startActivity(blockDetailsIntent);
    }

    /**
     * Called from onCreate and on every onStartCommand. Without every listed permission it opens
     * MainActivity, shows the unavailable notification and leaves initialized false, which makes
     * onStartCommand return START_NOT_STICKY. With permissions the setup block runs only once.
     */
    private void initialize() {
        if (!ContactUtils.hasPermissions(this, PermissionLists.allPermissions)) {
            AppLog.info(TAG, "InitialMeIfNeed checkPermissionInList failed");

            Intent startApp = new Intent(this, MainActivity.class);
            startApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startApp);
            showUnavailableNotification();
            return;
        }

        if (!initialized) {
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            // The call monitor has to exist before the switch check, because startRecordingService
            // starts it.
            callStateMonitor = new CallStateMachine(this, this);
            if (BasicPreferences.isSwitchState(this)) {
                startRecordingService();
            } else {
                stopRecordingService();
            }
            recordStore = CallRecordDao.getInstance(this, true);
            labelStore = TagManager.getInstance(getApplicationContext(), true);
            recordStore.getIgnoreList(true);
            initialized = true;
            callState = 0;
            AppLog.info(TAG, "mIsInistialized == true");
        }
    }

    /**
     * Returns false only when getNetworkOperator gives an empty string; any other result returns
     * true.
     */
    public static boolean hasNetworkOperator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        String code = telephony.getNetworkOperator();
        if (code == null || !code.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * Called from the recorder's stop listener. Saves the item, undoes the speaker mode and volume
     * changes, and shows a toast if the recorder never started. For a saved item with autoRecord
     * on, it marks the item as not new and posts a notification that opens it. recorder is cleared
     * last, which reopens call handling.
     */
    private void finishRecording() {
        DebugLog.logMessage("onCallStopped, is Recording");

        if (recorder == null) {
            return;
        }

        long id = -1;
        try {
            // A failed save leaves id at -1, which skips the notification below but still restores
            // the audio state.
            id = saveRecordItem();
        } catch (Exception e) {
        }

        if (autoSpeaker) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            DebugLog.logMessage("777 disable auto speaker");
        }
        if (recorder != null) {
            if (!recorder.isStarted()) {
                Toast toast = Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 ? Toast.makeText(this, getString(R.string.call_duration_too_short), Toast.LENGTH_SHORT) : Toast.makeText(this, getString(R.string.call_duration_too_short), Toast.LENGTH_LONG);
                toast.show();
            }
        }

        restoreVolume();

        if (autoRecord && id != -1) {
            recordStore.updateRecordingNewItem(id, false);

            // makeRestartActivityTask clears any existing task, so MainActivity opens fresh with
            // the new record id.
            Intent intent = Intent.makeRestartActivityTask(new ComponentName(this, MainActivity.class));
            intent.putExtra("item_id_record_list", id);
            showCallSavedNotification(id, intent);

            NativeAdsDetailsManager.getInstance(this).loadAds();
        }
        recorder = null;
    }

    /**
     * Puts the voice-call stream back to the volume saved by raiseVolume. The device check matches
     * the one in raiseVolume, so on such devices both are skipped and savedVolume stays -1.
     */
    private void restoreVolume() {
        if (CallRecorderUtils.isSamsungDevice()) {
            return;
        }

        if (savedVolume != -1 && audioManager != null) {
            DebugLog.logMessage("set volume back to: " + savedVolume);
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, savedVolume, 0);
        }
        // Resetting to -1 makes later calls from finishRecording, stopRecordingService or
        // onDestroy do nothing after the first.
        savedVolume = -1;
    }

    /**
     * Returns the stored record id, or -1 when nothing was saved. Each -1 path after the null
     * check also drops currentItem, so a call is saved at most once.
     */
    private long saveRecordItem() {
        DebugLog.logMessage("saveRecordItem");
        if (currentItem == null) {
            DebugLog.logMessage("saveRecordItem, recorditem is null");
            return -1;
        }

        long startTime = currentItem.getDate().getTime();
        long stopTime = recorder.getStopTime();

        // Requires a start date, a stop time and a recorder that actually started.
        if (startTime <= 0 || stopTime <= 0 || !recorder.isStarted()) {
            DebugLog.logMessage("error, start time: " + startTime + ", stop time: " + stopTime);
            currentItem = null;
            return -1;
        }

        // The duration runs from the item's start date, set when the call went off hook, not from
        // when the recorder started. For example, a stop time 45,700 ms after the start date is
        // kept and stored as 45 seconds by integer division, while 1,000 ms or less is discarded.
        long recordTimeInMillis = stopTime - startTime;

        if (recordTimeInMillis <= 1000) {
            currentItem = null;
            return -1;
        }

        // Without a number, take it from the latest outgoing call log entry
        if (TextUtils.isEmpty(currentItem.getNumber())) {
            CallRecorderUtils.CallLogEntry callLogEntry = CallRecorderUtils.queryLatestCallLog(this);
            if (callLogEntry != null) {
                // Only an outgoing log entry is used; an incoming one leaves the number empty.
                if (callLogEntry.type == CallLog.Calls.OUTGOING_TYPE) {
                    currentItem.setNumber(callLogEntry.number);
                    currentItem.setFixedNumber(ContactUtils.lastEightDigits(callLogEntry.number));
                }
            }
        }

        // Looked up at save time for the final number; an empty result keeps the name given at
        // creation, which was the number itself.
        String contactName = ContactUtils.getContactNameByPhone(this, currentItem.getNumber());
        if (!TextUtils.isEmpty(contactName)) {
            currentItem.setName(contactName);
        }
        currentItem.setDuration((int) (recordTimeInMillis / 1000));
        // The id is read after insertRecording and is the value handed back to finishRecording.
        recordStore.insertRecording(currentItem);
        long id = currentItem.getId();
        try {
            // Media scan failures are ignored because the record is already stored.
            CallRecorderUtils.scanMediaFile(this, storageDir + currentItem.getFilename());
        } catch (Exception e) {
        }
        currentItem = null;
        return id;
    }

    /**
     * Saves the current voice-call volume for restoreVolume, then sets the stream to its maximum
     * with no UI flags. onRecordingStarted calls it once per call, before the recorder starts.
     */
    private void raiseVolume() {
        if (CallRecorderUtils.isSamsungDevice()) {
            return;
        }

        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        DebugLog.logMessage("maxvolume is: " + maxVolume + ", current volume is: " + savedVolume);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, maxVolume, 0);
    }

    /**
     * stopForeground(true) also removes the notification; any exception is ignored.
     */
    private void stopForegroundService() {
        try {
            stopForeground(true);
        } catch (Exception e) {
        }
    }

    /**
     * Turns monitoring off: clears every pending runnable, stops the call monitor, ends any
     * recording and switches to the unavailable notification. When monitoring is already off, only
     * the notification is refreshed.
     */
    private void stopRecordingService() {
        if (!serviceStarted) {
            showUnavailableNotification();
            return;
        }

        if (autoSpeaker) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        storageDir = null;
        // Passing null removes every runnable on this handler at once: the idle poll, the
        // permission check and any start that has not run yet.
        handler.removeCallbacksAndMessages(null);
        callState = 0;
        callStateMonitor.stop();

        // A running recorder is stopped once, and its stop listener then saves the call.
        if (recorder == null) {
            try {
                saveRecordItem();
            } catch (Exception e) {
            }
        } else if (!stopRequested) {
            stopRequested = true;
            recorder.stop();
        }

        restoreVolume();

        serviceStarted = false;

        showUnavailableNotification();
    }

    /**
     * Turns monitoring on: creates the recordings directory, reloads both recording preferences,
     * starts the call monitor and runs permissionCheck at once. A second call while running only
     * refreshes the standby notification.
     */
    private void startRecordingService() {
        if (serviceStarted) {
            showStandbyNotification();
            return;
        }

        storageDir = CallRecorderUtils.getRecordingsDirectory(this);
        File dir = new File(storageDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        autoRecord = BasicPreferences.isPromptRecording(this);
        autoSpeaker = BasicPreferences.isDisabledFlag(this);

        callStateMonitor.start();
        // Removing before posting keeps a single permissionCheck chain instead of two that each
        // repost themselves.
        handler.removeCallbacks(permissionCheck);
        handler.post(permissionCheck);
        serviceStarted = true;

        showStandbyNotification();
    }

    /**
     * Adds six built-in labels from string resources, then every contact name, as tags; hasTag
     * keeps duplicates out, so a rerun adds only missing entries.
     */
    private class DefaultLabelsTask extends BackgroundTask {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute() {
            super.onPostExecute();
        }

        @Override
        protected void doInBackground() {
            List<String> list = new ArrayList<>();

            list.add(getResources().getString(R.string.common_lang_vip));
            list.add(getResources().getString(R.string.common_lang_family));
            list.add(getResources().getString(R.string.common_lang_work));
            list.add(getResources().getString(R.string.common_lang_spam));
            list.add(getResources().getString(R.string.common_lang_friend));
            list.add(getResources().getString(R.string.common_lang_service));

            for (String label : list) {
                if (!labelStore.hasTag(label)) {
                    labelStore.addTag(label);
                }
            }

            List<String> names = ContactUtils.getContactNames(CallRecorderService.this);
            for (String name : names) {
                if (!labelStore.hasTag(name)) {
                    labelStore.addTag(name); // Add Android contact names as labels
                }
            }
        }
    }

    /**
     * Logs a blocked call with the current timestamp, number, name, date and an empty last field,
     * and returns the id from insertBlockingLogItem that the block detail screen receives.
     */
    private long insertCallRecord(String number, String name) {
        BlockingLogItem callItem = new BlockingLogItem(ContactUtils.currentTimestamp(),
                number,
                name,
                new Date(),
                "");

        return recordStore.insertBlockingLogItem(callItem);
    }

    /**
     * All three service-state notifications post with foreground id 199, so each replaces the one
     * before it and keeps the service in the foreground.
     */
    private void showStandbyNotification() {
        Intent startApp = new Intent(this, MainActivity.class);

        String notifyTitle = getString(R.string.common_service_standby);
        String notifyMessage = getString(R.string.common_foreground_service_protect);

        Notification notification = buildNotification("call_recorder_service2", true,
                notifyTitle,
                notifyMessage,
                false, R.drawable.ic_logo_dot_small,
                false, startApp);
        startForeground(199, notification);
    }

    /**
     * The channel id selects the channel name and behavior: the message channel auto-cancels,
     * vibrates and uses the message category, and any other id is treated as a service
     * notification. publicVisibility chooses between public and secret lock-screen visibility.
     */
    private Notification buildNotification(String channelId, boolean ongoing, String title, String text,
                                           boolean showWhen, int smallIcon,
                                           boolean publicVisibility, Intent intent) {
        String channelName = "Call Recorder Default";
        boolean autoCancel = false;
        if (channelId.equals("call_recorder_service2")) {
            channelName = "Call Reocrder Service";
        } else if (channelId.equals("call_recorder_message2")) {
            channelName = "Call Recorder Message";
            autoCancel = true;
        }

        int visibility = NotificationCompat.VISIBILITY_SECRET;
        if (publicVisibility) {
            visibility = NotificationCompat.VISIBILITY_PUBLIC;
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means a later notification whose intent matches
        // an earlier one updates that PendingIntent's extras instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;

        // Notification channels exist only from API level 26, so older versions get an empty
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            createNotificationChannel(manager, channelId, channelName);
            builder = new NotificationCompat.Builder(this, channelId);
        } else {
            builder = new NotificationCompat.Builder(this, "");
        }

        builder.setOngoing(ongoing)
                .setContentTitle(title)
                .setContentText(text)
                .setShowWhen(showWhen)
                .setSmallIcon(smallIcon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setVisibility(visibility)
                .setAutoCancel(autoCancel);
        if (channelId.equals("call_recorder_message2")) {
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setVibrate(new long[] {0, 250, 100, 250});
        } else {
            builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        }

        return builder.build();
    }

    /**
     * Creating a channel whose id already exists is allowed, but the platform then keeps that
     * channel's importance and vibration settings, so the values set here take full effect only
     * the first time.
     */
    private void createNotificationChannel(NotificationManager manager, String channelId, String channelName) {
        if (manager == null) {
            return;
        }

        // Service notifications use low importance; the saved-call message uses high importance
        // and the same vibration pattern the builder sets.
        int importance = NotificationManager.IMPORTANCE_LOW;
        if (channelId.equals("call_recorder_message2")) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }

        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setShowBadge(false);
        if (channelId.equals("call_recorder_message2")) {
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[] {0, 250, 100, 250});
        }

        manager.createNotificationChannel(channel);
    }

    /**
     * Uses the same foreground id and channel as the standby notification, but with the plain logo
     * and public visibility.
     */
    private void showRecordingNotification() {
        Intent startApp = new Intent(this, MainActivity.class);

        String notifyTitle = getString(R.string.common_recording_audio);
        String notifyMessage = getString(R.string.common_foreground_service_protect);

        Notification notification = buildNotification("call_recorder_service2", true,
                notifyTitle,
                notifyMessage,
                false, R.drawable.ic_logo_small,
                true, startApp);
        startForeground(199, notification);
    }

    /**
     * Builds the title from the stored record. A contact name and a different number give "name
     * number", a name equal to the number gives the number alone, and an empty name and number
     * give the incoming label for direction 1 or the outgoing label otherwise. The text is the
     * call date as yyyy-MM-dd HH:mm followed by the formatted duration in parentheses. It posts
     * with id 1, outside the foreground slot, so each new save replaces the last one.
     */
    private void showCallSavedNotification(long id, Intent intent) {
        String title = "";
        String text = "";

        RecordListItem item = recordStore.getRecording(id);
        if (item == null) {
            title = getString(R.string.common_lang_tag_this_call);
            text = "";
        } else {
            title = item.getName();
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.unknown_number);
            }
            String number = item.getNumber();
            if (TextUtils.isEmpty(number)) {
                number = getString(R.string.unknown_number);
            }
            if (title.equals(number) && number.equals(getString(R.string.unknown_number))) {
                title = item.getDirection() == 1 ? getString(R.string.common_lang_incoming_call) : getString(R.string.common_lang_outgoing_call);
            } else if (number.equalsIgnoreCase(title) || number.equals(getString(R.string.unknown_number))) {
                // Nothing
            } else {
                title += " " + number;
            }

            text = (new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(item.getDate()) + "  (");
            text += ContactUtils.formatDuration(item.getDuration()) + ")";
        }

        Notification notification = buildNotification("call_recorder_message2", false,
                title,
                text,
                true, R.drawable.ic_logo_small, true, intent);
        NotificationManagerCompat.from(this).notify(1, notification);
    }

    /**
     * From API level 29 the message is a single space instead of the protection text.
     */
    private void showUnavailableNotification() {
        Intent startApp = new Intent(this, MainActivity.class);

        String notifyMessage = " ";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            notifyMessage = getString(R.string.common_foreground_service_protect);
        }

        Notification notification = buildNotification("call_recorder_service2", true,
                getString(R.string.common_service_not_available),
                notifyMessage,
                false, R.drawable.ic_logo_dot_small,
                false, startApp);

        startForeground(199, notification);
    }

    @Override
    public void onRecordingStarted(int direction, String phoneNumber) {
        DebugLog.logMessage("onCallOffHook");

        if (callState == 1 || recorder != null) {
            DebugLog.logMessage("Another incoming call, should be ignored");
            return;
        }

        // Calls of this direction are not recorded without a network operator
        if (direction == 2) {
            if (!hasNetworkOperator(CallRecorderService.this)) {
                return;
            }
        }

        // Ad loading happens before the ignore check, so it also runs for calls that end up
        // ignored.
        if (ContactUtils.isWifiConnected(CallRecorderService.this)) {
            AppLog.info(TAG, "onCallStarted, WifiLoadNative");
            NativeAdsDetailsManager.getInstance(CallRecorderService.this).loadAds();
        }

        // Give the user a tip to make the voice recording clearer
        if (recordStore.countNewRecordings() == 0) {
            // Below API level 29 the tip shows here, before recording; from 29 it shows at the end
            // of this method instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                Toast toast = Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1 ? Toast.makeText(this, getString(R.string.make_voice_clear_tip2), Toast.LENGTH_SHORT) : Toast.makeText(this, getString(R.string.make_voice_clear_tip2), Toast.LENGTH_LONG);
                toast.show();
            }
        }

        String lastDigits = ContactUtils.lastEightDigits(phoneNumber);
        if (recordStore.isIgnored(lastDigits)) {
            DebugLog.logMessage("found in ignore list, number: " + phoneNumber);
            return;
        }
        DebugLog.logMessage("not found in ignore list, number: " + phoneNumber);
        showRecordingNotification();

        DebugLog.logMessage("onCallStarted, create file ");
        // One timestamp string gives both the parsed start date and the filename, so the stored
        // date and the file name match.
        String time = ContactUtils.currentTimestamp();
        Date date = ContactUtils.parseCompactDate(time);

        currentItem = new RecordListItem(phoneNumber, // Call number
                phoneNumber, // Contact name, to be updated from content resolver
                direction, // Call direction
                date, // Start date
                0, // Default recording duration, updated when saved
                time, // Filename
                true, // New entry
                "",
                0,
                ContactUtils.lastEightDigits(phoneNumber), 0); // Last eight digits
        DebugLog.logMessage("onCallStarted, create item");

        // No separator is added between the directory and the timestamp.
        recordPath = storageDir + time;

        raiseVolume();

        handler.removeCallbacks(startRecordingTask);
        // A delay of 0 still defers the start to a later message, which runs after callState is
        // set below.
        handler.postDelayed(startRecordingTask, 0);

        callState = 1;

        if (recordStore.countNewRecordings() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Toast toast = Toast.makeText(this, getString(R.string.make_voice_clear_tip2), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onRingingNumber(String phoneNumber) {
        if (callState == 1 || recorder != null) {
            DebugLog.logMessage("Another incoming call, should be ignored");
            return;
        }

        DebugLog.logMessage("onIncomingCallRing, number: " + phoneNumber);

        String lastDigits = ContactUtils.lastEightDigits(phoneNumber);
        BlackListItem blockingItem = recordStore.findBlackListItem(lastDigits);
        if (blockingItem != null) { //block is preferred
            DebugLog.logMessage("onIncomingCallRing found in blacklist, number: " + phoneNumber);
            showBlockedCall(blockingItem);
            return;
        }

        if (recordStore.isIgnored(lastDigits)) {
            DebugLog.logMessage("onIncomingCallRing found in ignore list, number: " + phoneNumber);
            return;
        }

        DebugLog.logMessage("onIncomingCallRing not found in ignore list, number: " + phoneNumber);
        showRecordingNotification();
    }

    @Override
    public void onRecordingStopped(int direction, String phoneNumber) {

        TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telMgr == null) {
            return;
        }

        /* some devices report a stopped call while the call is still active */
        if (telMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            AppLog.debug(TAG, "Samsung device return unexpected callStopped state during a call");
            return;
        }

        DebugLog.logMessage("onCallStopped");

        if (callState == 1) {
            handler.removeCallbacks(startRecordingTask);
            callState = 0;
        }

        handler.removeCallbacks(phoneStatusCheck);

        showStandbyNotification();

        // A stop already issued by the poll or by stopRecordingService means the listener will
        // finish this recording.
        if (stopRequested) {
            return;
        }

        if (recorder != null) {
            recorder.stop();
            stopRequested = true;
        } else {
            DebugLog.logMessage("onCallStopped, not recording");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.info(TAG, "onCreate");
        initialized = false;

        showStandbyNotification();
        initialize();
    }

    @Override
    public void onDestroy() {
        DebugLog.logMessage("I'm destroyed");

        stopForegroundService();

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }

        if (recorder != null) {
            recorder.stop();
            recorder.setStopListener(null);
            recorder = null;
        }

        if (callStateMonitor != null) {
            callStateMonitor.stop();
            callStateMonitor = null;
        }

        // Read before the fields are cleared below: only an initialized service starts again.
        boolean restart = initialized;

        if (initialized) {
            restoreVolume();
        }

        audioManager = null;
        currentItem = null;
        serviceStarted = false;
        initialized = false;
        handler.removeCallbacksAndMessages(null);
        callState = 0;

        if (restart) {
            Intent recorderIntent = createCommandIntent(this, 1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(this, recorderIntent);
            } else {
                startService(recorderIntent);
            }
            DebugLog.logMessage("start me again");
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initialize();
        if (!initialized) {
            return START_NOT_STICKY;
        }

        if (intent == null) {
            if (BasicPreferences.isSwitchState(this)) {
                startRecordingService();
            } else {
                stopRecordingService();
            }
            return START_STICKY;
        }

        int command = intent.getIntExtra(EXTRA_COMMAND, 1);
        AppLog.info(TAG, "intent.getIntExtra: " + command);
        switch (command) {
            case 1:
                if (BasicPreferences.isSwitchState(this)) {
                    startRecordingService();
                    return START_STICKY;
                }

            // falls through when the switch is off
            case 3:
                stopRecordingService();
                return START_STICKY;

            case 2:
                startRecordingService();
                return START_STICKY;

            case 4: // Update auto record settings.
                autoRecord = BasicPreferences.isPromptRecording(this);
                autoSpeaker = BasicPreferences.isDisabledFlag(this);
                return START_STICKY;

            case 6:
            case 7:
            case 8:
                String phoneNumber = intent.getStringExtra(EXTRA_NUMBER);
                try {
                    callStateMonitor.onPhoneStateChanged(command, phoneNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return START_STICKY;

            default:
                return START_STICKY;
        }
    }

    /* ends the current call through the hidden ITelephony interface */
    public void endCall() {
        try {
            // Gets the hidden phone service binder from ServiceManager by reflection, wraps it
            // with the ITelephony stub and invokes endCall. Any failure, such as a missing class
            // or method, is only logged, and the call goes on.
            Class<?> telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
            // The first nested class of ITelephony is taken as its Stub.
            Class<?> telephonyStubClass = telephonyClass.getClasses()[0];
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            Class<?> serviceManagerNativeClass = Class.forName("android.os.ServiceManagerNative");
            Method getService = serviceManagerClass.getMethod("getService", String.class);
            Method asInterface = serviceManagerNativeClass.getMethod("asInterface", IBinder.class);
            Binder fakeBinder = new Binder();
            fakeBinder.attachInterface(null, "fake");
            IBinder phoneBinder = (IBinder) getService.invoke(asInterface.invoke(null, fakeBinder), "phone");
            Object telephony = telephonyStubClass.getMethod("asInterface", IBinder.class).invoke(null, phoneBinder);
            telephonyClass.getMethod("endCall").invoke(telephony);

        } catch (Exception e) { // Many things can go wrong.

            e.printStackTrace();

            DebugLog.logMessage("FATAL ERROR: could not connect to telephony subsystem");
            DebugLog.logMessage("Exception object: " + e);
        }
    }

}
