/*
 * Drives the recorder end to end under Robolectric. Each test starts from fresh singletons and
 * granted permissions, with a generated tone as the microphone input. A boot broadcast sent
 * through Host then starts the service. Tests send phone-state broadcasts through Host in the
 * order a real call produces them (ringing, off-hook, idle) and sleep while audio is captured.
 * They then poll the DAO until exactly one row appears, and check that row, its mp3 file, the
 * notification and the started intents. tearDown removes the audio source so no test inherits
 * another's feed.
 */
package com.peltaria.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.peltaria.callrecorder.items.BlackListItem;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.IgnoreListItem;
import com.peltaria.callrecorder.items.RecordListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecordingChainTest {

    private Application app;
    private Host host;
    private CallRecordDao dao;

    @Before
    public void setUp() throws Exception {
        // Must run before any getInstance call, so the DAO and managers fetched below are not the
        // previous test's objects.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionLists.allPermissions.toArray(new String[0]));
        // READ_CALL_LOG is granted on its own, in addition to the shared permission list.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkOperator("310260");
        // The counters are thrown away; only the tone source is wanted here, delivered at four
        // times real speed.
        TestSupport.feedSpeech(new AtomicInteger(), new AtomicInteger());
        dao = CallRecordDao.getInstance(app, true);
        host = new Host();
        // After boot the receiver starts the service.
        host.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Polls for up to 15000 ms for the first row, then requires exactly one, so a second saved row
     * for the same call fails the test.
     */
    private RecordListItem awaitSavedCall() throws InterruptedException {
        assertTrue("call saved", Host.await(() -> !dao.getRecordings(true).isEmpty(), 15000));
        List<RecordListItem> saved = dao.getRecordings(true);
        assertEquals(1, saved.size());
        return saved.get(0);
    }

    @Test
    public void incomingCallIsSavedAsMp3WithRowAndNotification() throws Exception {
        // Ringing before off-hook is what makes this an incoming call, which the direction 1
        // assert below checks.
        host.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+1 555 123 4567");
        host.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "+1 555 123 4567");
        // 2.5 s of real time lets at least the two seconds checked by the duration assert be
        // captured before hang-up.
        Thread.sleep(2500);
        host.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        RecordListItem call = awaitSavedCall();
        assertEquals(1, call.getDirection());
        assertEquals("+1 555 123 4567", call.getNumber());
        assertTrue(call.getDuration() >= 2);
        File mp3 = new File(CallRecorderUtils.getRecordingsDirectory(app) + call.getFilename());
        // The file at recordings directory plus saved filename must give a positive Mp3Frames
        // count, not merely exist.
        assertTrue(Mp3Frames.count(mp3) > 0);

        NotificationManager notifications =
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is the saved-call notice; its content intent must open MainActivity
        // with the new row's id under item_id_record_list.
        Notification saved = shadowOf(notifications).getNotification(1);
        Intent open = shadowOf(saved.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(call.getId(), open.getLongExtra("item_id_record_list", -1));
    }

    @Test
    public void outgoingCallIsSavedWithDirectionTwo() throws Exception {
        // Off-hook with no earlier ringing and no number is how an outgoing call is produced,
        // recorded as direction 2.
        host.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        // An outgoing call is written once it has lasted three seconds.
        Thread.sleep(4500);
        host.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        assertEquals(2, awaitSavedCall().getDirection());
    }

    @Test
    public void switchingTheServiceOffMidCallSavesTheCall() throws Exception {
        host.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234567");
        host.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234567");
        Thread.sleep(2500);
        // Command 3 is sent while the call is still off-hook; no idle broadcast follows, so the
        // stop alone must save the call.
        app.startService(CallRecorderService.createCommandIntent(app, 3));
        host.deliverServiceStarts();

        assertTrue(Mp3Frames.count(new File(CallRecorderUtils.getRecordingsDirectory(app)
                + awaitSavedCall().getFilename())) > 0);
    }

    @Test
    public void aDestroyedServiceStartsItselfAgain() {
        // onDestroy is called directly; the service must queue its own start carrying command 1.
        host.service().onDestroy();
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(1, again.getIntExtra(CallRecorderService.EXTRA_COMMAND, 0));
    }

    @Test
    public void ignoredNumberIsNotRecordedAndBlackListedRingIsLogged() throws Exception {
        // The ignore entry carries both the full number and its last eight digits.
        dao.insertIgnoreListItem(new IgnoreListItem("u1", "5551234567", "Ann", "", "51234567", 0));
        host.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234567");
        host.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234567");
        Thread.sleep(1500);
        host.phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        Thread.sleep(500);
        // Flushes service starts queued during the call before checking that no recording at all
        // was written.
        host.deliverServiceStarts();
        assertTrue(dao.getRecordings(false).isEmpty());

        dao.insertBlackListItem(new BlackListItem("u2", "5559876543", "Bob", "", "59876543", 0));
        host.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5559876543");
        // A black-listed number is logged on ringing alone, with no off-hook, and the ring opens
        // BlockDetailActivity.
        assertEquals("5559876543", dao.getBlockingLog().get(0).getNumber());
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BlockDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
