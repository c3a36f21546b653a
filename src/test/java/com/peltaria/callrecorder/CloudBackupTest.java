/*
 * Tests the cloud backup screen end to end: GDPR consent, sign-in, sync of recordings and the
 * ignore list to the local Firebase folder, the free-space limit and deleting the account.
 * newInstall wipes the app's local state while the server folder stays. A second sync after it
 * therefore acts as another device signed in as the same user. The helpers must run in order:
 * openBackup, consent, signIn and the 11 s idle that loads the cloud's lists, then sync, which
 * waits in real time for the result screen.
 */
package com.peltaria.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.firebase.ui.auth.SignInActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.peltaria.billingmodule.PremiumZoneActivity;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.IgnoreListItem;
import com.peltaria.callrecorder.items.RecordListItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Points the local Firebase at this test's folder before newInstall makes any singleton.
        System.setProperty("firebase.server.dir", server.getRoot().getPath());
        app = RuntimeEnvironment.getApplication();
        newInstall();
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.server.dir");
    }

    /** The app as freshly installed on a device: no recordings, no settings, nobody signed in. */
    private void newInstall() throws Exception {
        TestSupport.resetSingletons();
        // Clears the app's basic preferences and the signed-in user stored by the auth.
        for (String prefs : new String[]{"basic_preference", "firebase_auth"}) {
            app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
        // Each recording row is removed and its audio file is deleted from the recordings
        // directory, so no stray file is restored or uploaded.
        CallRecordDao dao = CallRecordDao.getInstance(app, true);
        for (RecordListItem item : dao.getRecordings(false)) {
            dao.deleteRecording(item.getId(), true);
            new File(CallRecorderUtils.getRecordingsDirectory(app) + item.getFilename()).delete();
        }
        for (IgnoreListItem item : dao.getIgnoreList(false)) {
            dao.deleteIgnoreListItem(item.getFixedNumber(), true);
        }
        // Runs after the wipe, so what it sets is not cleared again.
        TestSupport.returningUser();
    }

    private BackupActivity openBackup() throws Exception {
        Activity main = TestSupport.launch(null).get();
        // The backup screen is reached from the main screen's cloud sync button.
        main.findViewById(R.id.cloud_sync_button).performClick();
        return TestSupport.follow(main, BackupActivity.class);
    }

    private void consent(BackupActivity backup, int button) {
        // The consent screen runs for request code 13 and is answered with the given button.
        TestSupport.runForResult(backup, GdprActivity.class, 13,
                gdpr -> gdpr.findViewById(button).performClick());
        // onResume is called by hand so that the backup screen reacts to the consent result.
        backup.onResume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void signIn(BackupActivity backup, String email) {
        TestSupport.runForResult(backup, SignInActivity.class, 10,
                screen -> TestSupport.signInThroughScreen(screen, "Ann", email));
    }

    /** Consent, sign-in, and the cloud's lists loaded. */
    private BackupActivity signedInBackup(String email) throws Exception {
        BackupActivity backup = openBackup();
        consent(backup, R.id.btn_gdpr_agree);
        signIn(backup, email);
        // Eleven seconds of looper time let the screen finish loading the cloud's lists after
        // sign-in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        return backup;
    }

    private Intent sync(BackupActivity backup) throws Exception {
        backup.findViewById(R.id.synchronize_action).performClick();
        // The sync runs off the main looper, so this polls for up to 10 s of real time until
        // OpResultActivity is the next started activity.
        assertTrue("sync finished", Host.await(() -> {
            Intent next = shadowOf(backup).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName()
                    .equals(OpResultActivity.class.getName());
        }, 10000));
        // Peeking left the intent queued, and this takes it off so the next check starts clean.
        return shadowOf(backup).getNextStartedActivity();
    }

    /**
     * The whole database as the server stores it in database.json.
     */
    private JSONObject cloud() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(
                new File(server.getRoot(), "database.json").toPath())));
    }

    @Test
    public void disagreeingClosesTheBackupScreen() throws Exception {
        BackupActivity backup = openBackup();
        consent(backup, R.id.btn_gdpr_disagree);
        assertTrue(backup.isFinishing());
        // Disagreeing leaves the cloud permission not granted and closes the screen.
        assertFalse(BasicPreferences.isGdprCloudServiceGranted(app));
    }

    @Test
    public void signInThenSignOutWithTheLogButton() throws Exception {
        BackupActivity backup = signedInBackup("ann@example.com");
        assertEquals("ann@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(app.getString(R.string.common_signed_in), ShadowToast.getTextOfLatestToast());

        // The log button signs out and starts the sign-in screen again.
        backup.findViewById(R.id.log_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(SignInActivity.class.getName(), shadowOf(backup)
                .getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aRecordingSyncedOnOneInstallAppearsOnAnotherSignedInAsTheSameUser()
            throws Exception {
        RecordListItem call = TestSupport.saveRecording("5551234567", "Bob", 1, 1_000_000L, "note");
        CallRecordDao.getInstance(app, true).insertIgnoreListItem(
                new IgnoreListItem("u1", "5559990000", "Spam", "", "59990000", 0));
        // The audio bytes are kept to compare with the file restored on the second install.
        byte[] audio = Files.readAllBytes(new File(CallRecorderUtils.getRecordingsDirectory(app)
                + call.getFilename()).toPath());
        Intent result = sync(signedInBackup("ann@example.com"));
        Activity shown = org.robolectric.Robolectric.buildActivity(OpResultActivity.class, result)
                .setup().get();
        // The first table line of the result screen is only checked to contain the digit 2.
        assertTrue(((android.widget.TextView) shown.findViewById(R.id.table_line1)).getText()
                .toString().contains("2"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Audio lands under storage/audio_files/<uid>/<filename> in the server folder, and
        // metadata under record_list/<uid>/<filename>.
        assertTrue(new File(server.getRoot(), "storage/audio_files/" + uid + "/"
                + call.getFilename()).isFile());
        assertEquals("Bob", cloud().getJSONObject("record_list").getJSONObject(uid)
                .getJSONObject(call.getFilename()).getString("name"));

        // A second install has no local data but the same cloud, and signing in with the same
        // email gives the same uid.
        newInstall();
        sync(signedInBackup("ann@example.com"));
        CallRecordDao dao = CallRecordDao.getInstance(app, true);
        // The restored recording keeps its name, note and exact audio bytes, and the ignore-list
        // entry comes back too.
        RecordListItem restored = dao.getRecordings(true).get(0);
        assertEquals("Bob", restored.getName());
        assertEquals("note", restored.getNote());
        assertEquals(new String(audio), new String(Files.readAllBytes(new File(
                CallRecorderUtils.getRecordingsDirectory(app) + restored.getFilename()).toPath())));
        assertTrue(dao.isIgnored("59990000"));
    }

    @Test
    public void backOnTheProgressDialogCancelsTheSync() throws Exception {
        TestSupport.saveRecording("5551234567", "Bob", 1, 1_000_000L, "");
        BackupActivity backup = signedInBackup("ann@example.com");
        backup.findViewById(R.id.synchronize_action).performClick();
        // Back on the progress dialog ends the sync at once and still opens the result screen.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals(OpResultActivity.class.getName(),
                shadowOf(backup).getNextStartedActivity().getComponent().getClassName());
        // A condition that never holds makes await just let one second of real time pass while the
        // looper runs.
        Host.await(() -> false, 1000);
        // After that second there is no database file, or the cloud has no record_list at all.
        assertFalse(new File(server.getRoot(), "database.json").exists()
                && cloud().has("record_list"));
    }

    @Test
    public void aFreeUserWithHundredMinutesInTheCloudGetsThePremiumZoneAndNoUpload()
            throws Exception {
        RecordListItem big = TestSupport.saveRecording("5550000001", "Big", 1, 1_000_000L, "");
        CallRecordDao dao = CallRecordDao.getInstance(app, true);
        // The recording is deleted and inserted again to store a duration of 6000, the hundred
        // minutes of the test's name.
        dao.deleteRecording(big.getId(), true);
        big.setDuration(6000);
        dao.insertRecording(big);
        // The first sync uploads the long recording and fills the free allowance.
        sync(signedInBackup("ann@example.com"));

        RecordListItem next = TestSupport.saveRecording("5550000002", "Next", 1, 2_000_000L, "");
        // Consent and sign-in carry over, so the reopened screen only needs the 11 s to load the
        // cloud's lists.
        BackupActivity backup = openBackup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        backup.findViewById(R.id.synchronize_action).performClick();
        // The sync is refused with a toast and the premium zone screen, and the new recording's
        // audio is never uploaded.
        assertEquals(app.getString(R.string.there_is_no_available_space),
                ShadowToast.getTextOfLatestToast());
        assertEquals(PremiumZoneActivity.class.getName(),
                shadowOf(backup).getNextStartedActivity().getComponent().getClassName());
        Host.await(() -> false, 1000);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertFalse(new File(server.getRoot(), "storage/audio_files/" + uid + "/"
                + next.getFilename()).exists());
    }

    @Test
    public void forgetMeDeletesEverythingOnlyAfterBothConfirmations() throws Exception {
        RecordListItem call = TestSupport.saveRecording("5551234567", "Bob", 1, 1_000_000L, "");
        BackupActivity backup = signedInBackup("ann@example.com");
        sync(backup);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // onResume and the idle reload the lists after the sync, before forget-me is used.
        backup.onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        backup.findViewById(R.id.forget_me).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the first dialog keeps the user's record list in the cloud.
        assertTrue(cloud().getJSONObject("record_list").has(uid));

        // Deleting needs the positive button of two dialogs in a row.
        backup.findViewById(R.id.forget_me).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
                .performClick();
        // Deleting ends by signing the user out, which is awaited for up to 10 s of real time.
        assertTrue(Host.await(() -> FirebaseAuth.getInstance().getCurrentUser() == null, 10000));
        // Both the user's record list and the uploaded audio are gone.
        assertFalse(cloud().optJSONObject("record_list") != null
                && cloud().getJSONObject("record_list").has(uid));
        assertFalse(new File(server.getRoot(), "storage/audio_files/" + uid + "/"
                + call.getFilename()).exists());
    }
}
