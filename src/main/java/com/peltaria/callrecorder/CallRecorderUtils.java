/*
 * Static helpers for the recorder: picking storage folders, reading the newest call-log row,
 * checking call-log access and matching the device maker, model and Android version. Each folder
 * getter first tries a fixed folder on mounted external storage and returns it if it is writable,
 * otherwise it falls back to app-specific storage, and every returned path ends with "/". Each
 * device getter returns the text "Maker (Model: model)" when the device matches its list and null
 * when it does not, so callers test for null. Two counters and flags are read through
 * BasicPreferences.
 */
package com.peltaria.callrecorder;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.provider.CallLog;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.Locale;

import app.contacts.util.ContactUtils;

public class CallRecorderUtils {
    //
    // public static methods
    //

    public static String getRecordingsDirectory(Context context) {
        // If storage is mounted and "/SampleCallRecorder/Recordings/" is writable, that path is
        // returned; in every other case the "Recordings" folder under the app's files directory is
        // created and returned.
        String directoryName = "";

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            directoryName = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/SampleCallRecorder/Recordings/";
            if (ContactUtils.isDirectoryWritable(directoryName)) {
                return directoryName;
            }

            File dir = new File(context.getFilesDir(), "Recordings");
            // mkdirs also returns false when the folder already exists, so this log line can
            // appear on later calls; the path is returned either way.
            if (!dir.mkdirs()) {
                Log.e("CallRecorderUtils", "Directory not created");
            }
            directoryName = dir.getAbsolutePath() + "/";
        } else {
            File dir = new File(context.getFilesDir(), "Recordings");
            if (!dir.mkdirs()) {
                Log.e("CallRecorderUtils", "Directory not created");
            }
            directoryName = dir.getAbsolutePath() + "/";
        }
        return directoryName;
    }

    public static String getExportDirectory(Context context) {
        String directoryName = "";

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            directoryName = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/SampleCallExport/";
            if (ContactUtils.isDirectoryWritable(directoryName)) {
                return directoryName;
            }

            // When the shared folder is not writable, the app's own external music folder is used
            // instead of internal storage.
            File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "");
            if (!dir.mkdirs()) {
                Log.e("CallRecorderUtils", "Directory not created");
            }
            directoryName = dir.getAbsolutePath() + "/";
        } else {
            // Unmounted storage has no external music directory, so the app's own files are used.
            File dir = new File(context.getFilesDir(), Environment.DIRECTORY_MUSIC);
            if (!dir.mkdirs()) {
                Log.e("CallRecorderUtils", "Directory not created");
            }
            directoryName = dir.getAbsolutePath() + "/";
        }
        return directoryName;
    }

    /**
     * Returns the shared "/SampleCallRecorder/" folder when it is writable; otherwise it returns
     * the folder that holds the named database, or null only when getDatabasePath gives null.
     */
    public static String getDatabaseDirectory(Context context,
                                              String databaseName) {
        String directoryName = "";
        File dbFile = null;

        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            directoryName = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/SampleCallRecorder/";
            if (ContactUtils.isDirectoryWritable(directoryName)) {
                return directoryName;
            }

            dbFile = context.getDatabasePath(databaseName);

            if (dbFile == null) {
                return null;
            }

            // Cuts the database path at its last "/", e.g. ".../databases/calls.db" becomes
            // ".../databases", and a "/" is added back below.
            File dir = new File(dbFile.getAbsolutePath().substring(0,
                    dbFile.getAbsolutePath().lastIndexOf("/")));
            if (!dir.mkdirs()) {
                Log.e("CallRecorderUtils", "Directory not created");
            }
            directoryName = dir.getAbsolutePath() + "/";
        } else {
            dbFile = context.getDatabasePath(databaseName);

            if (dbFile == null) {
                return null;
            }

            File dir = new File(dbFile.getAbsolutePath().substring(0,
                    dbFile.getAbsolutePath().lastIndexOf("/")));
            if (!dir.mkdirs()) {
                Log.e("CallRecorderUtils", "Directory not created");
            }
            directoryName = dir.getAbsolutePath() + "/";
        }
        return directoryName;
    }

    public static final String[] CALL_LOG_PROJECTION = {
            CallLog.Calls._ID,
            CallLog.Calls.NUMBER,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.TYPE,
            CallLog.Calls.NEW,
            CallLog.Calls.DURATION,
            CallLog.Calls.DATE

    };

    /**
     * Holds the number and the CallLog.Calls type code of a single call-log row.
     */
    public static class CallLogEntry {
        public String number;
        public int type;
    }

    /**
     * Returns null when READ_CALL_LOG is not granted, when the query yields no cursor or when the
     * log is empty.
     */
    public static CallLogEntry queryLatestCallLog(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        CallLogEntry entry = null;
        // The sort order "_id DESC limit 1" puts the newest row first and limits the result to
        // that one row.
        Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI,
                CALL_LOG_PROJECTION, null, null, CallLog.Calls._ID + " DESC limit 1");

        if (cursor == null) {
            return null;
        }

        if (cursor.moveToFirst()) {
            entry = new CallLogEntry();
            // Lint is silenced because getColumnIndex can return -1, but both columns are in
            // CALL_LOG_PROJECTION.
            @SuppressLint("Range") String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            @SuppressLint("Range") int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));

            entry.number = number;
            entry.type = type;
        }
        // The cursor is closed on both the empty and the filled path before returning.
        cursor.close();
        return entry;
    }

    public static boolean isSdkBelow(int sdkVersion) {
        return Build.VERSION.SDK_INT < sdkVersion;
    }

    public static boolean isSdkAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    /**
     * Checks are tried in order: listed Motorola and Sony models, one Oppo model and any Google
     * device return the info text. Any other maker returns it only on Android 9 or later, and null
     * otherwise.
     */
    public static String getDeviceInfoForRecording() {
        String manufacturer = Build.MANUFACTURER;
        String manLower = manufacturer.toLowerCase();

        String model = Build.MODEL;
        String modelLower = model.toLowerCase();

        String deviceInfo = String.format(Locale.US, "%s (Model: %s)",
                manufacturer, model);

        if (manLower.startsWith("motorola") &&
                (modelLower.startsWith("moto z (2)") || modelLower.startsWith("moto x (4)") ||
                        modelLower.startsWith("moto g (4)"))) {
            return deviceInfo;
        } else if (manLower.startsWith("sony") &&
                (modelLower.startsWith("h4233") || modelLower.startsWith("g8232") || modelLower.startsWith("e5363") ||
                        modelLower.startsWith("d2502") || modelLower.startsWith("f3115") || modelLower.startsWith("g3116"))) {
            return deviceInfo;
        } else if (manLower.startsWith("oppo") && modelLower.startsWith("r7plusf")) {
            return deviceInfo;
        } else if (manLower.startsWith("google")) {
            // The equality tests exclude only models named exactly "pixel" or "pixel xl"; "Pixel
            // 3" lowercases to "pixel 3" and gets the info text.
            if (modelLower.startsWith("pixel") && (modelLower.equals("pixel") || modelLower.equals("pixel xl"))) {
                return null;
            }
            return deviceInfo;
        } else {
            if (isSdkAtLeast(Build.VERSION_CODES.P)) {
                return deviceInfo;
            }
        }
        return null;
    }

    public static boolean isPixelDevice() {
        String manufacturer = Build.MANUFACTURER;
        String manLower = manufacturer.toLowerCase();

        String model = Build.MODEL;
        String modelLower = model.toLowerCase();

        // Matches any model starting with "pixel", including the two that
        // getDeviceInfoForRecording turns away.
        return manLower.startsWith("google") && modelLower.startsWith("pixel");

    }

    public static boolean isMotoG4Device() {
        String manufacturer = Build.MANUFACTURER;
        String manLower = manufacturer.toLowerCase();

        String model = Build.MODEL;
        String modelLower = model.toLowerCase();

        return manLower.startsWith("motorola") && modelLower.startsWith("moto g (4)");

    }

    public static boolean isSamsungOnAndroid7Plus() {
        String manufacturer = Build.MANUFACTURER;
        String manLower = manufacturer.toLowerCase();

        return isSdkAtLeast(Build.VERSION_CODES.N) && manLower.startsWith("samsung");
    }

    public static boolean isOnePlusDevice() {
        String manufacturer = Build.MANUFACTURER;
        String manLower = manufacturer.toLowerCase();

        if (manLower.startsWith("oneplus")) {
            return true;
        }
        return false;

    }

    public static boolean isSamsungDevice() {
        String manufacturer = Build.MANUFACTURER;
        String manLower = manufacturer.toLowerCase();

        if (manLower.startsWith("samsung")) {
            return true;
        }
        return false;

    }

    /**
     * The LG K430, Samsung SM-J700F and Redmi Note 4 prefixes always give null; any other device
     * gets the info text only on Android 6.0 (API 23) or lower.
     */
    public static String getDeviceInfoForApi23Below() {
        String manufacturer = Build.MANUFACTURER;
        String manLower = manufacturer.toLowerCase();

        String model = Build.MODEL;
        String modelLower = model.toLowerCase();

        String deviceInfo = String.format(Locale.US, "%s (Model: %s)",
                manufacturer, model);

        if (manLower.startsWith("lge") && modelLower.startsWith("lg-k430")) {
            return null;
        } else if (manLower.startsWith("samsung") &&
                modelLower.startsWith("sm-j700f")) {
            return null;
        } else if (manLower.startsWith("xiaomi")
                && modelLower.startsWith("redmi note 4")) {
            return null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return deviceInfo;
        }
        return null;
    }

    @SuppressLint("NewApi")
    public static void scanMediaFile(Context context, String file) {
        //
        // adds or removes a recorded file from the android media scanner
        //
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            // The single path is scanned with no MIME type and no completion callback, using the
            // application context.
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    new String[]{file}, null, null);
        }
    }

    /**
     * Returns the stored value before it is raised, e.g. a stored 4 returns 4 and leaves 5 behind;
     * the read and the write are two separate steps.
     */
    public static int nextCallCounter(Context context) {
        int count = BasicPreferences.getDetailClickCount(context);
        BasicPreferences.setDetailClickCount(context, count+1);
        return count;
    }

    /**
     * Below Android 9 a stored preference flag counts as access; from Android 9 on this always
     * returns false.
     */
    private static boolean isLegacyPermissionGranted(Context context) {
        if (CallRecorderUtils.isSdkBelow(Build.VERSION_CODES.P)) {
            return BasicPreferences.isTagCallLogPermissionExemption(context);
        } else {
            return false;
        }
    }

    /**
     * Access is granted by the legacy flag or by the READ_CALL_LOG runtime permission, and the
     * flag is checked first.
     */
    public static boolean hasCallLogAccess(Context context) {
        if (isLegacyPermissionGranted(context)) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    public static String getSamsungNoteDeviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String manLower = manufacturer.toLowerCase();

        String model = Build.MODEL;
        String modelLower = model.toLowerCase();

        String deviceInfo = String.format(Locale.US, "%s (Model: %s)",
                manufacturer, model);

        // Model prefixes are compared in lower case, so "SM-G965F" matches "sm-g965f"; other
        // Samsung models and other makers give null.
        if (manLower.startsWith("samsung")) {
            if (modelLower.startsWith("sm-n950")) {
                return deviceInfo;
            } else if (modelLower.startsWith("sm-g960f") || modelLower.startsWith("sm-g960n") ||
                    modelLower.startsWith("sm-g965f") || modelLower.startsWith("sm-g965n")) {
                return deviceInfo;
            }
        }
        return null;
    }

    public static String getLegacyDeviceInfo() {
        String manufacturer = Build.MANUFACTURER;
        String manLower = manufacturer.toLowerCase();

        String model = Build.MODEL;

        String release = Build.VERSION.RELEASE;
        String releaseLower = release.toLowerCase();

        String deviceInfo = String.format(Locale.US, "%s (Model: %s)",
                manufacturer, model);

        // The release must be exactly "7.1.1", so "7.1.2" or "7.1" gives null even on these
        // makers.
        if ((manLower.startsWith("motorola") || manLower.startsWith("sony")) &&
                releaseLower.equals("7.1.1")) {
            return deviceInfo;
        }

        return null;
    }

    /**
     * The shared recordings folder that earlier versions recorded to, or null where it is absent.
     */
    public static String getLegacyDir() {
        return existingDir(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/SampleCallRecorder/Recordings/");
    }

    /**
     * The recordings folder of the auto-record storage layout, which this version does not create,
     * or null where it is absent.
     */
    public static String getAutoDir() {
        return existingDir(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/SampleCallRecorder/Auto/");
    }

    /**
     * The recordings folder of the Android 10 storage layout (the app's shared media folder),
     * which this version does not create, or null where it is absent.
     */
    public static String getAndroidXDir() {
        return existingDir(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/Android/media/com.peltaria.callrecorder/Recordings/");
    }

    /** The recordings folder on a removable card, or null where there is none. */
    public static String getSdcardExternalDir() {
        // When the environment variable is unset, the result is null without touching the disk.
        String card = System.getenv("SECONDARY_STORAGE");
        return card == null ? null : existingDir(card + "/SampleCallRecorder/Recordings/");
    }

    /**
     * Returns the given string unchanged only when it names an existing directory; a missing path
     * or a plain file gives null.
     */
    private static String existingDir(String path) {
        return new File(path).isDirectory() ? path : null;
    }

    /**
     * The call blocker takes the place of tags where the service can hang up calls, below
     * Android 9.
     */
    public static boolean isBlacklistEnabled(Context context) {
        return isSdkBelow(Build.VERSION_CODES.P);
    }
}
