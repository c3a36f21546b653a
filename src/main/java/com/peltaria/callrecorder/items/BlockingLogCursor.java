/*
 * Wraps a cursor over the call blocking log table and builds a BlockingLogItem from the current
 * row, including its row id.
 */
package com.peltaria.callrecorder.items;

import android.database.Cursor;
import android.database.CursorWrapper;

import app.contacts.util.ContactUtils;

import java.util.Date;

public class BlockingLogCursor extends CursorWrapper {

	public BlockingLogCursor(Cursor cursor) {
		super(cursor);
	}

	public BlockingLogItem getBlockingLogItem() {
        try {
            long id = getInt(getColumnIndex("id"));

            String uuid = getString(getColumnIndex("uuid"));
            String f_contact_number = getString(getColumnIndex("f_contact_number"));
            String f_contact_name = getString(getColumnIndex("f_contact_name"));
            // Block time is stored as text and is parsed back into a Date with
            // ContactUtils.parseDateTime.
            Date f_block_time = ContactUtils.parseDateTime(getString(getColumnIndex("f_block_time")));
            String f_note = getString(getColumnIndex("f_note"));

            BlockingLogItem item = new BlockingLogItem(uuid, f_contact_number, f_contact_name, f_block_time, f_note);
            // The constructor takes no id, so the id is set afterwards. Any exception during the
            // whole read returns null.
            item.setId(id);

            return item;
        } catch (Exception ex) {
            return null;
        }
	}
}
