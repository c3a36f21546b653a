/*
 * Turns phone-state broadcasts into commands for CallRecorderService. It reads the call state
 * extra, maps idle, ringing and off-hook to three command codes and ignores any other state. It
 * then starts the service with the command and the incoming number. The number is passed only when
 * the app has call-log access; otherwise it is an empty string.
 */
package com.peltaria.callrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.contacts.util.AppLog;

public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is logged and dropped before any extra is read.
        if (intent == null) {
            AppLog.debug("PhoneStateReceiver", "receive phone state: action is null");
            return;
        }

        String actionName = intent.getAction();
        AppLog.info("PhoneStateReceiver", "actionName: " + intent.getAction());

        // Logs and drops broadcasts with no action. The action is not checked further, so any
        // broadcast carrying a state extra is handled.
        if (TextUtils.isEmpty(actionName)) {
            AppLog.debug("PhoneStateReceiver", "actionName: " + "action name is empty");
            return;
        }
                   String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                   if (TextUtils.isEmpty(phoneState)) {
                       return;
                   }
            AppLog.debug("PhoneStateReceiver", "Phone state: " + phoneState);

                   String number = null;
                   // The incoming-number extra is read only with call-log access; without it,
                   // number stays null and is sent as "".
                   if (CallRecorderUtils.hasCallLogAccess(context)) {
                       number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                   }
                   int command;
                   if (phoneState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                       command = 6;
                   } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                       command = 7;
                   } else if (phoneState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                       command = 8;
                   } else {
                       return;
                   }

                   // The service always gets a non-null number extra.
                   if (number == null) {
                        number = "";
                   }

                   Intent serviceIntent = CallRecorderService.createCommandIntent(context, command);
                   serviceIntent.putExtra(CallRecorderService.EXTRA_NUMBER, number);
                   // From Android O, starting a service from the background needs
                   // startForegroundService, which obliges the service to call startForeground
                   // promptly; older versions use startService.
                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                       ContextCompat.startForegroundService(context, serviceIntent);
                   } else {
                       context.startService(serviceIntent);
                   }
        }
    }
