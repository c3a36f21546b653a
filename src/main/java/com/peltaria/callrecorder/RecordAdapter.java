/*
 * Binds a list of call recordings to rows showing name, duration, time, direction, a new-item
 * marker, a note and a selection check box. selectedPositions is a list owned by the caller;
 * selectAll and check-box clicks change it in place, and clicks also notify the SelectionListener.
 * Rows are recycled through a ViewHolder stored as the row tag. Each check box carries its current
 * position as its own tag, so one click listener per inflated row keeps working after reuse. After
 * release, getCount returns 0.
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

import com.peltaria.callrecorder.items.RecordListItem;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RecordAdapter extends BaseAdapter {
	
	private List<RecordListItem> records = null;
	
	/**
	 * Holds row positions, not ids, so it must be replaced through setData whenever records change
	 * order or size.
	 */
	private List<Integer> selectedPositions = null;
	
	private Context context = null;
	
	private LayoutInflater inflater = null;
	
	private SelectionListener listener = null;
	
	public static class ViewHolder {
		
		public ImageView checkBox;
		public ImageView directionIcon;
		public ImageView newIndicator;
		
		public TextView  nameText;
		public TextView  durationText;
		public TextView  timeText;
		public TextView  noteText;
	}
	
	public interface SelectionListener{
		
		public void onSelectionChanged();
	}
	
	public RecordAdapter(SelectionListener listener, Context context, List<RecordListItem> records, List<Integer> selectedPositions) {
				
		this.listener = listener;
		this.context  = context;
		this.inflater = LayoutInflater.from(context);
		
		this.records = records;
		
		this.selectedPositions = selectedPositions;
	}
	
	public void release(){
		
		this.selectedPositions = null;
		this.records = null;
		this.inflater = null;
		this.context = null;
		this.listener = null;
	}
	
	/**
	 * Both lists are swapped together, and the list is redrawn, so selections keep matching
	 * positions.
	 */
	public void setData(List<RecordListItem> records, List<Integer> selectedPositions){
		
		this.selectedPositions = selectedPositions;
		this.records = records;	

        super.notifyDataSetChanged();
	}
	
	/**
	 * Passing false clears the selection. A null or empty list returns without redrawing.
	 */
	public void selectAll(boolean selectAll) {
		
		if(records == null || selectedPositions == null)
			return;
			
		if(records.size() == 0)
			return;
		
		selectedPositions.clear();
		
		if(selectAll){
			
			for (int i = 0; i < records.size(); i++) {
				
				this.selectedPositions.add(i);
			}
			
		} 
			
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		
		if(records == null)
			return 0;
		
		return records.size(); 
	}

	@Override
	public Object getItem(int position) {

		return records.get(position); 
	}

	@Override
	public long getItemId(int position) {
		
		return position; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;

		// The click listener is created once per inflated row and reads the tag at click time, so
		// it follows whichever position the row currently shows.
		if (convertView == null && inflater != null && records != null) {
			
			convertView = inflater.inflate(R.layout.record_item_normal, null);

			holder = new ViewHolder();
			
			holder.checkBox = (ImageView) convertView.findViewById(R.id.record_check_box);
			
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Integer tag = (Integer) v.getTag();
					
					// Guards against a tag left over from a longer list.
					if(tag < 0 || tag >= records.size())
						return;
					
					int pos = ContactUtils.indexOf(selectedPositions, tag);
					
					// Removal goes by index, since pos is a primitive int. Adding tag, an Integer,
					// appends the position value itself.
					if(pos >= 0){
						
						selectedPositions.remove(pos);
						
						((ImageView)v).setImageResource(R.drawable.ic_checkbox_unchecked);
						
					} else{						
						
						selectedPositions.add(tag);
						
						((ImageView)v).setImageResource(R.drawable.ic_checkbox_checked);
					}
					
					listener.onSelectionChanged();
				}
			});
			
			holder.nameText = (TextView) convertView.findViewById(R.id.record_contact_name);
			holder.directionIcon = (ImageView) convertView.findViewById(R.id.record_call_direction);
			holder.newIndicator = (ImageView) convertView.findViewById(R.id.record_new_index);
			holder.durationText = (TextView) convertView.findViewById(R.id.record_duration);
			holder.timeText = (TextView) convertView.findViewById(R.id.record_time);
			holder.noteText = (TextView) convertView.findViewById(R.id.record_note);
			
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Updated on every bind so a recycled row's check box points at its new position.
		holder.checkBox.setTag(position);

		RecordListItem record = records.get(position);

		// unknown numbers show the call direction instead of a name
		if(record.getName()!=null && record.getName().equals(record.getNumber()) && record.getName().equals(context.getString(R.string.unknown_number))){
			// Direction 1 is incoming; any other value is treated as outgoing, matching the icon
			// below.
			int name_id = 0;
			if (record.getDirection() == 1)
				name_id  = R.string.common_lang_incoming_call;
			else
				name_id  = R.string.common_lang_outgoing_call;
			holder.nameText.setText(name_id);
		}else
			holder.nameText.setText(record.getName());
		
		holder.durationText.setText(ContactUtils.formatDuration(record.getDuration()));

		// Locale.US keeps the digits and layout fixed whatever the device locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		
		holder.timeText.setText(dateFormat.format(record.getDate()));
		holder.newIndicator.setVisibility(record.isNew() ? View.VISIBLE : View.GONE);
		
		int resId;
		
		if (record.getDirection() == 1) {
			resId = R.drawable.ic_call_incoming;
		} else {
			resId = R.drawable.ic_call_outgoing;
		}
		
		holder.directionIcon.setImageResource(resId);

		// Both states are set explicitly so a recycled row never keeps the previous row's check
		// mark.
		if(selectedPositions.contains(position)){
			
			holder.checkBox.setImageResource(R.drawable.ic_checkbox_checked);
			
		} else {
		
			holder.checkBox.setImageResource(R.drawable.ic_checkbox_unchecked);
		}

		String note = record.getNote();
		// An empty or null note hides the view, so recycled rows don't show a stale note.
		if(!TextUtils.isEmpty(note)) {
			holder.noteText.setVisibility(View.VISIBLE);
			holder.noteText.setText(note);
			holder.noteText.setTextColor(this.context.getResources().getColor(R.color.peltaria_color_button));
		} else{
			holder.noteText.setVisibility(View.GONE);
		}
		
		return convertView; 
	}
}
