/*
 * Signs the user in through FirebaseUI when needed, then lists chat log entries for an admin and
 * opens a chat room when one is tapped. The auth state listener drives the flow: it is added in
 * onResume and removed in onPause. A signed-in user leads to onSignedInInitialize, which works out
 * three date paths and attaches one child listener per path. A signed-out user gets the sign-in
 * screen, launched with request code 10. Every child added under any of the three day nodes goes
 * into the same adapter, and onPause detaches all listeners and clears that adapter, so each
 * resume fills the list again.
 */
package com.peltaria.callrecorder.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.contacts.util.ContactUtils;

import com.peltaria.callrecorder.R;
import com.firebase.ui.auth.AuthUI;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Admin screen listing chat logs from three day nodes under "peltaria_chat_log": the day before,
 * the current day and the day after, each stored as year/month/day. Only accounts that pass
 * isAdminEmail stay on this screen.
 */
public class ChatAdminActivity extends AppCompatActivity implements ChatUserAdapter.OnItemClickListener {

    /**
     * Username held in mUsername while no one is signed in.
     */
    public static final String ANONYMOUS = "anonymous";

    private String mUserId = null;

    /**
     * Email of the signed-in user, set to an empty string when missing so isAdminEmail gets a
     * non-null value.
     */
    private String mEmail = null;

    private String mUsername;

    /**
     * Year, month and day segments for the moment 24 hours before sign-in; set in
     * onSignedInInitialize and read again in detachDatabaseReadListener so the listener is removed
     * from the same node it was added to.
     */
    private String mYear_pre24 = null;
    
    private String mMonth_pre24 = null;

    private String mDay_pre24 = null;

    /**
     * Segments for the current moment, used the same way as the pre24 fields.
     */
    private String mYear = null;

    private String mMonth = null;

    private String mDay = null;

    /**
     * Segments for 24 hours after the current moment.
     */
    private String mYear_after24 = null;

    private String mMonth_after24 = null;

    private String mDay_after24 = null;

    private ListView mUserListView;

    private ChatUserAdapter mChatUserAdapter;

    private ProgressBar mProgressBar;

    private FirebaseDatabase mFirebaseDatabase;

    private DatabaseReference mChatLogDatabaseReference;

    /**
     * One listener per day node; each stays null until attachDatabaseReadListener creates it and
     * goes back to null on detach, so the null checks tell whether a node is being listened to.
     */
    private ChildEventListener mChildEventListener;

    private ChildEventListener mChildEventListener_pre24;

    private ChildEventListener mChildEventListener_after24;

    private FirebaseAuth mFirebaseAuth;

    private FirebaseAuth.AuthStateListener mAuthStateListener;

