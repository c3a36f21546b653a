/*
 * Wraps a database cursor over the black list table and maps the current row into a BlackListItem
 * by column name.
 */
package com.peltaria.callrecorder.items;

import android.database.Cursor;
import android.database.CursorWrapper;

public class BlackListCursor extends CursorWrapper {

    public BlackListCursor(Cursor cursor) {
        super(cursor);
    }


    /**
     * Reads the row the cursor is positioned on. Any exception while reading, such as one from a
     * missing column, yields null instead of an item.
     */
    public BlackListItem getBlackListItem() {
        try {
            return new BlackListItem(getString(getColumnIndex("uuid")),
                    getString(getColumnIndex("f_contact_number")),
                    getString(getColumnIndex("f_contact_name")),
                    getString(getColumnIndex("f_note")),
                    getString(getColumnIndex("f_contact_fixed_len_number")),
                    getInt(getColumnIndex("f_item_status")));
        } catch (Exception ex) {
            return null;
        }
    }
}
