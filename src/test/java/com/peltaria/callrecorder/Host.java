/*
 * Stands in for the system around CallRecorderService in Robolectric tests. broadcast sends an
 * intent and then calls deliverServiceStarts. That hands every queued startService intent to one
 * service, created from the first intent and kept, and records each command. phoneState builds the
 * phone state broadcast and lets a second pass. await polls a condition in real time while running
 * the main looper.
 */
package com.peltaria.callrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/**
 * Plays the host's part for the recorder service: it delivers the service starts that the app
 * asked for to one running CallRecorderService, and sends the system's phone state broadcasts.
 */
public class Host {

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CallRecorderService> service;
    /**
     * Counts up from 1 over this Host's life, one per delivered start.
     */
    private int startId;
    /** The commands that reached the service, in order. */
    public final java.util.List<Integer> commands = new java.util.ArrayList<>();

    public CallRecorderService service() {
        return service == null ? null : service.get();
    }

    /** Runs the main looper, then hands every requested service start to the service. */
    public void deliverServiceStarts() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The service is created once, and later starts go to the same instance.
            if (service == null) {
                service = Robolectric.buildService(CallRecorderService.class, intent).create();
            }
            // A start with no command extra is recorded as 1.
            commands.add(intent.getIntExtra(CallRecorderService.EXTRA_COMMAND, 1));
            service.withIntent(intent).startCommand(0, ++startId);
            // Idling after each start lets the service queue further starts, which the loop then
            // delivers too.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        deliverServiceStarts();
    }

    /** A phone state broadcast; then a second passes, so the service acts on it. */
    public void phoneState(String state, String incomingNumber) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (incomingNumber != null) {
            intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber);
        }
        broadcast(intent);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Lets real time pass while the main looper runs, until the condition holds. */
    public static boolean await(java.util.function.BooleanSupplier condition, long millis)
            throws InterruptedException {
        // The condition is checked once more after the time runs out, so the result is its final
        // value; a condition that never holds makes this a plain wait of about millis.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
