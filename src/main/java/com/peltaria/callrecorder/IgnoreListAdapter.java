/*
 * Feeds a list view with ignore-list entries, one row per IgnoreListItem showing a name, a number
 * and a tappable check image. The selection is a list of row positions that the adapter holds by
 * reference and edits in place, so the owner of that list sees each change; updateData swaps both
 * lists and redraws. A tap toggles that row's position in the selection, swaps the check image and
 * calls the SelectionListener, while selectAll rewrites the selection wholesale without calling
 * it.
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

import app.contacts.util.ContactUtils;
import com.peltaria.callrecorder.items.IgnoreListItem;

import java.util.List;

public class IgnoreListAdapter extends BaseAdapter {

    private SelectionListener listener = null;
    private Context context = null;
    private LayoutInflater inflater = null;
    private List<IgnoreListItem> contacts = null;
    private List<Integer> selectedPositions = null;

    public static interface SelectionListener {
        public void onSelectionChanged();
    }


    /**
     * Drops every reference; getCount and getView read contacts and the inflater, so they must not
     * run after this.
     */
    public void release() {
        selectedPositions = null;
        contacts = null;
        inflater = null;
        context = null;
        listener = null;
    }

    /**
     * Both lists are kept as given, not copied, and the positions in the selection must index into
     * the new contacts list.
     */
    public void updateData(List<IgnoreListItem> contacts, List<Integer> selectedPositions)
    {
        this.selectedPositions = selectedPositions;
        this.contacts = contacts;
        super.notifyDataSetChanged();
    }


    /**
     * Clears the selection and, when bState is true, fills it with 0 to size-1; for 3 contacts the
     * result is [0, 1, 2]. It returns without touching the selection if either list is null or
     * contacts is empty.
     */
    public void selectAll(boolean bState)
    {
        if (contacts == null) {
            return;
        }

        if (selectedPositions == null) {
            return;
        }


        if (contacts.size() == 0) {
            return;
        }

        selectedPositions.clear();
        if (bState)
        {
            for (int i = 0; i < contacts.size(); ++i) {
                selectedPositions.add(i);
            }
        }

        super.notifyDataSetChanged();
    }

    public IgnoreListAdapter(SelectionListener listener, Context context, List<IgnoreListItem> contacts, List<Integer> selectedPositions)
    {
        this.listener = listener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.contacts = contacts;
        this.selectedPositions = selectedPositions;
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
    public long getItemId(int id) {
        // The row position doubles as its id.
        return id;
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.ignore_list_item, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (ImageView)view.findViewById(R.id.ignore_contact_check_box);
            // The listener is attached only when a row view is first inflated. Because views are
            // recycled, it reads its position from the tag refreshed on every bind rather than
            // capturing position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = (Integer) view.getTag();
                    // Guards against a stale tag after the contacts list has shrunk.
                    if (pos >= 0 && pos < contacts.size()) {
                        // The lookup gives an index into the selection list. remove(int) on a
                        // List<Integer> removes by index, so passing pos directly would remove the
                        // wrong element.
                        int idx = ContactUtils.indexOf(selectedPositions, pos);
                        if (idx >= 0) {
                            selectedPositions.remove(idx);
                            ((ImageView)view).setImageResource(R.drawable.ic_checkbox_unchecked);
                        } else {
                            selectedPositions.add(pos);
                            ((ImageView)view).setImageResource(R.drawable.ic_checkbox_checked);
                        }
                        listener.onSelectionChanged();
                    }
                }
            });

            holder.nameView = (TextView)view.findViewById(R.id.ignore_contact_name);
            holder.numberView = (TextView)view.findViewById(R.id.ignore_contact_number);

            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }


        // Must be set on every bind, not only on inflation, so that a recycled check image acts on
        // its current row.
        holder.checkBox.setTag(position);

        IgnoreListItem item = (IgnoreListItem)contacts.get(position);
        holder.numberView.setText(item.getNumber());
        // TextUtils.isEmpty is true for null as well as "", so an entry without a name shows its
        // number in both fields.
        if (!TextUtils.isEmpty(item.getName())) {
            holder.nameView.setText(item.getName());
        } else {
            holder.nameView.setText(item.getNumber());
        }


        // contains compares Integer values, so the boxed position matches the stored entries.
        if (selectedPositions.contains(position)) {
            holder.checkBox.setImageResource(R.drawable.ic_checkbox_checked);
        } else {
            holder.checkBox.setImageResource(R.drawable.ic_checkbox_unchecked);
        }



        return view;
    }

    private class ViewHolder
    {
        public ImageView checkBox;
        public TextView nameView;
        public TextView numberView;
    }

}
