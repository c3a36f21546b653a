/*
 * Records a call's voice stream to a file through the platform MediaRecorder. The constructor
 * looks up the audio service and marks the object ready. start builds, prepares and starts a fresh
 * MediaRecorder, and stop stops and releases it, stamps the stop time and posts the stop listener
 * to the given Handler. Any failure during start releases the recorder and returns false.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Handler;

import app.contacts.util.AppLog;

public class MediaRecorderAudioRecorder extends AudioRecorder {


    String logTag = "RecByMediaRecorder";
    private Context context = null;
    private String outputPath = null;
    private volatile boolean recording = false;
    /**
     * Volatile, so another thread calling getStopTime sees the value last written by start or
     * stop.
     */
    private volatile long stopTime= 0;
    /**
     * Set on the first successful start and never cleared, so it reports whether any start has
     * succeeded.
     */
    private boolean started = false;
    private MediaRecorder mediaRecorder = null;
    private AudioManager audioManager;
    private boolean ready = false;
    private Handler handler = null;


    public MediaRecorderAudioRecorder(Context context, boolean autoSpeaker, int mode, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Without the audio service, ready stays false and every start call returns false.
        if (audioManager == null) {
            DebugLog.logMessage("RecByMediaRecorder Obj Initialize: failed");
        } else {
            String legacyDeviceInfo = CallRecorderUtils.getLegacyDeviceInfo();
            String samsungDeviceInfo = CallRecorderUtils.getSamsungNoteDeviceInfo();
            String recordingDeviceInfo = CallRecorderUtils.getDeviceInfoForRecording();
            // Any non-null result from these three checks records call recording as unsupported;
            // the recorder is still made ready.
            if (legacyDeviceInfo != null || samsungDeviceInfo != null || recordingDeviceInfo != null) {
                BasicPreferences.setSupportCallRecording(context, false);
            }

            ready = true;
        }
    }


    /**
     * Nulls the field in finally, so a release that throws still leaves no stale recorder behind.
     */
    private void releaseRecorder()
    {
        try {
            if (mediaRecorder != null) mediaRecorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            mediaRecorder = null;
        }
    }

    /**
     * MediaRecorder.stop throws if nothing valid was recorded, for example when stopped right
     * after start; the exception is printed and stop() still goes on to release.
     */
    private void stopRecorder() {
        try {
            if (mediaRecorder != null) mediaRecorder.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean isStarted() {
        return started;
    }


    @Override
    public long getStopTime() {
        return stopTime;
    }


    @Override
    public boolean start(String path)
    {

        // Refuses a second start while recording, and any start when the constructor failed. The
        // recorder of a running recording is kept.
        if (recording || !ready) {
            if (!recording) releaseRecorder();
            return false;
        }

        this.outputPath = path;


        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, then format, then file and encoder, all before
        // prepare(). A device that refuses the voice call source fails here too.
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_CALL);


            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

            // Resets the stop time before prepare, so getStopTime reads 0 while this new recording
            // is under way.
            stopTime = 0;


            mediaRecorder.prepare();
        } catch (Exception e) {
            AppLog.info(logTag, "MediaReocrder prepare() failed");
            releaseRecorder();
            return false;
        }

        try {
            mediaRecorder.start();
        } catch (Exception e) {
            AppLog.info(logTag, "MediaReocrder start() failed");
            releaseRecorder();
            return false;
        }

        // Set only after start succeeds, so a failed attempt never blocks the next one.
        recording = true;

        started = true;
        return true;

    }


    @Override
    public void stop() {
        // Stop comes before release, matching the MediaRecorder lifecycle. Both steps accept a
        // null recorder, so this runs even when nothing was started, and it still sets the stop
        // time and notifies.
        stopRecorder();
        releaseRecorder();
        recording = false;
        stopTime = System.currentTimeMillis();


        if (handler == null) return;
        // The listener field is read when the posted task runs on the Handler's thread, not when
        // stop is called. With no Handler it is never called.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stopListener != null) {
                    stopListener.onStop();
                }
            }
        });
    }

}
