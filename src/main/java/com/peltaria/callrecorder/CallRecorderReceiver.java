/*
 * Forwards any received broadcast to CallRecorderService as command 1.
 */
package com.peltaria.callrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class CallRecorderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i =
                CallRecorderService.createCommandIntent(context, 1);
        // From Android O, a background receiver must use startForegroundService; older versions
        // start the service directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(context, i);
        } else {
            context.startService(i);
        }
    }
}
