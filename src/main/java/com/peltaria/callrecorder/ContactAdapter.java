/*
 * Adapter that lists contacts with a checkbox image for picking several at once, plus a
 * jump-to-letter lookup. The caller's list of selected row positions is changed in place, both by
 * checkbox taps and by selectAll. Each tap reports through SelectionListener. getPositionForLetter
 * finds the first contact whose sort key starts with a letter and caches the result per letter.
 * release drops every reference and the letter cache, after which the adapter can no longer be
 * used.
 */
package com.peltaria.callrecorder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import app.contacts.util.Contact;
import app.contacts.util.ContactUtils;

public class ContactAdapter extends BaseAdapter {
    private Context context;
    private SelectionListener listener = null;

    private LayoutInflater inflater = null;
    private List<Contact> contacts = null;
    private List<Integer> selectedPositions = null;
    /**
     * Maps an upper-case letter to the first contact index whose sort key starts with it; only
     * hits are stored, and the map is emptied only by release.
     */
    private HashMap<Character, Integer> letterIndex = new HashMap<Character, Integer>();

    public ContactAdapter(SelectionListener listener, Context context,
                          List<Contact> contacts,
                          List<Integer> selectedPositions) {
        this.listener = listener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.selectedPositions = selectedPositions;
    }

    public void release() {
        selectedPositions = null;
        contacts = null;
        inflater = null;
        context = null;
        listener = null;

        if (letterIndex != null) {
            letterIndex.clear();
            letterIndex = null;
        }
    }

    /**
     * The letter is upper-cased, the cache is tried, and then the list is scanned in order; with
     * sort keys "alice", "Bob", "bea", the letter 'b' gives 1 and caches it.
     */
    public int getPositionForLetter(Character ch) {
        ch = Character.toUpperCase(ch);

        Integer letterPos = letterIndex.get(ch);

        if (letterPos != null) {
            return letterPos;
        }

        for (int i = 0; i < contacts.size(); i++) {
            Contact c = contacts.get(i);
            String name = c.getSortKey();

            // Contacts with an empty sort key are skipped, so they can never be found by letter.
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            char name_ch = name.charAt(0);
            name_ch = Character.toUpperCase(name_ch);

            if (name_ch == ch) {
                letterIndex.put(ch, i);
                return i;
            }
        }

        // A miss is not cached, so each lookup of an absent letter scans the whole list again;
        // cached positions hold only while the contacts list is unchanged.
        return -1;
    }

    /**
     * Returns early when either list is null or there are no contacts; otherwise it clears the
     * selection and, for true, adds every index, e.g. two contacts give [0, 1].
     */
    public void selectAll(boolean selected) {
        if (contacts == null || selectedPositions == null) {
            return;
        }

        if (contacts.size() == 0) {
            return;
        }

        selectedPositions.clear();

        if (selected) {
            for (int i = 0; i < contacts.size(); i++) {
                selectedPositions.add(i);
            }
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position is the id, so it is not stable when the contacts list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The holder and the click listener are made only for a freshly inflated row; a recycled
        // row brings them from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.add_contact_item, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (ImageView) convertView.
                    findViewById(R.id.add_contact_check_box);

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag holds the position from the most recent bind, so the listener acts
                    // on the contact the row now shows.
                    Integer pos = (Integer) v.getTag();

                    if (pos < 0 || pos >= contacts.size()) {
                        return;
                    }
                    // A non-negative index means pos is selected and it is removed by that index;
                    // otherwise pos is added.
                    int index = ContactUtils.indexOf(selectedPositions, pos);

                    if (index >= 0) {
                        selectedPositions.remove(index);
                        ((ImageView) v).setImageResource(R.drawable.ic_checkbox_unchecked);
                    } else {
                        selectedPositions.add(pos);
                        ((ImageView) v).setImageResource(R.drawable.ic_checkbox_checked);
                    }

                    listener.onSelectionChanged();
                }
            });

            holder.nameView = (TextView) convertView.
                    findViewById(R.id.add_contact_name);
            holder.numberView = (TextView) convertView.
                    findViewById(R.id.add_contact_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rewritten on every bind because recycled views move between positions.
        holder.checkBox.setTag(position);

        Contact contact = contacts.get(position);
        holder.numberView.setText(contact.getNumber());

        // With no display name, the number is shown on both lines.
        if (!TextUtils.isEmpty(contact.getDisplayName())) {
            holder.nameView.setText(contact.getDisplayName());
        } else {
            holder.nameView.setText(contact.getNumber());
        }

        // The image is set on every bind so a recycled row does not keep the previous contact's
        // checkbox state.
        if (selectedPositions.contains(position)) {
            holder.checkBox.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            holder.checkBox.setImageResource(R.drawable.ic_checkbox_unchecked);
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView checkBox = null;
        public TextView nameView = null;
        public TextView numberView = null;
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }
}
