/*
 * Turns raw phone-state events into call start and stop events for a listener, telling incoming
 * calls apart from outgoing ones. Events are ignored until start is called. Each event first
 * records the call's number and marks a ring seen while idle. Below Android 9 it is applied at
 * once; from Android 9 on it is delayed by a second, and a newer event cancels the pending one.
 * idle ends the call and clears all call state, while start and stop reset everything and drop
 * pending work.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

public class CallStateMachine {

    // mode: 1 = incoming call, 2 = outgoing call
    public interface CallStateListener {
        void onRecordingStarted(int mode, String phoneNumber);

        void onRecordingStopped(int mode, String phoneNumber);
        void onRingingNumber(String phoneNumber);
    }

    /**
     * Remembers a ring seen while idle even if its delayed handling is cancelled, so a later
     * off-hook is still treated as incoming.
     */
    private boolean ringingFlag = false;

    private Handler handler = null;
    private CallStateListener listener = null;
    private boolean enabled = false;
    // 0 = idle, 1 = ringing, 2 = incoming call active, 3 = outgoing call active
    private int state = 0;
    private String phoneNumber = null;

    public CallStateMachine(Context context, CallStateListener listener) {
        this.listener = listener;
        // The no-argument Handler binds to the looper of the constructing thread, so the machine
        // must be built on a thread that has one.
        handler = new Handler();
    }

    /**
     * Keeps only the first non-empty number of a call; it is cleared again on idle, stop or start.
     */
    private void rememberNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = number;
        }
    }

    // phone states: 6 = idle, 7 = ringing, 8 = off-hook
    private void handleStateChange(int phoneState, final String number) {
        // Off-hook from idle with no ring is outgoing (mode 2, state 3); off-hook after a ring is
        // incoming (mode 1, state 2); off-hook while a call is already active does nothing.
        if (phoneState == 8) {
            if (state == 0 && !ringingFlag) {
                state = 3;
                listener.onRecordingStarted(2, phoneNumber);
            } else if (state == 1 || (state == 0 && ringingFlag)) {
                state = 2;
                listener.onRecordingStarted(1, phoneNumber);
            }
        } else if (phoneState == 6) {
            // Reports the stop with the mode of the active call; a call that rang but was never
            // answered also reports mode 1, without any start.
            if (state == 2) {
                listener.onRecordingStopped(1, phoneNumber);
            } else if (state == 3) {
                listener.onRecordingStopped(2, phoneNumber);
            } else if (state == 1 || ringingFlag) {
                listener.onRecordingStopped(1, phoneNumber);
            }

            state = 0;
            phoneNumber = null;
            ringingFlag = false;
        } else if (phoneState == 7) {
            // Ringing moves only an idle machine to state 1, so a second ring during a call is
            // ignored.
            if (state == 0) {
                state = 1;
                listener.onRingingNumber(phoneNumber);
            }
        }
    }

    public void onPhoneStateChanged(final int phoneState, final String number) {
        if (!enabled) {
            return;
        }

        if (handler == null) {
            return;
        }

        rememberNumber(number);

        if (phoneState == 7 && state == 0) {
            ringingFlag = true;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            handleStateChange(phoneState, number);
        } else {
            //
            // only the last state change within one second is handled
            //
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleStateChange(phoneState, number);
                }
            }, 1000);
        }
    }

    /**
     * Also clears state left from any earlier run, so recording always starts from idle.
     */
    public void start() {
        if (enabled) {
            return;
        }
        enabled = true;
        state = 0;
        phoneNumber = null;
        ringingFlag = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Cancelling pending tasks keeps a delayed event from firing after the machine is turned off.
     */
    public void stop() {
        if (!enabled) {
            return;
        }
        enabled = false;
        phoneNumber = null;
        state = 0;
        ringingFlag = false;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
