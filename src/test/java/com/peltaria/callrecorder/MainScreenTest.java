/*
 * Drives the main recordings screen under Robolectric: each test seeds recordings through
 * TestSupport, launches MainActivity, clicks views, then checks the list, dialogs, started
 * activities and the CallRecordDao kept in setUp. setUp resets the singletons and marks both
 * first-run prompts as seen, so only firstRunShowsTheTipAndTheAndroid10Prompt sees them. List rows
 * exist only after the main looper has been idled, which row does before each lookup.
 */
package com.peltaria.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.peltaria.billingmodule.PremiumZoneActivity;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.RecordListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private CallRecordDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        dao = CallRecordDao.getInstance(app, true);
        // The first-run tip has been seen.
        BasicPreferences.setPromptTip(app, false);
        // With the Android Q prompt also switched off, a plain launch starts no extra activity, so
        // getNextStartedActivity in later tests sees only what a click started.
        BasicPreferences.setNotShowAndroidQPromptNextTime(app, true);
    }

    /**
     * Grants the permissions before launching with no intent, so the screen shows the list rather
     * than the dashboard that dashboardAsksForThePermissionsAndShowsTheListOnceGranted sees.
     */
    private MainActivity start() throws Exception {
        TestSupport.grantAppPermissions();
        return (MainActivity) TestSupport.launch(null).get();
    }

    /**
     * The looper is idled first because the ListView adds its child rows only after pending layout
     * work runs; position counts attached children, so it matches list order only while every row
     * is on screen.
     */
    private View row(Activity main, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.list_records);
        return list.getChildAt(position);
    }

    /**
     * The view with this id must be a TextView; a missing id makes the cast result null and
     * getText throws.
     */
    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachRecordingWithCountAndEmptyState() throws Exception {
        MainActivity empty = start();
        // With no recordings the count reads zero, the list is hidden and the empty-state view is
        // shown in its place.
        assertEquals("Recordings: 0", text(empty.getWindow().getDecorView(),
                R.id.text_record_list_count));
        assertEquals(View.GONE, empty.findViewById(R.id.list_records).getVisibility());
        assertEquals(View.VISIBLE,
                empty.findViewById(R.id.no_records_not_support_device).getVisibility());
        empty.finish();

        // The first activity used the old singletons; resetting and fetching the DAO again lets
        // the second launch list the two recordings saved next.
        TestSupport.resetSingletons();
        dao = CallRecordDao.getInstance(app, true);
        TestSupport.saveRecording("5551234567", "Ann", 1, 1_700_000_000_000L, "Call back");
        // This recording's name equals its number and its note is empty, so its row must hide the
        // note view.
        TestSupport.saveRecording("5559876543", "5559876543", 2, 1_700_000_100_000L, "");
        MainActivity main = start();
        assertEquals("Recordings: 2", text(main.getWindow().getDecorView(),
                R.id.text_record_list_count));
        // Rows run newest first: this recording's time, 1_700_000_100_000, is 100 seconds after
        // Ann's, so it sits at row 0.
        View newest = row(main, 0);
        assertEquals("5559876543", text(newest, R.id.record_contact_name));
        assertEquals(View.GONE, newest.findViewById(R.id.record_note).getVisibility());
        View older = row(main, 1);
        assertEquals("Ann", text(older, R.id.record_contact_name));
        assertEquals("Call back", text(older, R.id.record_note));
        // A recording not yet opened shows the new mark;
        // tappingARowOpensItsDetailAndClearsTheNewMark checks that opening it clears the mark.
        assertEquals(View.VISIBLE, older.findViewById(R.id.record_new_index).getVisibility());
    }

    @Test
    public void deleteRemovesExactlyTheSelectedRowsAndTheirFiles() throws Exception {
        // The timestamps make third the newest, so the list shows third, second, first at rows 0,
        // 1 and 2.
        RecordListItem first = TestSupport.saveRecording("5550000001", "A", 1, 1_000_000L, "");
        RecordListItem second = TestSupport.saveRecording("5550000002", "B", 1, 2_000_000L, "");
        RecordListItem third = TestSupport.saveRecording("5550000003", "C", 1, 3_000_000L, "");
        MainActivity main = start();
        Button delete = main.findViewById(R.id.button_record_list_delete);

        // With nothing ticked, pressing delete opens no confirmation dialog.
        delete.performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // Ticking rows 0 and 2 selects third and first and leaves second, the middle row.
        TestSupport.tap(row(main, 0).findViewById(R.id.record_check_box));
        TestSupport.tap(row(main, 2).findViewById(R.id.record_check_box));
        // The button label carries the number of ticked rows.
        assertEquals("Delete(2)", delete.getText().toString());
        delete.performClick();
        assertEquals("Delete 2 selected item(s)?", TestSupport.dialogMessage());
        // Here dialog_negative is the button that confirms; the looper is idled afterwards so any
        // work queued on the main thread has run before the checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<RecordListItem> left = dao.getRecordings(true);
        assertEquals(1, left.size());
        assertEquals(second.getFilename(), left.get(0).getFilename());
        String folder = CallRecorderUtils.getRecordingsDirectory(app);
        // Both deleted entries lose their audio files as well, while the kept entry still has its
        // file.
        assertFalse(new File(folder + first.getFilename()).exists());
        assertFalse(new File(folder + third.getFilename()).exists());
        assertTrue(new File(folder + second.getFilename()).exists());
        assertEquals("Recordings: 1", text(main.getWindow().getDecorView(),
                R.id.text_record_list_count));
        // The selection is empty after the delete, so the label returns to zero.
        assertEquals("Delete(0)", delete.getText().toString());
    }

    @Test
    public void tappingARowOpensItsDetailAndClearsTheNewMark() throws Exception {
        RecordListItem call = TestSupport.saveRecording("5551234567", "Ann", 1, 1_000_000L, "");
        MainActivity main = start();
        // Tapping the name rather than the check box opens the detail instead of ticking the row.
        TestSupport.tap(row(main, 0).findViewById(R.id.record_contact_name));

        ShadowActivity.IntentForResult detail =
                shadowOf(main).getNextStartedActivityForResult();
        // The detail is started for a result with request code 3, so its result comes back to
        // MainActivity under that code.
        assertEquals(3, detail.requestCode);
        assertEquals(RecordDetailActivity.class.getName(),
                detail.intent.getComponent().getClassName());
        // The id travels as the long extra item_id_record_list; the default of -1 makes a missing
        // extra fail the check.
        assertEquals(call.getId(), detail.intent.getLongExtra("item_id_record_list", -1));
        // Opening clears the new flag in storage and, once the list redraws, on the row.
        assertFalse(dao.getRecording(call.getId()).isNew());
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.record_new_index).getVisibility());
    }

    @Test
    public void notificationLaunchOpensTheDetailAndAFailedDetailShowsTheErrorDialog()
            throws Exception {
        RecordListItem call = TestSupport.saveRecording("5551234567", "Ann", 1, 1_000_000L, "");
        // Removing the audio file leaves a stored entry with no recording, which makes the detail
        // screen finish as soon as it is created.
        new File(CallRecorderUtils.getRecordingsDirectory(app) + call.getFilename()).delete();
        TestSupport.grantAppPermissions();
        // An intent carrying the item id makes the screen open that recording's detail by itself;
        // 700 ms of simulated time are run so a delayed opening has happened.
        MainActivity main = (MainActivity) TestSupport.launch(
                new Intent().putExtra("item_id_record_list", call.getId())).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));

        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(call.getId(), open.intent.getLongExtra("item_id_record_list", -1));
        // The detail is built from the same intent and only created, which is enough for it to
        // finish because its file is gone.
        RecordDetailActivity detail = org.robolectric.Robolectric
                .buildActivity(RecordDetailActivity.class, open.intent).create().get();
        assertTrue(detail.isFinishing());
        // The detail's result code and intent are handed to MainActivity through receiveResult,
        // and onResume then raises the error dialog.
        shadowOf(main).receiveResult(open.intent, shadowOf(detail).getResultCode(),
                shadowOf(detail).getResultIntent());
        main.onResume();
        assertTrue(TestSupport.dialogMessage().startsWith(app.getString(R.string.error_data_corrupted)));
    }

    @Test
    public void dashboardAsksForThePermissionsAndShowsTheListOnceGranted() throws Exception {
        // No permissions are granted here, so the dashboard shows and the list stays hidden.
        MainActivity main = (MainActivity) TestSupport.launch(null).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_dashboard).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.list_records).getVisibility());

        main.findViewById(R.id.dashboard_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request must ask for exactly the entries of PermissionLists.allPermissions, in the
        // same order.
        assertEquals(PermissionLists.allPermissions, List.of(request.requestedPermissions));

        // The shadow grant makes later permission checks pass; the callback is then called
        // directly with request code 0 and every result granted.
        TestSupport.grantAppPermissions();
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(0, request.requestedPermissions, granted);
        assertEquals(View.GONE, main.findViewById(R.id.layout_dashboard).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.text_record_list_count).getVisibility());
    }

    @Test
    public void buttonsOpenSettingsPremiumZoneAndCloudSync() throws Exception {
        MainActivity main = start();
        main.findViewById(R.id.btn_settings).performClick();
        TestSupport.follow(main, SettingsActivity.class);
        main.findViewById(R.id.layout_btn_premium_pro).performClick();
        TestSupport.follow(main, PremiumZoneActivity.class);
        // Cloud sync starts BackupActivity without asking for a result, so it is read with
        // getNextStartedActivity.
        main.findViewById(R.id.cloud_sync_button).performClick();
        assertEquals(BackupActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstRunShowsTheTipAndTheAndroid10Prompt() throws Exception {
        // With both first-run prompts back on, the tip appears as a dialog and the Android 10
        // notice as a separate activity.
        BasicPreferences.setPromptTip(app, true);
        BasicPreferences.setNotShowAndroidQPromptNextTime(app, false);
        MainActivity main = start();
        assertTrue(TestSupport.dialogMessage().startsWith(app.getString(R.string.make_voice_clear_tip2)));
        assertEquals(AndroidQLimitationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void publishedNewerVersionCodeShowsTheUpdateDialog() throws Exception {
        MainActivity main = start();
        // The config is published only after the launch, so the update dialog checked next is
        // raised by the resume.
        TestSupport.publishRemoteConfig(app, "less_than_version_code_update=302\n");
        main.onResume();
        assertEquals(app.getString(R.string.common_update_prompt) + "\n",
                TestSupport.dialogMessage());
    }
}
