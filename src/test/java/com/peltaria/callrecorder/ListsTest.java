/*
 * Tests the black list, ignore list and blocking log screens, the contacts picker and the
 * blocked-call detail. Screens are opened the way a user reaches them or built directly from an
 * intent. Setup makes a returning user with call-log permission, gets the shared CallRecordDao and
 * installs a FakeContactsProvider whose contacts the picker lists. Checks read both the dao and
 * the laid-out list rows. rotateWhileItsTaskWaits holds the dao's lock so that a save or delete
 * started by a tap is still waiting when its screen is recreated.
 */
package com.peltaria.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peltaria.callrecorder.items.BlackListItem;
import com.peltaria.callrecorder.items.BlockingLogItem;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.IgnoreListItem;
import com.peltaria.callrecorder.items.RecordListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private Application app;
    private CallRecordDao dao;
    private FakeContactsProvider contacts;

    @Before
    public void setUp() throws Exception {
        // READ_CALL_LOG is granted before any screen starts.
        app = TestSupport.returningUser();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        dao = CallRecordDao.getInstance(app, true);
        // A new provider for each test, so every test starts with no contacts.
        contacts = FakeContactsProvider.install();
    }

    /** Opens a settings row's screen the way a user does: main screen, settings, the row. */
    private <T extends Activity> T openFromSettings(int row, Class<T> type) throws Exception {
        // Each step follows the started intent to build the next screen, so a wrong button or
        // target fails here.
        Activity main = TestSupport.launch(null).get();
        main.findViewById(R.id.btn_settings).performClick();
        Activity settings = TestSupport.follow(main, SettingsActivity.class);
        settings.findViewById(row).performClick();
        return TestSupport.follow(settings, type);
    }

    /**
     * Laying out at 1080 by 2000 makes the ListView create its row views for getChildAt.
     */
    private static ListView laidOut(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs the contacts picker that a list screen started, picks everything and adds it. */
    private void addAllFromContacts(Activity list, int type) throws Exception {
        // The picker must have been started by the list screen with this add_contacts_type.
        Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
        assertEquals(type, started.getIntExtra("add_contacts_type", -1));
        // The picker runs as the result for request code 2; the 300 ms waits let its contacts load
        // and its save finish.
        TestSupport.runForResult(list, AddFromContactsActivity.class, 2, picker -> {
            try {
                TestSupport.waitForMainLooper(300);
                picker.findViewById(R.id.check_addcontacts_checkall).performClick();
                picker.findViewById(R.id.btn_addcontact_add).performClick();
                TestSupport.waitForMainLooper(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Result code 7 is what the list screen receives after adding.
            assertEquals(7, shadowOf(picker).getResultCode());
        });
    }

    @Test
    public void blackListAddsPickedContactsOnceAndDeletesTheCheckedRows() throws Exception {
        // Ann is already black-listed under another format of the same number, so picking Ann and
        // Bob gives two entries, not three.
        dao.insertBlackListItem(new BlackListItem("u1", "+1 555 111 2222", "Ann", "", "51112222", 0));
        contacts.add("Ann", "5551112222");
        contacts.add("Bob", "5553334444");
        Activity blackList = openFromSettings(R.id.settings_item_black_list, BlackListActivity.class);
        blackList.findViewById(R.id.button_black_list_add).performClick();
        addAllFromContacts(blackList, 1);

        ListView rows = laidOut(blackList, R.id.list_black_contacts);
        assertEquals(2, rows.getCount());
        assertEquals(2, dao.getBlackList(true).size());

        // Only the first row is checked, so one entry is left.
        rows.getChildAt(0).findViewById(R.id.black_contact_check_box).performClick();
        blackList.findViewById(R.id.button_black_list_delete).performClick();
        TestSupport.waitForMainLooper(300);
        assertEquals(1, dao.getBlackList(true).size());
        assertEquals(1, laidOut(blackList, R.id.list_black_contacts).getCount());
    }

    @Test
    public void ignoreListAddsPickedContactsAndDeletesAll() throws Exception {
        contacts.add("Cy", "5556667777");
        Activity ignoreList = openFromSettings(R.id.settings_item_ignore_list, IgnoreListActivity.class);
        ignoreList.findViewById(R.id.button_ignore_list_add).performClick();
        addAllFromContacts(ignoreList, 2);
        // The ignore list matches on the stored short form of the number, here 56667777, the last
        // eight digits of the picked number.
        assertTrue(dao.isIgnored("56667777"));
        assertEquals("Cy", text(laidOut(ignoreList, R.id.list_ignore_contacts).getChildAt(0),
                R.id.ignore_contact_name));

        ignoreList.findViewById(R.id.check_ignore_list_checkall).performClick();
        ignoreList.findViewById(R.id.button_ignore_list_delete).performClick();
        TestSupport.waitForMainLooper(300);
        assertTrue(dao.getIgnoreList(true).isEmpty());
    }

    @Test
    public void blockingLogShowsBlockedCallsWithTheirTimeAndDeletesTheChecked() throws Exception {
        // A fixed time; only a non-empty date text is checked, so the format and time zone do not
        // matter.
        dao.insertBlockingLogItem(new BlockingLogItem("u1", "5550001111", "Dan",
                new Date(1_700_000_000_000L), ""));
        Activity log = openFromSettings(R.id.settings_item_blocking_log_list,
                BlockingLogListActivity.class);
        View row = laidOut(log, R.id.list_blockinglog_list).getChildAt(0);
        assertEquals("Dan", text(row, R.id.blockinglog_contact_name));
        assertTrue(text(row, R.id.blockinglog_date).length() > 0);

        row.findViewById(R.id.blockinglog_check_box).performClick();
        log.findViewById(R.id.button_blockinglog_list_delete).performClick();
        TestSupport.waitForMainLooper(300);
        assertTrue(dao.getBlockingLog().isEmpty());
    }

    /** Rotates a screen while the background task that the tap started waits for the database. */
    private static void rotateWhileItsTaskWaits(Activity screen, int button) throws Exception {
        // Holding the dao's static lock makes the background task wait for the database while the
        // screen is recreated.
        Field lock = CallRecordDao.class.getDeclaredField("lock");
        lock.setAccessible(true);
        synchronized (lock.get(null)) {
            screen.findViewById(button).performClick();
            // 200 ms of real time let the task reach the lock before the recreate.
            Thread.sleep(200);
            screen.recreate();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Once the lock is released the task finishes, and the wait lets its result reach the main
        // looper.
        TestSupport.waitForMainLooper(300);
    }

    @Test
    public void aSaveOrDeleteGoesOnWhenItsScreenIsRotated() throws Exception {
        contacts.add("Ann", "5551112222");
        contacts.add("Bob", "5553334444");
        Activity blackList = openFromSettings(R.id.settings_item_black_list, BlackListActivity.class);
        blackList.findViewById(R.id.button_black_list_add).performClick();
        Activity picker = TestSupport.follow(blackList, AddFromContactsActivity.class);
        TestSupport.waitForMainLooper(300);
        picker.findViewById(R.id.check_addcontacts_checkall).performClick();
        rotateWhileItsTaskWaits(picker, R.id.btn_addcontact_add);
        // Both contacts were saved even though the picker that started the save was recreated.
        assertEquals(2, dao.getBlackList(true).size());

        blackList = openFromSettings(R.id.settings_item_black_list, BlackListActivity.class);
        blackList.findViewById(R.id.check_black_list_checkall).performClick();
        rotateWhileItsTaskWaits(blackList, R.id.button_black_list_delete);
        assertTrue(dao.getBlackList(true).isEmpty());

        dao.insertIgnoreListItem(new IgnoreListItem("u1", "5551112222", "Ann", "", "51112222", 0));
        dao.insertIgnoreListItem(new IgnoreListItem("u2", "5553334444", "Bob", "", "53334444", 0));
        Activity ignoreList = openFromSettings(R.id.settings_item_ignore_list, IgnoreListActivity.class);
        ignoreList.findViewById(R.id.check_ignore_list_checkall).performClick();
        rotateWhileItsTaskWaits(ignoreList, R.id.button_ignore_list_delete);
        assertTrue(dao.getIgnoreList(true).isEmpty());

        for (String number : new String[]{"5551112222", "5553334444"}) {
            dao.insertBlockingLogItem(new BlockingLogItem("u-" + number, number, "Ann",
                    new Date(), ""));
        }
        Activity log = openFromSettings(R.id.settings_item_blocking_log_list,
                BlockingLogListActivity.class);
        log.findViewById(R.id.check_blockinglog_list_checkall).performClick();
        rotateWhileItsTaskWaits(log, R.id.button_blockinglog_list_delete);
        assertTrue(dao.getBlockingLog().isEmpty());
    }

    @Test
    public void openedFromARecordingItAsksToAddThatCaller() throws Exception {
        RecordListItem call = TestSupport.saveRecording("5552223333", "Eve", 1, 1_000_000L, "");
        // The detail screen opens it so below Android 9, where the call blocker stands there.
        Activity blackList = Robolectric.buildActivity(BlackListActivity.class,
                new Intent(app, BlackListActivity.class)
                        .putExtra("item_id_record_list", call.getId())).setup().get();
        // Confirming the dialog black-lists the recording's caller, matched on 52223333, and the
        // list shows one row.
        ShadowDialog.getLatestDialog().findViewById(R.id.exitPossitiveBtn).performClick();
        assertTrue(dao.isBlackListed("52223333"));
        assertEquals(1, laidOut(blackList, R.id.list_black_contacts).getCount());
    }

    @Test
    public void blockedCallDetailDialsTextsShowsTheLogAndRemovesTheNumber() throws Exception {
        dao.insertBlackListItem(new BlackListItem("u1", "5554445555", "Fay", "", "54445555", 0));
        // insertBlockingLogItem returns the row id that the detail screen is opened with.
        long id = dao.insertBlockingLogItem(new BlockingLogItem("u2", "5554445555", "Fay",
                new Date(), ""));
        Activity detail = Robolectric.buildActivity(BlockDetailActivity.class,
                new Intent(app, BlockDetailActivity.class).putExtra("item_id_blocking_log", id))
                .setup().get();
        assertEquals("Fay", ((TextView) detail.findViewById(R.id.text_caller_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.text_block_detail_date)).length() > 0);

        detail.findViewById(R.id.btn_block_detail_call).performClick();
        // The call and message buttons start dial and sms intents for the stored number.
        assertEquals("tel:5554445555", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.btn_block_detail_message).performClick();
        assertEquals("smsto:5554445555", shadowOf(detail).getNextStartedActivity().getDataString());
        detail.findViewById(R.id.btn_check_blocking_log).performClick();
        // follow fails unless the log button started the blocking log list.
        TestSupport.follow(detail, BlockingLogListActivity.class);

        detail.findViewById(R.id.btn_remove_from_black_list).performClick();
        // Removing goes through the black list screen, whose dialog must be confirmed.
        TestSupport.follow(detail, BlackListActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.exitPossitiveBtn).performClick();
        assertTrue(dao.getBlackList(true).isEmpty());
    }

    @Test
    public void contactsPickerJumpsToALetterAndShowsItWhileTouched() throws Exception {
        // Twenty contacts, each with its own first letter from A to T, so Dee at position 3 is the
        // first D.
        for (String name : new String[]{"Al", "Bo", "Cal", "Dee", "Ed", "Flo", "Gus", "Hal",
                "Ida", "Jo", "Kim", "Lu", "Max", "Ned", "Oz", "Pam", "Quin", "Ray", "Sam", "Ty"}) {
            // The number is built from the name's hash; the test never checks the numbers.
            contacts.add(name, "55500" + (10000 + name.hashCode() % 9000));
        }
        Activity blackList = openFromSettings(R.id.settings_item_black_list, BlackListActivity.class);
        blackList.findViewById(R.id.button_black_list_add).performClick();
        Activity picker = TestSupport.follow(blackList, AddFromContactsActivity.class);
        TestSupport.waitForMainLooper(300);
        ListView list = laidOut(picker, R.id.list_addcontact);
        assertEquals(20, list.getCount());
        // Shrunk to 150 px high so that only the first rows are visible before the jump.
        list.layout(0, 0, 1080, 150);
        assertTrue(list.getLastVisiblePosition() < 3);

        View bar = picker.findViewById(R.id.bar_addcontact_quicksearch);
        bar.layout(0, 0, 60, 2706);
        bar.draw(new Canvas(Bitmap.createBitmap(60, 2706, Bitmap.Config.ARGB_8888)));
        // 27 letters of 100 px each: y = 350 is on "D", the 4th.
        long now = SystemClock.uptimeMillis();
        // The touch lands at x = 30, the middle of the 60 px bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 30, 350, 0));
        TextView letter = picker.findViewById(R.id.text_addcontact_char);
        // While the touch is down, the picked letter shows in a separate text view.
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("D", letter.getText().toString());
        // A new layout pass applies the jump, so the visible positions reflect it.
        list.requestLayout();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 150);
        assertTrue(list.getFirstVisiblePosition() > 0);
        // The list no longer starts at the top and shows position 3, Dee.
        assertTrue(list.getFirstVisiblePosition() <= 3 && list.getLastVisiblePosition() >= 3);
    }
}
