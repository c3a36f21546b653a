/*
 * Robolectric tests for CallRecordDao. They cover recordings (insert, newest-first listing, soft
 * and hard deletes), black and ignore lists looked up by a number's last eight digits, the move of
 * a legacy ignore-list preference into the table, and the blocking log. Each test resets
 * singletons and takes the DAO from getInstance(context, true) on the application context.
 */
package com.peltaria.callrecorder.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.peltaria.callrecorder.BasicPreferences;
import com.peltaria.callrecorder.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallRecordDaoTest {

    private Context context;
    private CallRecordDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        dao = CallRecordDao.getInstance(context, true);
    }

    /**
     * Builds a recording whose match key is the number's last eight characters, with Math.max
     * keeping short numbers whole: "+15550001111" (12 characters) gives substring(4) = "50001111",
     * while "1" stays "1".
     */
    private RecordListItem recording(String number, long time, String file) {
        return new RecordListItem(number, "", 1, new Date(time), 30, file, true, "", 0,
                number.substring(Math.max(0, number.length() - 8)), 0);
    }

    @Test
    public void recordingsAreListedNewestFirstAndSoftDeleteHidesThem() {
        RecordListItem older = recording("+15550001111", 1_000_000L, "a.mp3");
        RecordListItem newer = recording("+15550002222", 2_000_000L, "b.mp3");
        assertTrue(dao.insertRecording(older));
        assertTrue(dao.insertRecording(newer));
        // A recording without a date is refused, so insertRecording returns false and only two
        // rows exist.
        assertFalse(dao.insertRecording(new RecordListItem("1", "", 1, null, 1, "c.mp3", true,
                "", 0, "1", 0)));

        // The listing is newest first: b.mp3 at 2,000,000 ms comes before a.mp3 at 1,000,000 ms.
        List<RecordListItem> list = dao.getRecordings(true);
        assertEquals(2, list.size());
        assertEquals("b.mp3", list.get(0).getFilename());

        // Deleting with false hides the row from getRecordings(true), while getRecordings(false)
        // still returns both rows; each delete returns the number of rows it affected.
        assertEquals(1, dao.deleteRecording(list.get(0).getId(), false));
        assertEquals(1, dao.getRecordings(true).size());
        assertEquals(2, dao.getRecordings(false).size());

        assertEquals(1, dao.deleteRecordingByFileName("a.mp3", true));
        assertEquals(0, dao.getRecordings(true).size());
        // An empty file name matches no row, so nothing is deleted and 0 is returned.
        assertEquals(0, dao.deleteRecordingByFileName("", true));
    }

    @Test
    public void blackListAndIgnoreListMatchTheLastEightDigits() {
        // The last string argument is the eight-digit key, given explicitly; the lookups below
        // pass only that key, not the full number with its spaces or plus sign.
        dao.insertBlackListItem(new BlackListItem("u1", "+1 5550001234", "Ann", "", "50001234", 0));
        dao.insertIgnoreListItem(new IgnoreListItem("u2", "5559998888", "Bob", "", "59998888", 0));

        assertTrue(dao.isBlackListed("50001234"));
        assertEquals("Ann", dao.findBlackListItem("50001234").getName());
        assertTrue(dao.isIgnored("59998888"));
        assertEquals(1, dao.getIgnoreList(true).size());

        // Both deletes, with false or with true, make the number stop matching and remove it from
        // the true listing.
        dao.deleteBlackListItem("50001234", false);
        dao.deleteIgnoreListItem("59998888", true);
        assertFalse(dao.isBlackListed("50001234"));
        assertEquals(0, dao.getBlackList(true).size());
        assertFalse(dao.isIgnored("59998888"));
    }

    @Test
    public void legacyIgnoreListPreferenceIsImportedIntoTheTable() throws Exception {
        // Two legacy entries, each a number and a name joined by a semicolon and ended by the
        // *@m&# marker.
        BasicPreferences.setIgnoreList(context, "5551234567;Ann*@m&#5557654321;Bob*@m&#");

        // The first read already returns both parsed entries, and the test waits on the main
        // looper before checking that the preference was cleared and the table filled.
        List<IgnoreListItem> pending = dao.getIgnoreList(true);
        assertEquals(2, pending.size());
        TestSupport.waitForMainLooper(300);

        assertEquals("", BasicPreferences.getIgnoreList(context));
        // Keys are the last eight digits: 5551234567 gives 51234567, and 5557654321 gives
        // 57654321.
        assertTrue(dao.isIgnored("51234567"));
        assertTrue(dao.isIgnored("57654321"));
        assertEquals(2, dao.getIgnoreList(true).size());
    }

    @Test
    public void blockingLogAddListDelete() {
        // insertBlockingLogItem returns the new row's id, which the lookup and the delete below
        // take.
        long id = dao.insertBlockingLogItem(new BlockingLogItem("u3", "5551112222", "Cy",
                new Date(), ""));
        assertEquals(1, dao.getBlockingLog().size());
        assertEquals("5551112222", dao.getBlockingLogItem(id).getNumber());
        assertEquals(1, dao.deleteBlockingLogItem(id));
        assertEquals(0, dao.getBlockingLog().size());
    }
}