    private static final String TAG = "ChatAdminActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 화면의 자동 잠금 해제 설정
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_chat_admin);

        // Starts as anonymous until the auth listener reports a signed-in user.
        mUsername = ANONYMOUS;

        // 컴포넌트 초기화
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mUserListView = (ListView) findViewById(R.id.user_list_view);

        // The adapter wraps this list, so items added through the adapter land here and clear()
        // empties it.
        List<MsgLog> logs = new ArrayList<>();
        mChatUserAdapter = new ChatUserAdapter(this, R.layout.item_chat_user, logs);
        mUserListView.setAdapter(mChatUserAdapter);

        mProgressBar.setVisibility(ProgressBar.INVISIBLE);
        
        // Initialize Firebase components
        mFirebaseAuth = FirebaseAuth.getInstance();
        mFirebaseDatabase = FirebaseDatabase.getInstance();
        // Root of all three day nodes; each path below it is built as year, then month, then day.
        mChatLogDatabaseReference = mFirebaseDatabase.getReference().child("peltaria_chat_log");

        // Created here but registered only in onResume, so the sign-in check runs each time the
        // screen comes to the foreground.
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    onSignedInInitialize(user.getDisplayName());
                } else {
                    // User is signed out
                    onSignedOutCleanup();
                    List<AuthUI.IdpConfig> providers = Arrays.asList(
                            new AuthUI.IdpConfig.EmailBuilder().build(),
                            new AuthUI.IdpConfig.GoogleBuilder().build(),
                            new AuthUI.IdpConfig.PhoneBuilder().build());

                    // Request code 10 must match the check in onActivityResult; the terms and
                    // privacy links come from string resources.
                    startActivityForResult(
                            AuthUI.getInstance().createSignInIntentBuilder().setIsSmartLockEnabled(true).setAvailableProviders(providers).setTosAndPrivacyPolicyUrls(getString(R.string.common_url_terms_of_service), getString(R.string.common_url_privacy_policy)).build(), 
                            10);
                }
            }
        };        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.sign_out_menu:
                AuthUI.getInstance().signOut(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the sign-in request is handled, and result codes other than OK and CANCELED show
        // nothing; on cancel the screen closes, so it is never left open without a signed-in user.
        if (requestCode == 10) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, getString(R.string.common_signed_in), Toast.LENGTH_SHORT).show();
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.common_sign_in_canceled), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onPause() {
        // Removing the auth listener and detaching the database listeners here pairs with the
        // registration in onResume, so a node does not pick up a second copy of a listener over
        // pause and resume cycles.
        if (mAuthStateListener != null) {
            mFirebaseAuth.removeAuthStateListener(mAuthStateListener);
        }
        detachDatabaseReadListener();
        mChatUserAdapter.clear();
        super.onPause();
    }

    @Override
    public void onResume() {        
        super.onResume();

        // Firebase calls the listener once on registration with the current user, which starts
        // either onSignedInInitialize or the sign-in flow.
        mFirebaseAuth.addAuthStateListener(mAuthStateListener);
    }
    
    public void onSignedInInitialize(String username) {

        // Assumes a current user exists; uid and email are read from FirebaseAuth again rather
        // than from the listener's argument.
        mUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        
        mUsername = username;

        mEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();

        if (TextUtils.isEmpty(mEmail)) {
            mEmail = "";
        }

        // All three dates come from this one timestamp, so the previous, current and next day stay
        // consistent with each other.
        String timestamp_now = ContactUtils.currentTimestamp();
        mYear = ContactUtils.getYear(timestamp_now); 
        mMonth = ContactUtils.getMonth(timestamp_now); 
        mDay = ContactUtils.getDay(timestamp_now); 

        Date date_pre24 = ContactUtils.parseCompactDate(timestamp_now);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; it fits in an int, so the product does
        // not overflow before it is subtracted from the long time.
        date_pre24.setTime(date_pre24.getTime() - (24 * 60 * 60 * 1000));
        String timestamp_pre24 = ContactUtils.formatCompactTimestamp(date_pre24);

        mYear_pre24 = ContactUtils.getYear(timestamp_pre24); 
        mMonth_pre24 = ContactUtils.getMonth(timestamp_pre24); 
        mDay_pre24 = ContactUtils.getDay(timestamp_pre24); 

        // Parsed again rather than reusing date_pre24, which has already been moved back a day.
        Date date_after24 = ContactUtils.parseCompactDate(timestamp_now);
        date_after24.setTime(date_after24.getTime() + (24 * 60 * 60 * 1000));
        String timestamp_after24 = ContactUtils.formatCompactTimestamp(date_after24);

        mYear_after24 = ContactUtils.getYear(timestamp_after24); 
        mMonth_after24 = ContactUtils.getMonth(timestamp_after24); 
        mDay_after24 = ContactUtils.getDay(timestamp_after24); 
        
        // Non-admins leave the screen before any listener is attached, so the chat log is not read
        // for them here.
        if (isAdminEmail(this, mEmail)) {
            attachDatabaseReadListener();
        } else {
            finish();
        }
    }

    public void onSignedOutCleanup() {
        mUsername = ANONYMOUS;
        mChatUserAdapter.clear();
    }

    /**
     * Each listener is created only if null, but the add call always runs, so this is meant to run
     * once between detaches.
     */
    private void attachDatabaseReadListener() {
        if (mChildEventListener == null) {
            mChildEventListener = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    // Firebase delivers every existing child through onChildAdded when the
                    // listener is added, then new ones as they arrive; items from the three days
                    // are appended in callback order, not grouped by date.
                    MsgLog msglog = dataSnapshot.getValue(MsgLog.class);                    
                    mChatUserAdapter.add(msglog);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {}

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            };
        }

        // Listens on peltaria_chat_log/year/month/day for the current date.
        mChatLogDatabaseReference.child(mYear).child(mMonth).child(mDay).addChildEventListener(mChildEventListener);
 
        if (mChildEventListener_pre24 == null) {
            mChildEventListener_pre24 = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    MsgLog msglog = dataSnapshot.getValue(MsgLog.class);                    
                    mChatUserAdapter.add(msglog);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {}

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            };
        }
        // Same handling for the previous day's node.
        mChatLogDatabaseReference.child(mYear_pre24).child(mMonth_pre24).child(mDay_pre24).addChildEventListener(mChildEventListener_pre24);

        if (mChildEventListener_after24 == null) {
            mChildEventListener_after24 = new ChildEventListener() {
                @Override
                public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                    MsgLog msglog = dataSnapshot.getValue(MsgLog.class);                    
                    mChatUserAdapter.add(msglog);
                }

                @Override
                public void onChildChanged(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onChildRemoved(DataSnapshot dataSnapshot) {}

                @Override
                public void onChildMoved(DataSnapshot dataSnapshot, String s) {}

                @Override
                public void onCancelled(DatabaseError databaseError) {}
            };
        }

        // Same handling for the next day's node.
        mChatLogDatabaseReference.child(mYear_after24).child(mMonth_after24).child(mDay_after24).addChildEventListener(mChildEventListener_after24);
    }

    /**
     * Uses the stored segments, so it must run before onSignedInInitialize recomputes them. If no
     * sign-in has happened, every listener is null and no path is built from null segments.
     */
    private void detachDatabaseReadListener() {
        if (mChildEventListener != null) {
            mChatLogDatabaseReference.child(mYear).child(mMonth).child(mDay).removeEventListener(mChildEventListener);
            mChildEventListener = null;
        }

        if (mChildEventListener_pre24 != null) {
            mChatLogDatabaseReference.child(mYear_pre24).child(mMonth_pre24).child(mDay_pre24).removeEventListener(mChildEventListener_pre24);
            mChildEventListener_pre24 = null;
        }

        if (mChildEventListener_after24 != null) {
            mChatLogDatabaseReference.child(mYear_after24).child(mMonth_after24).child(mDay_after24).removeEventListener(mChildEventListener_after24);
            mChildEventListener_after24 = null;
        }
    }

    /**
     * Compares the email, ignoring case, with three addresses held in string resources; a null or
     * empty email returns false without reading them.
     */
    public static boolean isAdminEmail(Context context, String email) {

        if (!TextUtils.isEmpty(email)) {
            if (email.equalsIgnoreCase(context.getString(R.string.admin01)) || 
                email.equalsIgnoreCase(context.getString(R.string.admin02)) || 
                email.equalsIgnoreCase(context.getString(R.string.admin03))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called through ChatUserAdapter.OnItemClickListener; the clicked entry's path is passed under
     * the extra key item_fb_chat_log_msg_path, which the receiving screen must read by that exact
     * name.
     */
    @Override
    public void onItemClicked(String msgPath) {
        Intent intent = new Intent(this, ChatRoomActivity.class);    
        intent.putExtra("item_fb_chat_log_msg_path", msgPath);

        startActivity(intent);        
    }
}
