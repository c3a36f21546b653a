/*
 * Shows the messages under one Realtime Database path and lets the signed-in user post into it. A
 * child listener fills the adapter, first with the existing messages and then with each new one,
 * including the user's own replies once written, so sending never touches the adapter directly.
 */
package com.peltaria.callrecorder.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.peltaria.callrecorder.R;

import java.util.ArrayList;

import app.contacts.util.ContactUtils;

/**
 * One chat room (item_fb_chat_log_msg_path): its messages, and the admin's reply box. A reply is
 * stored in the room as the admin's message.
 */
public class ChatRoomActivity extends AppCompatActivity {

    private DatabaseReference room;
    private ChatMessageAdapter adapter;
    private final ChildEventListener listener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            adapter.add(snapshot.getValue(PeltariaMessage.class));
        }

        // Edits, removals and moves are ignored, so the list only grows.
        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
        }

        // A cancelled read is not reported to the user.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room);
        room = FirebaseDatabase.getInstance().getReference()
                .child(getIntent().getStringExtra("item_fb_chat_log_msg_path"));
        adapter = new ChatMessageAdapter(this, R.layout.item_chat_message, new ArrayList<>());
        ((ListView) findViewById(R.id.message_list)).setAdapter(adapter);
        final EditText input = findViewById(R.id.message_input);
        findViewById(R.id.send_button).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            FirebaseUser admin = FirebaseAuth.getInstance().getCurrentUser();
            // Blank text, or no signed-in user, sends nothing and keeps the input.
            if (TextUtils.isEmpty(text) || admin == null) {
                return;
            }
            PeltariaMessage reply = new PeltariaMessage();
            reply.setText(text);
            reply.setName(admin.getDisplayName());
            reply.setAdminMessage(true);
            // The child key comes from ContactUtils.currentTimestamp and decides where the message
            // falls in key order.
            room.child(ContactUtils.currentTimestamp()).setValue(reply);
            // The input is cleared without waiting for the write to finish.
            input.setText("");
        });
        room.addChildEventListener(listener);
    }

    @Override
    protected void onDestroy() {
        // Detaching stops updates to an adapter whose activity is gone.
        room.removeEventListener(listener);
        super.onDestroy();
    }
}
