/*
 * Adapter that shows blacklist entries in a list, one row each with a name, a number and a
 * checkbox image. When an entry's name is empty, its number fills the name line. Selection is kept
 * as a list of row positions that the caller passes in and that the adapter changes in place, so
 * the caller can read it directly. Tapping a checkbox toggles one position and tells the
 * SelectionListener, while selectAll rebuilds the whole list and redraws. release clears every
 * reference, so it belongs at the end of the adapter's use, because getCount and getView read
 * those fields.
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

import java.util.List;

import app.contacts.util.ContactUtils;
import com.peltaria.callrecorder.items.BlackListItem;

public class BlacklistAdapter extends BaseAdapter {
    private Context context;
    private SelectionListener listener = null;

    private LayoutInflater inflater = null;
    private List<BlackListItem> blacklist = null;
    /**
     * Holds row indices, not items, and is shared with the caller, so it must always describe
     * positions in the current blacklist.
     */
    private List<Integer> selectedPositions = null;

    public BlacklistAdapter(SelectionListener listener, Context context,
                            List<BlackListItem> blacklist,
                            List<Integer> selectedPositions) {
        this.listener = listener;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.blacklist = blacklist;
        this.selectedPositions = selectedPositions;
    }

    public void release() {
        selectedPositions = null;
        blacklist = null;
        inflater = null;
        context = null;
        listener = null;
    }

    /**
     * Both lists are replaced together because the stored positions only make sense against the
     * item list they were built for.
     */
    public void setData(List<BlackListItem> blacklist,
                        List<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
        this.blacklist = blacklist;
        super.notifyDataSetChanged();
    }

    /**
     * Does nothing when either list is null or there are no entries; otherwise it clears the
     * selection and, when selected is true, adds every index, e.g. three entries give [0, 1, 2].
     */
    public void selectAll(boolean selected) {
        if (blacklist == null || selectedPositions == null) {
            return;
        }

        if (blacklist.size() == 0) {
            return;
        }

        selectedPositions.clear();

        if (selected) {
            for (int i = 0; i < blacklist.size(); i++) {
                selectedPositions.add(i);
            }
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return blacklist.size();
    }

    @Override
    public Object getItem(int position) {
        return blacklist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes whenever entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // Only a newly inflated row gets a holder and a click listener; recycled rows reuse both,
        // which is why the listener reads the position from the view's tag instead of capturing
        // it.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.black_list_item, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (ImageView) convertView.
                    findViewById(R.id.black_contact_check_box);

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is rewritten on every bind, so it names the row the view shows now,
                    // not the row it was first made for.
                    Integer pos = (Integer) v.getTag();

                    // Ignores taps on positions that no longer exist in the current list.
                    if (pos < 0 || pos >= blacklist.size()) {
                        return;
                    }
                    int index = ContactUtils.indexOf(selectedPositions, pos);

                    // A non-negative index is treated as already selected; remove(int) then drops
                    // the entry at that index, not the value pos.
                    if (index >= 0) {
                        // Only this checkbox's image is swapped, with no full redraw, and the
                        // listener is told afterwards.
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
                    findViewById(R.id.black_contact_name);
            holder.numberView = (TextView) convertView.
                    findViewById(R.id.black_contact_number);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Must run on every bind because a recycled view may have shown a different position
        // before.
        holder.checkBox.setTag(position);

        BlackListItem item = blacklist.get(position);
        holder.numberView.setText(item.getNumber());

        if (!TextUtils.isEmpty(item.getName())) {
            holder.nameView.setText(item.getName());
        } else {
            holder.nameView.setText(item.getNumber());
        }

        // The image is reset on every bind because a recycled checkbox keeps whatever image its
        // previous row had.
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
