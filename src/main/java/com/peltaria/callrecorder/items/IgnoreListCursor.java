/*
 * Wraps a database cursor so that the current ignore-list row can be read, column by column and by
 * name, into an IgnoreListItem. The caller positions the cursor first.
 */
package com.peltaria.callrecorder.items;

import android.database.Cursor;
import android.database.CursorWrapper;

public class IgnoreListCursor extends CursorWrapper {

	public IgnoreListCursor(Cursor cursor) {
		super(cursor);
	}
	
	public IgnoreListItem readIgnoreListItem() {
		try {
			String uuid = getString(getColumnIndex("uuid"));
			String number = getString(getColumnIndex("f_contact_number"));
			String name = getString(getColumnIndex("f_contact_name"));
			String note = getString(getColumnIndex("f_note"));
			String fixnumber = getString(getColumnIndex("f_contact_fixed_len_number"));
			int itemStatus = getInt(getColumnIndex("f_item_status"));
			
			IgnoreListItem item = new IgnoreListItem(uuid, number, name, note,fixnumber,itemStatus);
			return item;
			
		} catch (Exception ex) {
			// Any exception while reading the row gives null, so callers must check the result.
			return null;
		}
	}
 
}
