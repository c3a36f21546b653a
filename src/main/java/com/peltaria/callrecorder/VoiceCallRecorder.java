/*
 * Captures call audio with a platform AudioRecord and writes it as MP3 from a worker thread, as
 * one AudioRecorder implementation. Construction reads the speakerphone state, flags unsupported
 * devices in the preferences and runs initAudioRecord, which sets initialized only if the
 * voice-call or voice-recognition source opens at 44100 Hz mono 16-bit. start checks that flag and
 * then spawns a loop that reads chunks, trims them to 160-sample blocks, preprocesses them while
 * the speakerphone is on, encodes them and appends the bytes to the output file. stop ends the
 * loop through the volatile recording flag. The worker's cleanup flushes the encoder, stops and
 * releases the source, stamps stopTime and notifies the stop listener through stopHandler.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.Log;

import com.peltaria.billingmodule.BillingUtils;
import com.peltaria.callrecorder.lame.Encoder;
import com.peltaria.callrecorder.lame.Encoder2;

import java.io.File;
import java.io.FileOutputStream;

public class VoiceCallRecorder extends AudioRecorder
{
    /**
     * Becomes 44100 only after a source opens; both encoder builders take it.
     */
    private int sampleRate;

    private int bitDepth;

    /**
     * Monitor shared by stop and by the worker's final block, which clears recording and posts the
     * stop listener while holding it.
     */
    private Object lock = new Object();

    private Context context = null;

    private Encoder mp3Encoder = null;

    private Encoder2 enhanceEncoder = null;

    private String outputPath = null;

    /**
     * Volatile run flag: start raises it, and the worker loop checks it each pass, so stop on
     * another thread is seen.
     */
    private volatile boolean recording = false;

    /**
     * Set when the read loop begins; outside mode 1, audio is not written until 3000 ms past this
     * time.
     */
    private volatile long lastActivityTime = 0;

    /**
     * 1 writes from the first chunk; any other value delays writing by three seconds.
     */
    private int mode = 2;

    /**
     * Epoch time the worker finished capturing; start resets it to 0 and getStopTime exposes it.
     */
    private volatile long stopTime = 0;

    /**
     * Set once a chunk passes the mode gate, and never cleared by this class; isStarted returns
     * it.
     */
    private boolean voiceDetected = false;

    private AudioRecord audioRecord = null;

    private boolean initialized = false;

    private Handler stopHandler = null;

    private Handler eventHandler = null;

    private AudioManager audioManager;

    /**
     * Sample counter that only paces the speakerphone re-poll; start leaves it at whatever it
     * held.
     */
    private int samplesWritten = 0;

    /**
     * Decides per chunk whether the preprocess step runs; the constructor seeds it and the worker
     * re-reads it about every fourth read.
     */
    private boolean speakerphoneOn = false;

    /**
     * 3072 × 24 × 2 = 147456 bytes, given to AudioRecord as its buffer and halved for the worker's
     * sample array.
     */
    private int bufferSize = 0;

    /**
     * Only tested for a positive value before setup continues.
     */
    private int minBufferSize = 0;

    private int frameSize = 0;

    private int bufferMultiplier = 24;

    /**
     * 
     * @param context
     * @param autoSpeaker
     * @param mode
     *            : 1 marks the recording as started at once, other values only after three seconds
     * @param stopHandler
     *            : handler on which the stop listener is notified
     */
    public VoiceCallRecorder(Context context, boolean autoSpeaker, int mode, Handler stopHandler)
    {
        this.context = context;
        this.stopHandler = stopHandler;

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Returning here leaves initialized false, so start refuses every call.
        if (audioManager == null)
        {
            DebugLog.logMessage("RecFixToMp3 Obj Initialize: failed");
            return;
        }

        // Seeds the cached flag so the worker's first chunks take the right path; the worker's
        // first re-poll happens on its fourth read.
        speakerphoneOn = audioManager.isSpeakerphoneOn();

        String legacyDeviceInfo = CallRecorderUtils.getLegacyDeviceInfo();
        String samsungDeviceInfo = CallRecorderUtils.getSamsungNoteDeviceInfo();
        String recordingDeviceInfo = CallRecorderUtils.getDeviceInfoForRecording();

        // A non-null result from any of the three checks records call recording as unsupported,
        // but setup continues anyway.
        if (legacyDeviceInfo != null || samsungDeviceInfo != null || recordingDeviceInfo != null)
        {
            BasicPreferences.setSupportCallRecording(context, false);
        }
        BillingUtils.initialize(context);

        this.mode = mode;

        // initialized stays false unless one of the two sources reaches STATE_INITIALIZED.
        initAudioRecord();

        if (!initialized)
        {
            DebugLog.logMessage("RecFixToMp3 Obj Initialize: failed");
        }
    }

    private void initAudioRecord()
    {
        minBufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // A non-positive result is an error code for this format, so setup stops with initialized
        // false.
        if (minBufferSize <= 0)
            return;

        frameSize = 256 * 4 * 3;
        // At 2 bytes a sample, 147456 bytes hold 73728 samples, about 1.67 s of audio at 44100 Hz.
        bufferSize = frameSize * bufferMultiplier * 2;

        boolean success = false;

        try
        {
            // Voice-call capture is tried first; an instance left uninitialized is released before
            // the fallback.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_CALL, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);

            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
            {
                success = true;
            }
            else
            {
                releaseAudioRecord();
            }
        }
        catch (Exception e)
        {
            // If the constructor throws, success is still false, so the fallback is attempted.
            DebugLog.logMessage("AudioRecord new exception");
        }

        if (!success)
        {
            try
            {
                // Second attempt with the voice-recognition source; failing here returns without
                // setting initialized.
                audioRecord =
                        new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                {
                    releaseAudioRecord();
                }
                else
                {
                    success = true;
                }
            }
            catch (Exception e)
            {
                DebugLog.logMessage("AudioRecord new exception");
            }

            if (!success)
                return;
        }

        // Fixed values matching the format just requested.
        sampleRate = 44100;
        bitDepth = 16;

        initialized = true;
    }

    private void releaseAudioRecord()
    {
        // The field and initialized are cleared in finally, so even a failed release makes later
        // start calls return false.
        try
        {
            if (null != audioRecord)
            {
                audioRecord.release();
                audioRecord = null;
            }
        }
        catch (Exception e)
        {
            Log.i("RecInputVoiceCallToMp3", "Exception: Release mAudioRecord");
        }
        finally
        {
            audioRecord = null;
            // start refuses once the source is gone.
            initialized = false;
        }
    }

    private void stopAudioRecord()
    {
        // Exceptions from stop are logged and ignored; the source stays allocated until
        // releaseAudioRecord runs.
        try
        {
            if (null != audioRecord)
            {
                audioRecord.stop();
            }
        }
        catch (Exception e)
        {
            Log.i("RecInputVoiceCallToMp3", "mAudioRecord stop Exception");
        }
    }

    @Override
    public boolean isStarted()
    {
        // True once the mode gate has passed, which can be after the worker has already ended.
        return voiceDetected;
    }

    @Override
    public long getStopTime()
    {
        return stopTime;
    }

    @Override
    public boolean start(String outputPath)
    {
        // A refused call also releases the AudioRecord, unless a recording is running on it.
        if (recording || !initialized)
        {
            if (!recording)
            {
                releaseAudioRecord();
            }
            return false;
        }

        // Reset on the calling thread before the worker starts, so a stop time of 0 means no
        // finished capture yet.
        this.outputPath = outputPath;
        lastActivityTime = 0;
        stopTime = 0;

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                // 147456 / 2 = 73728 samples per read; the MP3 buffer is sized at 7200 + 73728 ×
                // 1.25 = 99360 bytes.
                short[] shortBuffer = new short[bufferSize / 2];

                // Buffer that receives the encoded mp3 data
                byte[] mp3Buffer = new byte[(int) (7200 + (shortBuffer.length * 1.25))];

                FileOutputStream fos = null;

                try
                {
                    // Setup the MP3 encoder
                    mp3Encoder = new Encoder.Builder(sampleRate, 1, sampleRate, 32, audioRecord.getAudioSessionId()).setQuality(7).build();

                    // Both encoders exist before startRecording, so the early exits below close
                    // both.
                    enhanceEncoder = new Encoder2.Builder(sampleRate, 1, sampleRate, 32).setQuality(7).build();

                    // Start recording
                    try
                    {
                        audioRecord.startRecording();
                    }
                    catch (Exception e)
                    {
                        // A startRecording failure sends event 4 and frees everything; the return
                        // still runs the outer finally, which clears recording and notifies the
                        // stop listener.
                        if (eventHandler != null)
                        {
                            eventHandler.sendEmptyMessage(4);
                        }
                        releaseAudioRecord();
                        mp3Encoder.close();
                        enhanceEncoder.close();
                        return;
                    }

                    try
                    {
                        fos = new FileOutputStream(new File(outputPath));
                    }
                    catch (Exception e)
                    {
                        // Opening the stream truncates an existing file. On failure, capture is
                        // stopped and released before returning through the outer finally.
                        DebugLog.logMessage("Error create file: " + e);
                        stopAudioRecord();
                        releaseAudioRecord();
                        mp3Encoder.close();
                        enhanceEncoder.close();
                        return;
                    }

                    try
                    {
                        try
                        {
                            // Notify listener
                            if (eventHandler != null)
                            {
                                // Event 0 is sent only after the source has started and the file
                                // has opened.
                                eventHandler.sendEmptyMessage(0);
                            }

                            // Update last sound time
                            lastActivityTime = System.currentTimeMillis();

                            // Exits when stop clears the flag or on a read, encode or write
                            // failure; the flush after the loop runs in every one of these cases.
                            while (recording)
                            {

                                // Read data
                                int read = audioRecord.read(shortBuffer, 0, shortBuffer.length);

                                // AudioRecord reports errors as negative counts; event 5 is sent
                                // and the loop ends.
                                if (read < 0)
                                {

                                    if (eventHandler != null)
                                    {
                                        eventHandler.sendEmptyMessage(5);
                                    }
                                    break;
                                }

                                int overheadSamples = 0;

                                // Example: a full read of 73728 has 73728 % 160 = 128 overhead
                                // samples, leaving 73600.
                                if (read % 160 != 0)
                                {
                                    overheadSamples = read % 160;
                                    read = read - overheadSamples;
                                }

                                // Nothing is left once a read shorter than one frame is trimmed.
                                if (read == 0)
                                    continue;

                                // Adds the trimmed count; the non-speakerphone branch adds the
                                // overhead separately.
                                samplesWritten += read;

                                // With 73600-sample reads, the quotient hits 4 on the fourth read,
                                // so the speakerphone is polled about every fourth chunk. read is
                                // never 0 here because zero-length chunks were skipped.
                                if (samplesWritten / read % 4 == 0)
                                {
                                    speakerphoneOn = audioManager.isSpeakerphoneOn();
                                }

                                if (speakerphoneOn)
                                {
                                    // Preprocessing covers only whole 160-sample blocks, so the
                                    // overhead samples are left out of the encode; -1 discards the
                                    // chunk.
                                    int samplesRead = mp3Encoder.preprocess(shortBuffer, read, 0);

                                    if (samplesRead == -1)
                                    {
                                        continue;
                                    }
                                }
                                else
                                {
                                    // The plain path restores the overhead, so every sample read
                                    // is encoded and counted.
                                    read += overheadSamples;
                                    samplesWritten += overheadSamples;
                                }

                                // Encode to mp3format
                                int encoded = mp3Encoder.encode(shortBuffer, shortBuffer, read, mp3Buffer);

                                // The buffer is passed twice as sample input; a negative count
                                // sends event 6 and ends the loop.
                                if (encoded < 0)
                                {
                                    if (eventHandler != null)
                                    {
                                        eventHandler.sendEmptyMessage(6);
                                    }
                                    break;
                                }

                                // In other modes, chunks arriving within 3000 ms of the loop start
                                // are skipped after encoding. If each full read takes about 1.67
                                // s, the first is skipped and the second, near 3.3 s, is the first
                                // written.
                                if (mode == 1)
                                {
                                    voiceDetected = true;
                                }
                                else
                                {
                                    if (!voiceDetected)
                                    {
                                        long currTime = System.currentTimeMillis();

                                        // continue bypasses the write, so the encoded bytes of
                                        // this chunk are discarded.
                                        if (currTime - lastActivityTime < 3000)
                                            continue;

                                        lastActivityTime = currTime;

                                        voiceDetected = true;
                                    }
                                }

                                // Write to file, if nothing was encoded, encoded will = 0
                                if (encoded != 0)
                                {
                                    // A write failure sends event 7 and breaks; the flush below is
                                    // still attempted.
                                    try
                                    {
                                        fos.write(mp3Buffer, 0, encoded);

                                    }
                                    catch (Exception e)
                                    {
                                        if (eventHandler != null)
                                        {
                                            eventHandler.sendEmptyMessage(7);
                                        }
                                        break;
                                    }
                                }

                            }
                            // Flush the mp3 buffers and write what they held
                            int flushResult = mp3Encoder.flush(mp3Buffer);

                            // On a negative flush, event 6 is sent and nothing is written; any
                            // non-negative count is appended to the file.
                            if (flushResult < 0)
                            {
                                if (eventHandler != null)
                                {
                                    eventHandler.sendEmptyMessage(6);
                                }
                            }
                            else
                            {
                                try
                                {
                                    fos.write(mp3Buffer, 0, flushResult);
                                }
                                catch (Exception e)
                                {
                                    if (eventHandler != null)
                                    {
                                        eventHandler.sendEmptyMessage(7);
                                    }
                                }
                            }
                        }
                        finally
                        {
                            // Runs even when the loop throws: the source is stopped, then
                            // released, then stopTime is stamped.
                            DebugLog.logMessage("stop record");

                            stopAudioRecord();

                            releaseAudioRecord();

                            stopTime = System.currentTimeMillis();
                        }
                    }
                    finally
                    {
                        // Closing the encoders comes after the source is released and runs even on
                        // exceptions.
                        mp3Encoder.close();

                        enhanceEncoder.close();
                    }

                    // Event 1 signals a normal end only; early returns and exceptions never reach
                    // it.
                    if (eventHandler != null)
                    {
                        eventHandler.sendEmptyMessage(1);
                    }
                }
                finally
                {
                    // Close the file, if open
                    if (fos != null)
                    {
                        try
                        {
                            // Failures closing the file are swallowed so the stop notification
                            // still happens.
                            fos.close();
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    // The flag is cleared and the runnable is posted under the lock that stop also
                    // takes; onStop runs later on stopHandler's thread.
                    synchronized (lock)
                    {
                        recording = false;

                        if (stopHandler != null)
                        {
                            // Notify the stop listener on the handler's thread
                            stopHandler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // The listener is fetched when the runnable executes, not when
                                    // it is posted.
                                    AudioRecorder.StopListener listener = stopListener;
                                    if (listener != null)
                                    {
                                        listener.onStop();
                                    }
                                }
                            });
                        }
                    }
                }

            }
        };

        try
        {
            // recording must be true before the thread runs or its loop would exit at once; a
            // failed thread start releases the source.
            recording = true;
            thread.start();
            return true;
        }
        catch (Exception e)
        {
            releaseAudioRecord();
            return false;
        }
    }

    @Override
    public void stop()
    {
        synchronized (lock)
        {
            // Returns without waiting: the worker exits after the read in progress, and completion
            // arrives through the stop listener and getStopTime.
            recording = false;
        }
    }

}
