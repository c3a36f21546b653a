/*
 * Runs the three recorders against a shadow AudioRecord fed by TestSupport.feedSpeech, which
 * counts the samples supplied and the reads made. record starts a recorder on a file, waits for
 * reads, checks that a second start is refused, stops it, waits for the stop listener and returns
 * the MP3, which Mp3Frames then walks frame by frame. tearDown clears the shadow source so one
 * test's source does not reach the next.
 */
package com.peltaria.callrecorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    private Context context;
    /**
     * Both counters are bumped by the audio source on the recording thread while the test thread
     * reads them, hence atomic.
     */
    private final AtomicInteger samplesSupplied = new AtomicInteger();
    private final AtomicInteger reads = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        context = RuntimeEnvironment.getApplication();
        TestSupport.feedSpeech(samplesSupplied, reads);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    private File record(AudioRecorder recorder) throws Exception {
        // A one-element array lets the anonymous listener set a flag that this method reads
        // afterwards.
        final boolean[] stopped = {false};
        recorder.setStopListener(new AudioRecorder.StopListener() {
            @Override
            public void onStop() {
                stopped[0] = true;
            }
        });
        File file = new File(context.getFilesDir(), "call.mp3");
        assertTrue(recorder.start(file.getPath()));
        // One five-second deadline covers both the wait for three reads and the later wait for the
        // stop listener.
        long end = System.currentTimeMillis() + 5000;
        while (reads.get() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // A second start is refused, and the running recording goes on reading its source.
        assertFalse(recorder.start(file.getPath()));
        int before = reads.get();
        // Reads must rise by more than one after the refused start, showing the recording kept
        // running.
        assertTrue(Host.await(() -> reads.get() > before + 1, 5000));
        recorder.stop();
        // The recorders are given a main-looper Handler, so the looper is idled inside the loop to
        // let the stop listener run.
        while (!stopped[0] && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("stop listener heard", stopped[0]);
        // The source is released with the stop, so no later start is accepted.
        assertFalse(recorder.start(file.getPath()));
        return file;
    }

    @Test
    public void micRecorderWritesEveryFedSampleAsWholeMp3Frames() throws Exception {
        File file = record(new MicToMp3Recorder(context, false, 1,
                new Handler(Looper.getMainLooper())));
        int frames = Mp3Frames.count(file);
        // Each read is trimmed to whole 160-sample frames before encoding; the flushed frames
        // carry the end of the call.
        int encoded = reads.get() * (samplesSupplied.get() / reads.get() / 160 * 160);
        // Each MPEG-1 Layer III frame holds 1152 samples. Example: 10 reads supplying 10240
        // samples give 1024 per read, trimmed to 960, so 9600 encoded samples need at least 9
        // frames, 10368 samples.
        assertTrue(frames * 1152 >= encoded);
    }

    @Test
    public void aReadShorterThanOneFrameIsSkipped() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // This source replaces the one from setUp: every read fills the buffer and takes 50 ms,
        // the first reports only 100 samples, fewer than one 160-sample frame, and later ones the
        // full size.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(data, offset, offset + size, (short) 1000);
                reads.incrementAndGet();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupted read ends with zero samples.
                    return 0;
                }
                return calls.getAndIncrement() == 0 ? 100 : size;
            }
        });
        File file = record(new MicToMp3Recorder(context, false, 1,
                new Handler(Looper.getMainLooper())));
        // The short first read must not end the recording; frames from later reads still fill the
        // file.
        assertTrue(Mp3Frames.count(file) > 0);
    }

    @Test
    public void recFixAndVoiceCallRecordersTellTheirStopListeners() throws Exception {
        File file = record(new RecFixRecorder(context, false, 1,
                new Handler(Looper.getMainLooper())));
        assertTrue(Mp3Frames.count(file) > 0);
        // Zeroing the read count makes record wait for three reads from the second recorder
        // instead of passing at once.
        reads.set(0);
        file = record(new VoiceCallRecorder(context, false, 1,
                new Handler(Looper.getMainLooper())));
        assertTrue(Mp3Frames.count(file) > 0);
    }
}
