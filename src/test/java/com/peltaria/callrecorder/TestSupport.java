package com.peltaria.callrecorder;

import android.content.Context;
import android.os.Looper;

import app.remoteconfig.RemoteConfigManager;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.peltaria.billingmodule.BillingUtils;
import com.peltaria.callrecorder.ads.NativeAdsDetailsManager;
import com.peltaria.callrecorder.items.CallRecordDao;
import com.peltaria.callrecorder.tags.TagManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowAudioRecord;

import static org.robolectric.Shadows.shadowOf;

/**
 * App classes keep singletons in statics, which outlive one Robolectric test: each test starts
 * with fresh ones on its own files.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{CallRecordDao.class, TagManager.class,
                RemoteConfigManager.class, FirebaseRemoteConfig.class,
                NativeAdsDetailsManager.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Field client = BillingUtils.class.getDeclaredField("client");
        client.setAccessible(true);
        client.set(null, null);
        BillingClient.clearPurchasesForTest();
    }

    /** Writes the remote config values that the config server publishes for the app. */
    public static void publishRemoteConfig(Context context, String properties) throws IOException {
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
                    int t = samples.get() + i;
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * t / 44100.0));
                }
                samples.addAndGet(size);
                reads.incrementAndGet();
                try {
                    Thread.sleep(size * 1000L / 44100 / 4);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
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
