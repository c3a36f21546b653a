/*
 * Exercises the settings screen and the help and notice screens reached from it. Each test starts
 * as a returning user, so the first-run tip and the Android 10 notice do not get in the way of the
 * launch. Screens are reached by clicking real views and then following the intent the activity
 * recorded, so every step also checks which screen comes next. Share and mail actions are checked
 * through the chooser intent that wraps them. Dialogs are read through TestSupport.dialogMessage
 * and answered by clicking buttons on the latest dialog.
 */
package com.peltaria.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndHelpTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.returningUser();
    }

    /**
     * Goes through the launcher activity and its settings button instead of building
     * SettingsActivity directly, so the navigation itself is tested.
     */
    private Activity openSettings() throws Exception {
        Activity main = TestSupport.launch(null).get();
        main.findViewById(R.id.btn_settings).performClick();
        return TestSupport.follow(main, SettingsActivity.class);
    }

    /**
     * Consumes the next started activity, so successive calls check successive starts; it must be
     * a chooser, and the intent wrapped in it is returned.
     */
    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void switchesSaveTheirPreferenceAndTellTheService() throws Exception {
        Activity settings = openSettings();
        // The first delivery and clear drop starts queued by the launch, so only the commands
        // caused by the switch clicks are counted.
        Host host = new Host();
        host.deliverServiceStarts();
        host.commands.clear();
        // Off and then on again; each flip stores the preference and sends the service a command.
        settings.findViewById(R.id.img_setting_switch_state).performClick();
        assertFalse(BasicPreferences.isSwitchState(app));
        settings.findViewById(R.id.img_setting_switch_state).performClick();
        assertTrue(BasicPreferences.isSwitchState(app));
        settings.findViewById(R.id.img_setting_show_note).performClick();
        assertFalse(BasicPreferences.isPromptRecording(app));
        host.deliverServiceStarts();
        // Expected in order: 3 for switching off, 2 for switching back on, 4 for the note-prompt
        // switch.
        assertEquals(List.of(3, 2, 4), host.commands);
    }

    @Test
    public void shareFeedbackAboutAndAutostartHelp() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.settings_item_share).performClick();
        assertTrue(chosen(settings).getStringExtra(Intent.EXTRA_TEXT)
                .contains(app.getString(R.string.app_name)));

        settings.findViewById(R.id.settings_item_feedback).performClick();
        // The feedback dialog must show the support address, and its positive button must send
        // mail to that same address through a chooser.
        assertTrue(TestSupport.dialogMessage().contains("contact@app.example"));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Intent mail = chosen(settings);
        assertEquals("contact@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        settings.findViewById(R.id.settings_item_about).performClick();
        assertTrue(TestSupport.dialogMessage().startsWith(app.getString(R.string.app_name)));

        // The autostart button leads to the whitelist screen, whose button opens the system
        // details page for this package as a package: URI.
        settings.findViewById(R.id.samsung_autostart_button).performClick();
        Activity whitelist = TestSupport.follow(settings, SystemWhitelistActivity.class);
        whitelist.findViewById(R.id.btn_open_app_settings).performClick();
        Intent appPage = shadowOf(whitelist).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appPage.getAction());
        assertEquals("package:" + app.getPackageName(), appPage.getDataString());
    }

    @Test
    public void android10NoticeRemembersDontShowAndLinksToTheSupportMail() throws Exception {
        // Clearing the don't-show flag that returningUser set makes the main screen start the
        // Android 10 notice.
        BasicPreferences.setNotShowAndroidQPromptNextTime(app, false);
        Activity main = TestSupport.launch(null).get();
        Activity notice = TestSupport.follow(main, AndroidQLimitationActivity.class);
        // Both link texts must be underlined up to their last character; only the first
        // UnderlineSpan is checked, and the cast needs the text to be Spanned.
        for (int link : new int[]{R.id.prompt_still_not_understand, R.id.will_not_record}) {
            Spanned text = (Spanned) ((TextView) notice.findViewById(link)).getText();
            UnderlineSpan[] underlines = text.getSpans(0, text.length(), UnderlineSpan.class);
            assertEquals(text.length(), text.getSpanEnd(underlines[0]));
        }

        notice.findViewById(R.id.prompt_still_not_understand).performClick();
        Activity contact = TestSupport.follow(notice, AndroidQStillContactActivity.class);
        contact.findViewById(R.id.contact_ok).performClick();
        assertEquals(Intent.ACTION_SEND, chosen(contact).getAction());

        ((CheckBox) notice.findViewById(R.id.checkbox_not_show_next_time)).setChecked(true);
        // The box is ticked before confirm, so confirming both stores the flag and finishes the
        // notice.
        notice.findViewById(R.id.confirm_button).performClick();
        assertTrue(notice.isFinishing());
        assertTrue(BasicPreferences.isNotShowAndroidQPromptNextTime(app));
    }

    @Test
    public void android9AndCallLogNoticesCloseAndAreRemembered() {
        // The service opens the Android 9 notice; the lists open the call-log notice.
        Activity android9 = Robolectric.buildActivity(AndroidPLimitationActivity.class,
                new Intent(app, AndroidPLimitationActivity.class)).setup().get();
        // The dashboard button closes the Android 9 notice and also records that its warning has
        // been shown.
        android9.findViewById(R.id.dashboard_button).performClick();
        assertTrue(android9.isFinishing());
        assertTrue(BasicPreferences.isAndroidPRemoveCallLogWarningDisplayed(app));

        // Built from the activity's own createIntent rather than a plain intent, unlike the
        // Android 9 notice above.
        Activity callLog = Robolectric.buildActivity(CallLogLimitationActivity.class,
                CallLogLimitationActivity.createIntent(app)).setup().get();
        callLog.findViewById(R.id.confirm_button).performClick();
        assertTrue(callLog.isFinishing());
    }

    @Test
    public void voiceClearTipsMailFeedbackAndLinkToTheHelpScreens() {
        // The detail screen's voice-clear question opens it with a plain intent.
        Activity tips = Robolectric.buildActivity(MakeVoiceClearActivity.class,
                new Intent(app, MakeVoiceClearActivity.class)).setup().get();
        // The so-bad button opens a dialog starting with the record-not-clear message; its
        // negative button leads to a send intent through a chooser.
        tips.findViewById(R.id.better_voice_so_bad_button).performClick();
        assertTrue(TestSupport.dialogMessage().startsWith(app.getString(R.string.error_record_not_clear)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals(Intent.ACTION_SEND, chosen(tips).getAction());

        // Best practice closes from its own button; the autostart button must lead on to the
        // whitelist screen, or follow throws.
        tips.findViewById(R.id.best_practise_btn).performClick();
        Activity bestPractice = TestSupport.follow(tips, BestPractiseActivity.class);
        bestPractice.findViewById(R.id.btn_best_practise_close).performClick();
        assertTrue(bestPractice.isFinishing());
        tips.findViewById(R.id.samsung_autostart_button).performClick();
        TestSupport.follow(tips, SystemWhitelistActivity.class);
    }
}
