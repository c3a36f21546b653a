/*
 * Persists app flags, counters and timestamps in one private SharedPreferences file named
 * "basic_preference", through static setter and getter pairs keyed by fixed strings. Each method
 * fetches the preferences from the passed Context on every call, so nothing is cached here and
 * every Context of the app reads the same values. Writes go through commit(), which saves
 * synchronously on the calling thread, and its success result is discarded. Getters supply a
 * per-key default when a key was never written, and these defaults differ from key to key, so a
 * reader and a writer must agree on both the key string and its default. Timestamps are stored as
 * epoch milliseconds, with 0 meaning not set.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BasicPreferences {
    /**
     * Holds no state; every member is static, so callers use the class directly rather than an
     * instance.
     */
    public BasicPreferences() {
    }

    /**
     * The key "Soft_Version" is shared with getSoftVersion, which reports 5 until this is first
     * called.
     */
    public static void setSoftVersion(Context context, int version) {
        SharedPreferences preference = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putInt("Soft_Version", version).commit();
    }

    public static void setAndroidPWarningDisplayed(Context context, boolean isSet) {
        SharedPreferences preference = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putBoolean("Android_P_Warning_Displayed", isSet).commit();
    }

    public static boolean isAndroidPWarningDisplayed(Context context) {
        SharedPreferences preference = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preference.getBoolean("Android_P_Warning_Displayed", false);
    }

    /**
     * The stored key is the long string below, not the method name; the matching getter must read
     * exactly this key, or it silently gets the default false.
     */
    public  static void  setAndroidPRemoveCallLogWarningDisplayed(Context context, boolean isSet){
        SharedPreferences preference = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putBoolean("Android_P_Remove_CallLog_Cannot_Record_By_Fix_Warning_Displayed", isSet).commit();
    }

    public  static  boolean isAndroidPRemoveCallLogWarningDisplayed(Context context){
        SharedPreferences preference = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preference.getBoolean("Android_P_Remove_CallLog_Cannot_Record_By_Fix_Warning_Displayed", false);
    }

    /**
     * Returns 5 when no version was ever stored, so a fresh install and a stored 5 look the same
     * to callers.
     */
    public static int getSoftVersion(Context context) {
        SharedPreferences preference = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preference.getInt("Soft_Version", 5);
    }

    public static void setBadPanicHappened(Context context, boolean flag) {
        SharedPreferences preference = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        editor.putBoolean("Bad_Panic_Happened", flag).commit();
    }

    public static boolean isBadPanicHappened(Context context) {
        SharedPreferences preference = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preference.getBoolean("Bad_Panic_Happened", false);
    }

    /**
     * new Date(System.currentTimeMillis()).getTime() is simply the current epoch milliseconds, and
     * that is the value stored.
     */
    public static void setCloudSyncLastTimeNow(Context context) {
        Date now = new Date(System.currentTimeMillis());
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong("Cloud_Sync_Last_Time", now.getTime()).commit();
    }

    /**
     * Writing 0 rather than removing the key makes getCloudSyncLastTimeText treat the time as
     * unset again.
     */
    public static void clearCloudSyncLastTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong("Cloud_Sync_Last_Time", 0L).commit();
    }

    /**
     * Renders the last sync time for display, or "..." when none is recorded.
     */
    public static String getCloudSyncLastTimeText(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        long ms = preferences.getLong("Cloud_Sync_Last_Time", 0L);
        // 0 is both the marker written by clearCloudSyncLastTime and the fallback for a key that
        // was never written.
        if(ms == 0L) {
            return "...";
        } else {
            Date date = new Date(ms);
            // Locale.US keeps the digits and separators fixed whatever the device language, while
            // the clock time follows the device's default time zone. A sync at 14:05:09 local time
            // prints as its date followed by 14:05:09.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            return format.format(date);
        }
    }

    /**
     * Overwrites the count rather than adding to it, so a caller increments by reading, adding and
     * writing back.
     */
    public static void setDetailClickCount(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt("Detail_Click_Count", value).commit();
    }

    /**
     * Returns 0 until a count has been stored.
     */
    public static int getDetailClickCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getInt("Detail_Click_Count", 0);
    }

    /**
     * MediaRecorderAudioRecorder stores false here when any of its device checks reports a match.
     */
    public static void setSupportCallRecording(Context context, boolean isSupport) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Is_Support_Call_Recording", isSupport).commit();
    }

    public static void setFtpDateNow(Context context) {
        Date now = new Date(System.currentTimeMillis());
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong("Ftp_Date", now.getTime()).commit();
    }

    /**
     * Returns fractional days since the stored Ftp_Date, or 0 if it was never set.
     */
    public static double getDaysSinceFtpDate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        long instDateMS = preferences.getLong("Ftp_Date", 0L);
        // 0 means never recorded, and it is reported as zero days rather than as days since the
        // epoch.
        if(instDateMS == 0L) {
            return 0.0D;
        } else {
            Date ftpDate = new Date(instDateMS);
            Date now = new Date(System.currentTimeMillis());
            // 8.64E7 is 86,400,000, the milliseconds in a day, so 36 hours elapsed (129,600,000
            // ms) gives 1.5 days.
            double diff = (double)(now.getTime() - ftpDate.getTime()) / 8.64E7D;
            // A stored time later than now, as when the device clock is set back, would give a
            // negative span, so it is clamped to 0.
            return diff < 0.0D?0.0D:diff;
        }
    }

    /**
     * Default false, like the TagList flag below. The two flags are stored under separate keys and
     * change independently.
     */
    public static void setCallLogLimitationMain(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Call_Log_Limitation_Main", value).commit();
    }

    public static boolean isCallLogLimitationMain(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Call_Log_Limitation_Main", false);
    }

    public static void setCallLogLimitationTagList(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Call_Log_Limitation_TagList", value).commit();
    }

    public static boolean isCallLogLimitationTagList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Call_Log_Limitation_TagList", false);
    }

    public static void setHaveNotYetAutoTurnOffService(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Have_Not_Yet_Auto_Turn_Off_Service", value).commit();
    }

    /**
     * Defaults to true, unlike most boolean flags here, so it reads as true until something stores
     * false.
     */
    public static boolean isHaveNotYetAutoTurnOffService(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Have_Not_Yet_Auto_Turn_Off_Service", true);
    }

    public static void setNotShowAndroidQPromptNextTime(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Not_Show_AndroidQ_Prompt_Next_Time", value).commit();
    }

    public static boolean isNotShowAndroidQPromptNextTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Not_Show_AndroidQ_Prompt_Next_Time", false);
    }

    public static void setFirstTimeUserExperience(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("First_Time_User_Experience", value).commit();
    }

    /**
     * Reads true on a fresh install, and only an explicit false ends the first-run state.
     */
    public static boolean isFirstTimeUserExperience(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("First_Time_User_Experience", true);
    }

    public static void setGdprCloudServiceGranted(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Gdpr_Cloud_Service_Granted", value).commit();
    }

    public static boolean isGdprCloudServiceGranted(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Gdpr_Cloud_Service_Granted", false);
    }

    /**
     * Stores the ignore list as one string without checking its format; the getter returns "" when
     * none has been saved.
     */
    public static void setIgnoreList(Context context, String value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("Ignore_List", value).commit();
    }

    public static String getIgnoreList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getString("Ignore_List", "");
    }

    public static void setInstDateNow(Context context) {
        Date now = new Date(System.currentTimeMillis());
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong("Inst_Date", now.getTime()).commit();
    }

    /**
     * Returns the stored install time in epoch milliseconds, or 0 when setInstDateNow has never
     * run; both branches yield the stored value.
     */
    public static long getInstDate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        long instDateMS = preferences.getLong("Inst_Date", 0L);
        if(instDateMS == 0L) {
            return 0L;
        } else {
            return instDateMS;
        }
    }

    public static double getHoursSinceInstall(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        long instDateMS = preferences.getLong("Inst_Date", 0L);
        // A missing install date counts as zero hours rather than hours since the epoch.
        if(instDateMS == 0L) {
            return 0.0D;
        } else {
            Date instDate = new Date(instDateMS);
            Date now = new Date(System.currentTimeMillis());
            // An hour is 3,600,000 ms, so 90 minutes since install (5,400,000 ms) yields 1.5.
            double diff = (double)(now.getTime() - instDate.getTime()) / 3600000.0D;
            // Clamped to 0 for the same reason as the day count: a stored time ahead of the clock.
            return diff < 0.0D?0.0D:diff;
        }
    }

    public static void setPromptRate(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Prompt_Rate", value).commit();
    }

    /**
     * Defaults to true, so the rate prompt counts as enabled until it is switched off.
     */
    public static boolean isPromptRate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Prompt_Rate", true);
    }

    public static void setPromptRateChanceCount(Context context, int value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt("Prompt_Rate_Chance_Count", value).commit();
    }

    /**
     * Returns 0 until a count is stored; the setter replaces the count rather than adding to it.
     */
    public static int getPromptRateChanceCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getInt("Prompt_Rate_Chance_Count", 0);
    }

    public static void setPromptRecording(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Prompt_Recording", value).commit();
    }

    /**
     * Defaults to true when never written.
     */
    public static boolean isPromptRecording(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Prompt_Recording", true);
    }

    public static void setPromptTip(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Prompt_Tip", value).commit();
    }

    /**
     * Defaults to true when never written.
     */
    public static boolean isPromptTip(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Prompt_Tip", true);
    }

    public static void setSwitchState(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Switch_State", value).commit();
    }

    /**
     * The switch counts as on until a value is stored.
     */
    public static boolean isSwitchState(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Switch_State", true);
    }

    /**
     * The key is in upper case, unlike its neighbours, and must be matched exactly by the getter.
     * An unwritten key reads as false.
     */
    public static void setTagCallLogPermissionExemption(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("TAG_CALLLOG_PERMISSION_EXEMPTION", value).commit();
    }

    public static boolean isTagCallLogPermissionExemption(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("TAG_CALLLOG_PERMISSION_EXEMPTION", false);
    }

    /**
     * Default false until a value is stored.
     */
    public static void setTagDbInitiatedWithContacts(Context context, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Tag_Db_Initiated_With_Contacts", value).commit();
    }

    public static boolean isTagDbInitiatedWithContacts(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Tag_Db_Initiated_With_Contacts", false);
    }

    /**
     * Reads no preference at all and always returns false, whatever Context is passed.
     */
    public static boolean isDisabledFlag(Context context) {
        return false;
    }

    public static void setVideoBp(Context context, boolean flag) {
            SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("video_bp", flag).commit();
        }

    public static boolean isVideoBp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        // Defaults to true when never written.
        return preferences.getBoolean("video_bp", true);
    }

    public static void setClearVoicePrompt(Context context, boolean flag) {
            SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putBoolean("Clear_Voice_Prompt", flag).commit();
        }

    public static boolean isClearVoicePrompt(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Clear_Voice_Prompt", false);
    }

    /**
     * Defaults to false; while false the rate prompt may be offered on the detail screen.
     */
    public static boolean isRateDialogDisabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Rate_Dialog_Disabled", false);
    }

    /**
     * Storing false is what ends the pending state that the getter reports by default.
     */
    public static void setVoiceClearQuestionPending(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Voice_Clear_Question_Pending", flag).commit();
    }

    /**
     * Defaults to true: the "is the voice clear?" question waits until it is answered.
     */
    public static boolean isVoiceClearQuestionPending(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("Voice_Clear_Question_Pending", true);
    }

    public static void setVoiceClearChecked(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Voice_Clear_Checked", flag).commit();
    }

    public static void setShowVoiceClearGuide(Context context, boolean flag) {
        SharedPreferences preferences = context.getSharedPreferences("basic_preference", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("Show_Voice_Clear_Guide", flag).commit();
    }
}
