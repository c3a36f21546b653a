package app.contacts.util;

import android.text.TextUtils;
import android.util.Log;

public class AppLog {
    // No-op in this build.
    public static void verbose(String tag, String log) {
    }

    // No-op in this build.
    public static void print(String log) {
    }

    // No-op in this build.
    public static void info(String tag, String log) {
    }

    public static void debug(String tag, String log) {
        // A null or empty tag falls back to a fixed tag before the call to Log.d.
        if (TextUtils.isEmpty(tag)) {
            tag = "SAMPLEAPP_Common";
        }

        Log.d(tag, log);
    }
}
