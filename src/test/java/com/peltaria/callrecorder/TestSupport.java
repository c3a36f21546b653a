/*
 * Shared helpers for the Robolectric tests: resetting statics, launching and following activities,
 * seeding recordings, tapping views by touch, feeding audio and publishing remote config.
 * Activities are built through Robolectric controllers from the intents a previous activity
 * recorded. The main looper is idled after each step so posted work has run before a test inspects
 * views. Helpers that read started intents consume them, so two calls in a row check two
 * successive starts. returningUser is the usual start and must come before any getInstance call in
 * a test.
 */
package com.peltaria.callrecorder;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.contacts.util.ContactUtils;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.remoteconfig.RemoteConfigManager;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.peltaria.billingmodule.BillingUtils;
import com.peltaria.callrecorder.ads.NativeAdsDetailsManager;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.RecordListItem;
import com.peltaria.callrecorder.tags.TagManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.function.Consumer;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * App classes keep singletons in statics, which outlive one Robolectric test: each test starts
 * with fresh ones on its own files.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Each listed class must declare a static field named exactly instance, or getDeclaredField
     * throws and setup fails; setting it to null drops the previous test's object.
     */
    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{CallRecordDao.class, TagManager.class,
                RemoteConfigManager.class, FirebaseRemoteConfig.class,
                NativeAdsDetailsManager.class, FirebaseDatabase.class, FirebaseAuth.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // The billing client sits in a separate static named client, and stored purchases are
        // cleared as well.
        Field client = BillingUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        BillingClient.clearPurchasesForTest();
    }

    /** Starts the launcher activity of the manifest, as the host does. */
    public static ActivityController<? extends Activity> launch(Intent extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Extras are merged into the manifest's launch intent; null launches it unchanged.
        if (extras != null) {
            launch.putExtras(extras);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
                launch).setup();
        // Idles so that work posted during create and resume has run before the caller looks at
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static void grantAppPermissions() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(PermissionLists.allPermissions.toArray(new String[0]));
    }

    /** Saves a recording with a file that holds a few bytes, as the recorder would. */
    public static RecordListItem saveRecording(String number, String name, int direction,
                                               long time, String note) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The file name comes only from the timestamp, so two recordings saved with the same time
        // share one file, and the later write replaces the first.
        String file = ContactUtils.formatCompactTimestamp(new Date(time));
        RecordListItem item = new RecordListItem(number, name, direction, new Date(time), 65,
                file, true, note, 0, ContactUtils.lastEightDigits(number), 0);
        try (FileWriter writer = new FileWriter(CallRecorderUtils.getRecordingsDirectory(context)
                + file)) {
            // Writes the three characters mp3, not audio frames, so the file exists but holds no
            // playable sound.
            writer.write("mp3");
        }
        CallRecordDao.getInstance(context, true).insertRecording(item);
        return item;
    }

    /**
     * A finger's tap at the middle of the view where it shows: the touch goes to its window, so
     * whatever lies over the view there takes it instead.
     */
    public static void tap(View view) {
        // Idles first so pending layout has placed the view before its location is read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For a view at 100,200 in its window, 300 wide and 50 high, the tap lands at 250,225.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Down and up share one timestamp, so this is an immediate tap rather than a long
            // press; each event is recycled after dispatch.
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            window.dispatchTouchEvent(event);
            event.recycle();
        }
        // Lets click handlers posted after the up event run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** The activity that the given one started last, taken through its lifecycle. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // A null intent also fails here and is reported as got null.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", got " + next);
        }
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the first recording's detail the way the main screen does: a tap on its row. */
    public static RecordDetailActivity openDetailFromMain() throws Exception {
        Activity main = launch(null).get();
        ListView list = main.findViewById(R.id.list_records);
        tap(list.getChildAt(0).findViewById(R.id.record_contact_name));
        // The main screen starts the detail for a result; this consumes that request.
        Intent detail = shadowOf(main).getNextStartedActivityForResult().intent;
        RecordDetailActivity activity =
                Robolectric.buildActivity(RecordDetailActivity.class, detail).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes the screen that an activity started for a result through its lifecycle, lets the
     * test use it, and hands its result back to the starter.
     */
    public static <T extends Activity> T runForResult(Activity starter, Class<T> type,
                                                      int requestCode, Consumer<T> use) {
        ShadowActivity.IntentForResult started =
                shadowOf(starter).getNextStartedActivityForResult();
        // Both the screen class and the request code must match, so a screen started with another
        // code fails here.
        if (!started.intent.getComponent().getClassName().equals(type.getName())
                || started.requestCode != requestCode) {
            throw new AssertionError("expected " + type.getSimpleName() + " for " + requestCode);
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, started.intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        use.accept(screen.get());
        // Finishes the screen if the test left it open, so its result so far, RESULT_CANCELED
        // unless it was set, is still delivered.
        if (!screen.get().isFinishing()) {
            screen.get().finish();
        }
        shadowOf(starter).receiveResult(started.intent, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
        // The result is handed to the starter before the screen is paused, stopped and destroyed;
        // the final idle runs the work this posts.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    /** Fills the sign-in screen of AuthUI's stand-in and signs in. */
    public static void signInThroughScreen(Activity screen, String name, String email) {
        // Relies on the layout order: the content's first child holds the name field, the email
        // field and then the button.
        ViewGroup content = screen.findViewById(android.R.id.content);
        ViewGroup fields = (ViewGroup) content.getChildAt(0);
        ((TextView) fields.getChildAt(0)).setText(name);
        ((TextView) fields.getChildAt(1)).setText(email);
        fields.getChildAt(2).performClick();
    }

    /** The text of the app dialog shown last. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog id comes from app.R, not from this package's R.
        return ((TextView) dialog.findViewById(app.R.id.dialog_message)).getText().toString();
    }

    /** Writes the remote config values that the config server publishes for the app. */
    public static void publishRemoteConfig(Context context, String properties) throws IOException {
        // Overwrites remote_config.properties in the files dir, then refreshes and idles so
        // listeners see the new values.
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(),
                "remote_config.properties"))) {
            writer.write(properties);
        }
        RemoteConfigManager.getInstance().refresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Feeds AudioRecord a 440 Hz tone, as a call's audio, counting the samples and reads; audio
     * comes four times faster than real time.
     */
    public static void feedSpeech(final AtomicInteger samples, final AtomicInteger reads) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // t counts samples across reads, so the sine carries on between buffers
                    // without a jump; amplitude 8000 at 44100 samples per second.
                    int t = samples.get() + i;
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 44100.0));
                }
                samples.addAndGet(size);
                reads.incrementAndGet();
                try {
                    // Sleeps a quarter of the buffer's real length: 4410 samples are 100 ms of
                    // audio, so the read sleeps 25 ms.
                    Thread.sleep(size * 1000L / 44100 / 4);
                } catch (InterruptedException e) {
                    // An interrupted read reports 0 samples read.
                    return 0;
                }
                return size;
            }
        });
    }

    /**
     * A started app whose user has seen the first-run tip and the Android 10 notice and granted
     * the permissions, with fresh singletons.
     */
    public static Application returningUser() throws Exception {
        resetSingletons();
        Application app = RuntimeEnvironment.getApplication();
        BasicPreferences.setPromptTip(app, false);
        BasicPreferences.setNotShowAndroidQPromptNextTime(app, true);
        grantAppPermissions();
        return app;
    }

    /** Runs the main looper until the background tasks have posted their results. */
    public static void waitForMainLooper(long millis) throws InterruptedException {
        // The condition is never true, so this always waits the full millis instead of ending
        // early.
        Host.await(() -> false, millis);
    }
}
