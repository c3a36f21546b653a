/*
 * Wraps a cursor over call-record rows and rebuilds a RecordListItem from the current row, reading
 * each column by name. It turns the f_new_item integer into a boolean and parses the f_start_time
 * text with ContactUtils.parseDateTime. The row id is set after construction because the
 * constructor takes no id.
 */
package com.peltaria.callrecorder.items;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.peltaria.callrecorder.DebugLog;

import app.contacts.util.ContactUtils;

import java.util.Date;

public class RecordListCursor extends CursorWrapper {

	public RecordListCursor(Cursor cursor) {
		super(cursor);
	}
	
	public RecordListItem readRecordItem() {
		try {
			long id = getInt(getColumnIndex("id"));
			String number = getString(getColumnIndex("f_contact_number"));
			String name = getString(getColumnIndex("f_contact_name"));
			int direction = getInt(getColumnIndex("f_call_direction"));
			Date date = ContactUtils.parseDateTime(getString(getColumnIndex("f_start_time")));
			int duration = getInt(getColumnIndex("f_duration"));
			String filename = getString(getColumnIndex("f_file_name"));
			int isNew = getInt(getColumnIndex("f_new_item"));
			String note = getString(getColumnIndex("f_note"));
			int mark = getInt(getColumnIndex("f_mark"));
			String fixedNumber = getString(getColumnIndex("f_contact_fixed_len_number"));
			int itemStatus = getInt(getColumnIndex("f_item_status"));
			
			// Any nonzero f_new_item counts as new, so a stored 2 becomes true, just as 1 does.
			RecordListItem item = new RecordListItem(number, name, direction, date, duration, filename, isNew != 0, note, mark, fixedNumber, itemStatus);
			item.setId(id);
			
			return item;
				
		} catch (Exception ex) {			
			// Any exception is logged and null is returned, so callers must skip null items.
			DebugLog.logMessage("RecordListCursorWrapper CallRecodItem getRecordItem Exception: " + ex.toString());
			return null;
		}
	}
}
