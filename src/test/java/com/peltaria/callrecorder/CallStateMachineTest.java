/*
 * Drives CallStateMachine directly with phone state codes and checks the callbacks it makes, each
 * written as a string into events. Every state goes through state(), which lets one second of
 * main-looper time pass so the machine acts on it. The second test skips that pause for one state
 * to show that a state not yet acted on is replaced by the next one.
 */
package com.peltaria.callrecorder;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallStateMachineTest {

    /**
     * Shared by all three callbacks, so its order is the order in which the machine reported them.
     */
    private final List<String> events = new ArrayList<>();

    private CallStateMachine startedMachine() {
        CallStateMachine machine = new CallStateMachine(RuntimeEnvironment.getApplication(),
                new CallStateMachine.CallStateListener() {
                    @Override
                    public void onRecordingStarted(int mode, String phoneNumber) {
                        events.add("started " + mode + " " + phoneNumber);
                    }

                    @Override
                    public void onRecordingStopped(int mode, String phoneNumber) {
                        events.add("stopped " + mode + " " + phoneNumber);
                    }

                    @Override
                    public void onRingingNumber(String phoneNumber) {
                        events.add("ringing " + phoneNumber);
                    }
                });
        // start() is called before any state is fed in.
        machine.start();
        return machine;
    }

    private void state(CallStateMachine machine, int phoneState, String number) {
        machine.onPhoneStateChanged(phoneState, number);
        // One second of looper time runs the machine's delayed work for this state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    @Test
    public void incomingAndOutgoingCalls() {
        CallStateMachine machine = startedMachine();
        // Ringing with a number reports it at once, and the off-hook after it starts mode 1 with
        // that number.
        state(machine, 7, "5551234");
        state(machine, 8, null);
        // A second off-hook during the call, as after a hold, starts nothing.
        state(machine, 8, null);
        state(machine, 6, null);
        // Off-hook straight after 6, with a number, starts mode 2 and gives no ringing event.
        state(machine, 8, "5559876");
        state(machine, 6, null);
        assertEquals(List.of("ringing 5551234", "started 1 5551234", "stopped 1 5551234",
                "started 2 5559876", "stopped 2 5559876"), events);
    }

    @Test
    public void onlyTheLastStateWithinOneSecondCountsAndRingingStillMakesItIncoming() {
        CallStateMachine machine = startedMachine();
        // There is no pause here, so ringing gives no event of its own, yet the start that follows
        // still has mode 1 and the ringing number.
        machine.onPhoneStateChanged(7, "5551234");
        state(machine, 8, null);
        assertEquals(List.of("started 1 5551234"), events);
    }
}
