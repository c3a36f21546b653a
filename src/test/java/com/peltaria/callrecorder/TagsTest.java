/*
 * Tests naming a saved call from the tag screens. Each test saves one recording, installs a fake
 * contacts provider and opens the tag list as a user would: a row on the main screen, then the
 * detail screen, then the tags button. TestSupport.runForResult takes each child screen through
 * its lifecycle, runs the test's clicks inside it and hands its result back to the starter. Nested
 * calls therefore follow the chain from detail to tag list to picker or editor. Request codes 14,
 * 16 and 17 must match those the starters use. Outcomes are read back from the DAO by the call's
 * id.
 */
package com.peltaria.callrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.items.RecordListItem;
import com.peltaria.callrecorder.tags.TagManager;
import com.peltaria.commonlib.taggroup.TagGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    private Application app;
    private RecordListItem call;
    private FakeContactsProvider contacts;
    private TagManager tags;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.returningUser();
        contacts = FakeContactsProvider.install();
        tags = TagManager.getInstance(app, true);
        // Name equals number here; direction 1 at time 1_000_000 ms, with an empty note.
        call = TestSupport.saveRecording("5551234567", "5551234567", 1, 1_000_000L, "");
    }

    private RecordDetailActivity openTagListFromDetail() throws Exception {
        RecordDetailActivity detail = TestSupport.openDetailFromMain();
        detail.findViewById(R.id.btn_call_blocker_or_tags).performClick();
        return detail;
    }

    /**
     * Matches a child whose text equals the name; every child before the match is cast to
     * TextView, and a missing tag fails the test.
     */
    private static View tag(TagGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (name.equals(((TextView) child).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no tag " + name);
    }

    /**
     * Re-reads the row by id each time, so asserts see what the screens stored rather than the
     * item the test holds.
     */
    private RecordListItem saved() {
        return CallRecordDao.getInstance(app, true).getRecording(call.getId());
    }

    @Test
    public void tappingATagWithOneNumberNamesTheCallerAtOnce() throws Exception {
        tags.addTag("Ann");
        // Only Ann is touched, so it alone is recent; Bob appears only among all tags.
        tags.touchTag("Ann");
        tags.addTag("Bob");
        contacts.add("Ann", "5550001111");
        RecordDetailActivity detail = openTagListFromDetail();
        TagListActivity list = TestSupport.runForResult(detail, TagListActivity.class, 14, screen -> {
            TagGroup recent = screen.findViewById(R.id.tag_group_recent_inverse);
            TagGroup all = screen.findViewById(R.id.tag_group_all);
            assertEquals(new HashSet<>(Arrays.asList("Ann")), recent.getTagSet());
            assertEquals(new HashSet<>(Arrays.asList("Ann", "Bob")), all.getTagSet());
            // Ann has one contact number, so a single click names the call and ends the list with
            // RESULT_OK without any picker.
            tag(all, "Ann").performClick();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("Ann", saved().getName());
        assertEquals("5550001111", saved().getNumber());
    }

    @Test
    public void aNameWithTwoNumbersAsksWhichNumber() throws Exception {
        tags.addTag("Cy");
        // Two numbers for Cy make the tag list start the number picker with request 16.
        contacts.add("Cy", "5550002222", "5550003333");
        RecordDetailActivity detail = openTagListFromDetail();
        TestSupport.runForResult(detail, TagListActivity.class, 14, screen -> {
            tag(screen.findViewById(R.id.tag_group_all), "Cy").performClick();
            TestSupport.runForResult(screen, MultiNumbersActivity.class, 16, picker -> {
                RecyclerView numbers = picker.findViewById(R.id.multi_numbers_recyclerview);
                // The RecyclerView is measured and laid out by hand at 1080x1000 so it creates row
                // views; child 1 is the second number, 5550003333.
                numbers.measure(0, 0);
                numbers.layout(0, 0, 1080, 1000);
                numbers.getChildAt(1).performClick();
            });
        });
        assertEquals("Cy", saved().getName());
        assertEquals("5550003333", saved().getNumber());
    }

    @Test
    public void editorSavesAddedAndRemovedTagsAndAddsContactNames() throws Exception {
        tags.addTag("Old");
        tags.addTag("Keep");
        tags.addTag("Dan");
        contacts.add("Dan", "5550004444");
        contacts.add("Keep", "5550005555");
        contacts.add("Eve", "5550006666");
        RecordDetailActivity detail = openTagListFromDetail();
        TestSupport.runForResult(detail, TagListActivity.class, 14, screen -> {
            screen.findViewById(R.id.edit_tags).performClick();
            Activity editor = TestSupport.follow(screen, TagEditorActivity.class);
            TagGroup group = editor.findViewById(R.id.tag_group_all);
            // The group's last child is the input box; it is fetched again later because added
            // tags shift positions.
            EditText input = (EditText) group.getChildAt(group.getChildCount() - 1);
            input.setText("New");
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            // A click in the editor removes a tag, so Old, Keep and Dan go; Keep is then typed
            // back, and the import restores Dan and Keep and adds Eve, while Old, with no contact,
            // stays out.
            tag(group, "Old").performClick();
            // Removed, then added back by hand or by the import: both stay.
            tag(group, "Keep").performClick();
            tag(group, "Dan").performClick();
            input = (EditText) group.getChildAt(group.getChildCount() - 1);
            input.setText("Keep");
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            editor.findViewById(R.id.import_from_contacts).performClick();
            try {
                // Gives the contacts import time to post its tags to the group before the set is
                // checked.
                TestSupport.waitForMainLooper(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            assertEquals(new HashSet<>(Arrays.asList("Keep", "New", "Dan", "Eve")),
                    group.getTagSet());
            // Backing out must finish the editor; the kept set is then checked again through
            // TagManager after the nested screens close.
            editor.onBackPressed();
            try {
                TestSupport.waitForMainLooper(300);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            assertTrue(editor.isFinishing());
        });
        assertEquals(new HashSet<>(Arrays.asList("Keep", "New", "Dan", "Eve")),
                new HashSet<>(Arrays.asList(tags.getTagNames(false))));
    }

    @Test
    public void callInfoEditorSavesNameAndNumberAsTagAndContact() throws Exception {
        // Needed for the editor to add Eve as a contact, which numbersOf equal to 1 checks.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_CONTACTS);
        RecordDetailActivity detail = openTagListFromDetail();
        TestSupport.runForResult(detail, TagListActivity.class, 14, screen -> {
            screen.findViewById(R.id.edit_call_name_number_manually).performClick();
            TestSupport.runForResult(screen, CallInfoEditorActivity.class, 17, editor -> {
                ((EditText) editor.findViewById(R.id.name)).setText("Eve");
                ((EditText) editor.findViewById(R.id.phone_number)).setText("5550006666");
                editor.findViewById(R.id.edit_ok).performClick();
            });
        });
        assertEquals("Eve", saved().getName());
        assertEquals("5550006666", saved().getNumber());
        assertTrue(tags.hasTag("Eve"));
        assertEquals(1, contacts.numbersOf("Eve"));
    }

    @Test
    public void emptyNameKeepsTheUnknownNumberLabel() throws Exception {
        // Blanks name and number first, so the editor opens with an empty name field.
        CallRecordDao.getInstance(app, true).updateRecordingContact(call.getId(), "", "");
        RecordDetailActivity detail = openTagListFromDetail();
        TestSupport.runForResult(detail, TagListActivity.class, 14, screen -> {
            screen.findViewById(R.id.edit_call_name_number_manually).performClick();
            TestSupport.runForResult(screen, CallInfoEditorActivity.class, 17, editor -> {
                assertEquals("", ((EditText) editor.findViewById(R.id.name)).getText().toString());
                ((EditText) editor.findViewById(R.id.phone_number)).setText("5550007777");
                editor.findViewById(R.id.edit_ok).performClick();
                // With an empty name, OK does not finish the editor; runForResult finishes it, and
                // the call keeps the unknown-number label as both name and number.
                assertFalse(editor.isFinishing());
            });
        });
        assertEquals(app.getString(R.string.unknown_number), saved().getName());
        assertEquals(app.getString(R.string.unknown_number), saved().getNumber());
    }
}
