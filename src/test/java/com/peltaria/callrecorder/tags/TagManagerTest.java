/*
 * Robolectric test of TagManager. Tags are added, found by name and counted; getTagNames(true)
 * lists only tags that touchTag has marked, while getTagNames(false) lists them all, and removeTag
 * deletes a tag by name.
 */
package com.peltaria.callrecorder.tags;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.peltaria.callrecorder.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TagManagerTest {

    @Test
    public void tagsByNameAndOnlyTouchedOnesByTime() throws Exception {
        TestSupport.resetSingletons();
        TagManager tags = TagManager.getInstance(RuntimeEnvironment.getApplication(), true);
        tags.addTag("Work");
        tags.addTag("Family");

        assertTrue(tags.hasTag("Work"));
        assertFalse(tags.hasTag("Friends"));
        assertEquals(2, tags.countTags());
        // Newly added tags are not touched, so the true listing is empty even though two tags are
        // stored.
        assertEquals(0, tags.getTagNames(true).length);

        // touchTag and removeTag each return 1 for the single tag they change.
        assertEquals(1, tags.touchTag("Work"));
        assertArrayEquals(new String[]{"Work"}, tags.getTagNames(true));
        assertEquals(2, tags.getTagNames(false).length);

        assertEquals(1, tags.removeTag("Work"));
        assertFalse(tags.hasTag("Work"));
    }
}
