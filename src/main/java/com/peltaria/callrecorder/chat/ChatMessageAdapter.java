/*
 * Turns each chat message into one reusable row that holds two sets of views, one for ordinary
 * messages and one for admin messages. getView picks a set from the message's admin flag, shows it
 * and hides the other set. Within the chosen set it shows either a photo loaded by Glide or the
 * text. Rows are recycled, so every path sets the visibility of all six views, and a row never
 * keeps the layout of an earlier message.
 */
package com.peltaria.callrecorder.chat;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.peltaria.callrecorder.R;

import java.util.List;

/**
 * Needs a Context that is an Activity, because getView casts it to get the layout inflater.
 */
public class ChatMessageAdapter extends ArrayAdapter<PeltariaMessage> {

    public ChatMessageAdapter(Context context, int resource, List<PeltariaMessage> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PeltariaMessage chatMessage = getItem(position);
        boolean isAdmin = chatMessage.getAdminMessage();

        View message = convertView;
        // A null convertView means no recycled row is available, so a new one is inflated without
        // attaching it to parent; a reused row is fully reset below.
        if (message == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            message = inflater.inflate(R.layout.item_chat_message, parent, false);
        }

        ImageView photoImageView = (ImageView) message.findViewById(R.id.photoImageView);
        ImageView photoImageView_admin = (ImageView) message.findViewById(R.id.photoImageView_admin);
        TextView messageTextView = (TextView) message.findViewById(R.id.messageTextView);
        TextView messageTextView_admin = (TextView) message.findViewById(R.id.messageTextView_admin);
        TextView nameTextView = (TextView) message.findViewById(R.id.nameTextView);
        TextView nameTextView_admin = (TextView) message.findViewById(R.id.nameTextView_admin);

        // A non-null photo URL takes precedence: such a message shows only the image, even if it
        // also has text.
        boolean isPhoto = chatMessage.getPhotoUrl() != null;

        if (!isAdmin) {
            photoImageView.setVisibility(ImageView.VISIBLE);
            messageTextView.setVisibility(TextView.VISIBLE);
            nameTextView.setVisibility(TextView.VISIBLE);

            if (isPhoto) {
                messageTextView.setVisibility(TextView.GONE);
                photoImageView.setVisibility(ImageView.VISIBLE);
                // Glide loads the image asynchronously into the view.
                Glide.with(photoImageView.getContext())
                        .load(chatMessage.getPhotoUrl())
                        .into(photoImageView);
            } else {
                messageTextView.setVisibility(TextView.VISIBLE);
                photoImageView.setVisibility(ImageView.GONE);

                messageTextView.setText(chatMessage.getText());
            }
            
            nameTextView.setText(chatMessage.getName());

            // Hide the admin set so a recycled admin row does not show through.
            photoImageView_admin.setVisibility(ImageView.GONE);
            messageTextView_admin.setVisibility(TextView.GONE);
            nameTextView_admin.setVisibility(TextView.GONE);
        } else {
            photoImageView_admin.setVisibility(ImageView.VISIBLE);
            photoImageView_admin.setVisibility(ImageView.VISIBLE);
            nameTextView_admin.setVisibility(TextView.VISIBLE);

            if (isPhoto) {
                messageTextView_admin.setVisibility(TextView.GONE);
                photoImageView_admin.setVisibility(ImageView.VISIBLE);
                // Same loading as the ordinary branch, but into the admin image view.
                Glide.with(photoImageView_admin.getContext())
                        .load(chatMessage.getPhotoUrl())
                        .into(photoImageView_admin);
            } else {
                messageTextView_admin.setVisibility(TextView.VISIBLE);
                photoImageView_admin.setVisibility(ImageView.GONE);

                messageTextView_admin.setText(chatMessage.getText());
            }
            
            nameTextView_admin.setText(chatMessage.getName());

            // Hide the ordinary set, mirroring the non-admin branch.
            photoImageView.setVisibility(ImageView.GONE);
            messageTextView.setVisibility(TextView.GONE);
            nameTextView.setVisibility(TextView.GONE);
        }

        return message;
    }
}
