/*
 * Exercises the recording detail screen: setUp mounts shadow external storage, prepares a
 * returning user and saves one recording for Ann, and each test opens its detail through
 * MainActivity, presses a button and checks the screen, the stored record or the files. Child
 * screens started for a result run inside runForResult, which afterwards resumes the detail and
 * idles the main looper, so results and any dialogs they raise are handled before the asserts.
 * Exported, shared and served files are compared with the saved recording's bytes from
 * recordingBytes.
 */
package com.peltaria.callrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltaria.callrecorder.ftp.ServerActivity;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.RecordListItem;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordDetailTest {

    private Application app;
    private RecordListItem call;

    @Before
    public void setUp() throws Exception {
        // External storage must read as mounted for the export directory to be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = TestSupport.returningUser();
        call = TestSupport.saveRecording("5551234567", "Ann", 1, 1_700_000_000_000L, "");
    }

    private RecordDetailActivity openDetail() throws Exception {
        return TestSupport.openDetailFromMain();
    }

    /**
     * After the child screen has run through use and returned its result, the detail is resumed
     * and the main looper idled, so whatever the detail does on its return, such as showing a
     * dialog, has run before the caller checks it.
     */
    private <T extends Activity> T runForResult(RecordDetailActivity detail, Class<T> type,
                                                int requestCode,
                                                java.util.function.Consumer<T> use) {
        T screen = TestSupport.runForResult(detail, type, requestCode, use);
        detail.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void playerPlaysTheFileThenTheVoiceClearQuestionAndTheRatePromptFollowAnExport()
            throws Exception {
        String path = CallRecorderUtils.getRecordingsDirectory(app) + call.getFilename();
        // The shadow player reports 65000 ms for this path, which the player screen shows as
        // 01:05, one minute and five seconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(65000, 0));
        RecordDetailActivity detail = openDetail();
        // An export first: the prompts go on counting the player's returns after it.
        detail.findViewById(R.id.btn_record_detail_export).performClick();
        runForResult(detail, SelDirActivity.class, 0,
                picker -> picker.findViewById(R.id.btn_select_folder).performClick());
        detail.findViewById(R.id.btn_player_play_pause).performClick();
        runForResult(detail, RecordPlayActivity.class, 1, player -> {
            assertEquals("01:05", ((TextView) player.findViewById(R.id.text_total_time))
                    .getText().toString());
            TextView button = player.findViewById(R.id.btn_play_pause);
            // The player starts playing when it opens, so its button offers Pause; one click
            // pauses and the label turns to Play.
            assertEquals("Pause", button.getText().toString());
            button.performClick();
            assertEquals("Play", button.getText().toString());
        });
        assertEquals(app.getString(R.string.ue_whether_voice_is_clear) + "\n",
                TestSupport.dialogMessage());

        // Answering the voice-clear question with dialog_positive2 and resuming again brings up
        // the five-star rate dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive2).performClick();
        detail.onResume();
        android.app.Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertTrue(rate.findViewById(R.id.rate_5star_dialog_ok_sure) != null);
    }

    /** Exports through the folder picker, choosing its "calls" folder. */
    private void exportIntoCalls(RecordDetailActivity detail) {
        detail.findViewById(R.id.btn_record_detail_export).performClick();
        runForResult(detail, SelDirActivity.class, 0, picker -> {
            ListView folders = picker.findViewById(R.id.folder_list);
            // Measuring and laying out the list makes it create its child views, which
            // performItemClick is handed.
            folders.measure(0, 0);
            folders.layout(0, 0, 1080, 2000);
            int index = 0;
            // The search has no upper bound, so the calls folder must exist before this runs;
            // otherwise the lookup goes past the end and throws.
            while (!"calls".equals(folders.getItemAtPosition(index))) {
                index++;
            }
            // The calls row is clicked before the select button, so the selection confirms that
            // folder.
            folders.performItemClick(folders.getChildAt(index), index, index);
            picker.findViewById(R.id.btn_select_folder).performClick();
        });
    }

    @Test
    public void exportCopiesTheRecordingIntoTheChosenFolder() throws Exception {
        RecordDetailActivity detail = openDetail();
        // The folder is created first so the picker lists it for exportIntoCalls to find.
        File chosen = new File(CallRecorderUtils.getExportDirectory(app), "calls");
        chosen.mkdirs();
        exportIntoCalls(detail);
        File[] exported = chosen.listFiles();
        assertEquals(1, exported.length);
        // The exported name starts with the contact name and an underscore, and the content is a
        // byte-for-byte copy of the recording.
        assertTrue(exported[0].getName().startsWith("Ann_"));
        assertArrayEquals(recordingBytes(), Files.readAllBytes(exported[0].toPath()));

        // A copy that cannot be written, here as a folder holds its name, is reported as failed.
        exported[0].delete();
        exported[0].mkdir();
        exportIntoCalls(detail);
        assertEquals(app.getString(R.string.common_lang_error_no_space),
                ShadowToast.getTextOfLatestToast());
    }

    private byte[] recordingBytes() throws Exception {
        return Files.readAllBytes(new File(CallRecorderUtils.getRecordingsDirectory(app)
                + call.getFilename()).toPath());
    }

    @Test
    public void shareSendsTheExportedCopyThroughTheFileProvider() throws Exception {
        RecordDetailActivity detail = openDetail();
        detail.findViewById(R.id.btn_record_detail_share).performClick();
        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent carrying the file
        // as EXTRA_STREAM.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.peltaria.callrecorder.fileprovider", uri.getAuthority());
        // Reading the URI through the content resolver shows the file provider serves the same
        // bytes as the saved recording.
        assertArrayEquals(recordingBytes(),
                app.getContentResolver().openInputStream(uri).readAllBytes());
    }

    @Test
    public void ftpServesTheExportedCopyUntilTheScreenCloses() throws Exception {
        RecordDetailActivity detail = openDetail();
        detail.findViewById(R.id.btn_ftp_service).performClick();
        // The FTP button starts ServerActivity, which is taken through full setup so the server
        // runs before its address is read.
        Intent started = shadowOf(detail).getNextStartedActivity();
        ActivityController<ServerActivity> server =
                Robolectric.buildActivity(ServerActivity.class, started).setup();
        String address = ((TextView) server.get().findViewById(R.id.text_ftp_address))
                .getText().toString();
        int port = Integer.parseInt(address.replaceAll("ftp://[^:]+:(\\d+)/.*", "$1"));
        String name = address.substring(address.lastIndexOf('/') + 1);

        FTPClient client = new FTPClient();
        try {
            client.connect("127.0.0.1", port);
            assertTrue(client.login("anonymous", "guest"));
            client.enterLocalPassiveMode();
            // Passive mode lets the client open the data connection, and binary type stops
            // line-ending conversion that would change the bytes compared next.
            client.setFileType(FTP.BINARY_FILE_TYPE);
            ByteArrayOutputStream fetched = new ByteArrayOutputStream();
            assertTrue(client.retrieveFile(name, fetched));
            assertArrayEquals(recordingBytes(), fetched.toByteArray());
        } finally {
            client.disconnect();
            // The server screen goes through pause, stop and destroy in finally, so it shuts down
            // even when an assertion fails.
            server.pause().stop().destroy();
        }
    }

    @Test
    public void editedNoteIsStoredAndShownOnTheDetailAndInTheList() throws Exception {
        RecordDetailActivity detail = openDetail();
        detail.findViewById(R.id.btn_voice_note).performClick();
        // The note editor runs with request code 4; the text left in its field is what the detail
        // stores once the editor returns.
        runForResult(detail, VoiceInputActivity.class, 4, editor ->
                ((EditText) editor.findViewById(R.id.voiceInput)).setText("Call back at 5"));
        assertEquals("Call back at 5", CallRecordDao.getInstance(app, true)
                .getRecording(call.getId()).getNote());
        assertEquals("Call back at 5", ((TextView) detail.findViewById(R.id.note_content))
                .getText().toString());

        // A fresh MainActivity launch shows the note on the list; findViewById finds the first
        // row's note, which belongs to the only recording.
        assertEquals("Call back at 5", ((TextView) TestSupport.launch(null).get()
                .findViewById(R.id.list_records).findViewById(R.id.record_note))
                .getText().toString());
    }

    @Test
    public void deleteAfterConfirmationAndTheOtherButtonsOpenTheirScreens() throws Exception {
        RecordDetailActivity detail = openDetail();
        // The tags screen is started for a result, while backup and the premium zone are plain
        // starts.
        detail.findViewById(R.id.btn_call_blocker_or_tags).performClick();
        assertEquals(TagListActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
        detail.findViewById(R.id.btn_cloud_backup).performClick();
        assertEquals(BackupActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.findViewById(R.id.btn_remove_ad).performClick();
        assertEquals(com.peltaria.billingmodule.PremiumZoneActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        detail.findViewById(R.id.btn_trash).performClick();
        assertEquals(app.getString(R.string.common_lang_delete_one_confirm),
                TestSupport.dialogMessage());
        // dialog_negative confirms the delete, which removes the stored entry and its file and
        // finishes the detail.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertTrue(CallRecordDao.getInstance(app, true).getRecordings(true).isEmpty());
        assertFalse(new File(CallRecorderUtils.getRecordingsDirectory(app)
                + call.getFilename()).exists());
        assertTrue(detail.isFinishing());
    }
}
