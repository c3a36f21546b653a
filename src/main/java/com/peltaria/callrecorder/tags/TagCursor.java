/*
 * Wraps a cursor over t_tag_list rows and builds a TagItem from the current row, column by column
 * and by name. TagManager uses it to list tag names.
 */
package com.peltaria.callrecorder.tags;

import android.database.Cursor;
import android.database.CursorWrapper;

public class TagCursor extends CursorWrapper {

	public TagCursor(Cursor cursor) {
		super(cursor);
	}
	
	public TagItem readTagItem() {
		try {
			String uuid = getString(getColumnIndex("uuid"));
			String number = getString(getColumnIndex("f_contact_number"));
			String name = getString(getColumnIndex("f_contact_name"));
			// f_tag_time is read as a long, matching the millisecond value touchTag writes and the
			// -1 that addTag stores.
			long time = getLong(getColumnIndex("f_tag_time"));
			String note = getString(getColumnIndex("f_note"));
			String fixnumber = getString(getColumnIndex("f_contact_fixed_len_number"));
			int itemStatus = getInt(getColumnIndex("f_item_status"));

			TagItem item = new TagItem(uuid, number, name, time, note,fixnumber,itemStatus);

			return item;

		} catch (Exception ex) {
			// Any exception while reading gives null instead of an item.
			return null;
		}
	}

}
