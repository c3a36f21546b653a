package com.peltaria.callrecorder;

import android.os.Looper;

import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.tags.TagManager;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * App classes keep singletons in statics, which outlive one Robolectric test: each test starts
 * with fresh ones on its own files.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{CallRecordDao.class, TagManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until the background tasks have posted their results. */
    public static void waitForMainLooper(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
