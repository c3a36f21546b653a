/*
 * Shows each MsgLog as a list row with its name, text and time, reusing a recycled row view when
 * one is passed in. Each call sets the texts and the click listener again, so a recycled row never
 * keeps an earlier entry's values, and a tap always reports the room path of the entry it now
 * shows.
 */
package com.peltaria.callrecorder.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltaria.callrecorder.R;

import java.util.List;

/**
 * Rows of chat-log entries; a tap on a row hands its room's path to the context, which implements
 * OnItemClickListener.
 */
public class ChatUserAdapter extends ArrayAdapter<MsgLog> {

    /**
     * The Context given to the constructor must implement this interface, because a row tap casts
     * that context to it. A context that does not implement it makes the tap throw
     * ClassCastException.
     */
    public interface OnItemClickListener {
        void onItemClicked(String msgPath);
    }

    private final int resource;

    public ChatUserAdapter(Context context, int resource, List<MsgLog> logs) {
        super(context, resource, logs);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        final MsgLog log = getItem(position);
        ((TextView) row.findViewById(R.id.chat_user_name)).setText(log.getName());
        ((TextView) row.findViewById(R.id.chat_user_text)).setText(log.getText());
        ((TextView) row.findViewById(R.id.chat_user_time)).setText(log.getTime());
        // The lambda captures this call's log. It is rebound every time the row is bound, which is
        // how a reused row reports its new entry.
        row.setOnClickListener(v ->
                ((OnItemClickListener) getContext()).onItemClicked(log.getMsgPath()));
        return row;
    }
}
