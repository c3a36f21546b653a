package com.peltaria.callrecorder;

/**
 * Base recorder. start returns whether recording began, and stopListener, if set, hears stops.
 */
public abstract class AudioRecorder {

    protected StopListener stopListener = null;

    public void setStopListener(StopListener listener) {
        stopListener = listener;
    }

    public abstract boolean isStarted();
    public abstract long getStopTime();
    public abstract boolean start(String path);
    public abstract void stop();

    public static interface StopListener {
        public void onStop();
    }

}
