/*
 * Adapter that lists blocked-call log entries, one row each with a name, a number, a time and a
 * checkbox image. When an entry's name is empty, its number fills the name line. The caller
 * supplies the entries and a list of selected row positions, and the adapter changes that
 * selection list in place. A checkbox tap toggles one position, swaps only that image and calls
 * SelectionListener.onSelectionChanged, while selectAll clears or fills the list and redraws every
 * row. release nulls every field, so the adapter cannot be bound again after it.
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

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.contacts.util.ContactUtils;
import com.peltaria.callrecorder.items.BlockingLogItem;

public class BlockingLogAdapter extends BaseAdapter {
    private Context context;
    private SelectionListener listener = null;

    private LayoutInflater inflater = null;
    private List<BlockingLogItem> logEntries = null;
    /**
     * Stores indices into logEntries; the caller keeps the same list object and sees each toggle
     * right away.
     */
    private List<Integer> selectedPositions = null;

    public BlockingLogAdapter(SelectionListener listener, Context context,
                              List<BlockingLogItem> logEntries,
                              List<Integer> selectedPositions) {
        this.listener = listener;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.logEntries = logEntries;
        this.selectedPositions = selectedPositions;
    }

    public void release() {
        selectedPositions = null;
        logEntries = null;
        inflater = null;
        context = null;
        listener = null;
    }

    /**
     * The selection is replaced along with the entries because its positions refer to one specific
     * entry list.
     */
    public void setData(List<BlockingLogItem> logEntries,
                        List<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
        this.logEntries = logEntries;
        super.notifyDataSetChanged();
    }

    /**
     * Leaves the selection untouched when either list is null or empty; otherwise it empties it
     * and, for true, adds 0 up to size-1, so five entries give [0, 1, 2, 3, 4].
     */
    public void selectAll(boolean selected) {
        if (logEntries == null || selectedPositions == null) {
            return;
        }

        if (logEntries.size() == 0) {
            return;
        }

        selectedPositions.clear();

        if (selected) {
            for (int i = 0; i < logEntries.size(); i++) {
                selectedPositions.add(i);
            }
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return logEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return logEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not kept across changes to the entry list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The holder and click listener are created once per inflated row; a recycled row brings
        // both along in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.blockinglog_list_item, parent, false);
            holder = new ViewHolder();
            holder.checkBox = (ImageView) convertView.
                    findViewById(R.id.blockinglog_check_box);

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position stored on the checkbox at the last bind, so a recycled
                    // view acts on the row it now shows.
                    Integer pos = (Integer) v.getTag();

                    // Drops taps whose stored position is outside the current entry list.
                    if (pos < 0 || pos >= logEntries.size()) {
                        return;
                    }
                    // A result of zero or more means pos is already selected; that entry is
                    // removed by its index, otherwise pos is appended.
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
                    findViewById(R.id.blockinglog_contact_name);
            holder.numberView = (TextView) convertView.
                    findViewById(R.id.blockinglog_contact_number);
            holder.dateView = (TextView) convertView.
                    findViewById(R.id.blockinglog_date);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Refreshed on every bind, since the same checkbox can move between rows as views are
        // recycled.
        holder.checkBox.setTag(position);

        BlockingLogItem item = logEntries.get(position);
        holder.numberView.setText(item.getNumber());

        if (!TextUtils.isEmpty(item.getName())) {
            holder.nameView.setText(item.getName());
        } else {
            holder.nameView.setText(item.getNumber());
        }
        // The fixed pattern with Locale.US gives zero-padded year-month-day and 24-hour time with
        // Western digits whatever the device language is; a new formatter is built for each bind.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        String dateTimeText = dateFormat.format(item.getBlockTime());
        holder.dateView.setText(dateTimeText);

        // The checkbox image is set both ways on each bind so a recycled row never shows another
        // row's state.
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
        public TextView dateView = null;
    }

    public interface SelectionListener {
        void onSelectionChanged();
    }
}
