/*
 * Tests the admin chat console against the local Firebase, which reads and writes files in a
 * temporary folder. Each test points the firebase.server.dir property at that folder and resets
 * the singletons. It then seeds chat-log entries or room messages through FirebaseDatabase and
 * drives ChatAdminActivity or ChatRoomActivity. Checks cover the screen, the started intents or
 * database.json on disk. The console is signed in through the sign-in screen, and the room
 * directly through FirebaseAuth.
 */
package com.peltaria.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.peltaria.callrecorder.chat.ChatAdminActivity;
import com.peltaria.callrecorder.chat.ChatRoomActivity;
import com.peltaria.callrecorder.chat.MsgLog;
import com.peltaria.callrecorder.chat.PeltariaMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.contacts.util.ContactUtils;

@RunWith(RobolectricTestRunner.class)
public class ChatConsoleTest {

    /**
     * A fresh folder per test, so no data carries over between tests.
     */
    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        System.setProperty("firebase.server.dir", server.getRoot().getPath());
        // Runs after the property is set, so the singletons made later use this test's folder.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Cleared so that a later test class does not see this folder.
        System.clearProperty("firebase.server.dir");
    }

    /**
     * Formats today shifted by whole days of 86,400,000 ms, so day(-1) is yesterday as yyyy/MM/dd,
     * which matches the date level of the chat-log path.
     */
    private static String day(long offsetDays) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US)
                .format(new Date(System.currentTimeMillis() + offsetDays * 86_400_000L));
    }

    private void logEntry(String day, String key, String name, String room) {
        MsgLog log = new MsgLog();
        log.setName(name);
        log.setText("Hello");
        log.setTime(ContactUtils.currentTimestamp());
        log.setMsgPath(room);
        // Stored at peltaria_chat_log/<day>/<key>, where msgPath names the room that the console
        // opens.
        FirebaseDatabase.getInstance().getReference().child("peltaria_chat_log/" + day + "/" + key)
                .setValue(log);
    }

    /** An admin opens the console from outside the app and signs in. */
    private ChatAdminActivity openConsoleAs(String email) {
        // The component is set by class name alone, the way another app would start the console.
        Intent intent = new Intent().setClassName(app.getPackageName(),
                ChatAdminActivity.class.getName());
        ChatAdminActivity console = Robolectric.buildActivity(ChatAdminActivity.class, intent)
                .setup().get();
        // Idling first lets the console start the sign-in screen, which runForResult then runs
        // with request code 10.
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.runForResult(console, com.firebase.ui.auth.SignInActivity.class, 10,
                screen -> TestSupport.signInThroughScreen(screen, "Admin", email));
        shadowOf(Looper.getMainLooper()).idle();
        return console;
    }

    /**
     * Measuring and laying out at 1080 by 2000 makes the ListView create its row views, so
     * getChildAt returns rows.
     */
    private static ListView laidOut(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    @Test
    public void onlyAdminsStayAndTheMenuSignsOut() {
        ChatAdminActivity stranger = openConsoleAs("someone@example.com");
        // A signed-in user whose email is not one of the admin strings makes the console finish.
        assertTrue(stranger.isFinishing());

        // Signed out so that the next openConsoleAs signs in anew.
        FirebaseAuth.getInstance().signOut();
        ChatAdminActivity admin = openConsoleAs(app.getString(R.string.admin02));
        assertFalse(admin.isFinishing());
        shadowOf(admin).clickMenuItem(R.id.sign_out_menu);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void listsTheChatsAroundTodayAndOpensARoom() {
        // Entries from today, yesterday and three days ago; only the first two are expected in the
        // list.
        logEntry(day(0), "a", "Ann", "rooms/ann");
        logEntry(day(-1), "b", "Bob", "rooms/bob");
        logEntry(day(-3), "c", "Old", "rooms/old");
        ChatAdminActivity console = openConsoleAs(app.getString(R.string.admin01));
        ListView list = laidOut(console, R.id.user_list_view);
        assertEquals(2, list.getCount());

        // The list order is not relied on, so the row whose item is named Ann is chosen.
        View ann = list.getChildAt(((MsgLog) list.getItemAtPosition(0)).getName().equals("Ann") ? 0 : 1);
        ann.performClick();
        Intent room = shadowOf(console).getNextStartedActivity();
        assertEquals(ChatRoomActivity.class.getName(), room.getComponent().getClassName());
        // The room path from the log entry is passed on under this extra.
        assertEquals("rooms/ann", room.getStringExtra("item_fb_chat_log_msg_path"));
    }

    @Test
    public void aReplyIsStoredInTheRoomAsTheAdminsAndShown() throws Exception {
        PeltariaMessage question = new PeltariaMessage();
        question.setName("Ann");
        question.setText("My calls have no sound");
        FirebaseDatabase.getInstance().getReference().child("rooms/ann/m1").setValue(question);
        // Signs in as the admin directly, with no sign-in screen.
        FirebaseAuth.getInstance().signIn("Admin", app.getString(R.string.admin01));

        Activity room = Robolectric.buildActivity(ChatRoomActivity.class,
                new Intent(app, ChatRoomActivity.class)
                        .putExtra("item_fb_chat_log_msg_path", "rooms/ann")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) room.findViewById(R.id.message_input)).setText("Turn on the speaker");
        room.findViewById(R.id.send_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Reads what the send stored from the server folder, not through the client.
        JSONObject stored = new JSONObject(new String(Files.readAllBytes(
                new File(server.getRoot(), "database.json").toPath())))
                .getJSONObject("rooms").getJSONObject("ann");
        // The question and one reply, with no other child under rooms/ann.
        assertEquals(2, stored.length());
        boolean adminReply = false;
        for (java.util.Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
            JSONObject message = stored.getJSONObject(keys.next());
            // True only if some message has adminMessage set and carries the typed text.
            adminReply |= message.getBoolean("adminMessage")
                    && message.getString("text").equals("Turn on the speaker");
        }
        assertTrue(adminReply);

        ListView messages = laidOut(room, R.id.message_list);
        assertEquals(2, messages.getCount());
        // Row 0 is Ann's question and row 1 is the reply, which shows in the admin text view.
        View user = messages.getChildAt(0);
        assertEquals("My calls have no sound",
                ((TextView) user.findViewById(R.id.messageTextView)).getText().toString());
        View reply = messages.getChildAt(1);
        assertEquals(View.VISIBLE, reply.findViewById(R.id.messageTextView_admin).getVisibility());
        assertEquals("Turn on the speaker",
                ((TextView) reply.findViewById(R.id.messageTextView_admin)).getText().toString());
    }
}
