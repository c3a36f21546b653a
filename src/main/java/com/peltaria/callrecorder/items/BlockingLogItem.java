/*
 * Holds one call blocking log entry and writes it into ContentValues for insertion. The row id is
 * not written; it is set only later, after a cursor read.
 */
package com.peltaria.callrecorder.items;

import android.content.ContentValues;
import android.text.TextUtils;

import app.contacts.util.ContactUtils;

import java.util.Date;

public class BlockingLogItem {
	private String f_contact_number;
	private String f_contact_name;
	private Date f_block_time;
	private String f_note;
	private long id;
	private String uuid;

	/**
	 * Number, name and note become empty strings when null or empty; uuid and block time are kept
	 * as given.
	 */
	public BlockingLogItem(String uuid, String f_contact_number, String f_contact_name, Date f_block_time, String f_note) {
        this.uuid = uuid;
		this.f_contact_number = TextUtils.isEmpty(f_contact_number) ? "" : f_contact_number;
		this.f_contact_name = TextUtils.isEmpty(f_contact_name) ? "" : f_contact_name;
		this.f_block_time = f_block_time;
		this.f_note = TextUtils.isEmpty(f_note) ? "" : f_note;
	}

	/**
	 * Clears the values first and stores an empty name as the number. The block time is formatted
	 * with ContactUtils.formatDateTime to fit the text column.
	 */
	public void fillValues(ContentValues values) {
		values.clear();

        // uuid
        values.put("uuid", uuid);

		// f_contact_number
		values.put("f_contact_number", f_contact_number);
		
		// f_contact_name
		values.put("f_contact_name", TextUtils.isEmpty(f_contact_name) ? f_contact_number : f_contact_name);

		// f_block_time
        values.put("f_block_time", ContactUtils.formatDateTime(f_block_time));

		// f_note
		values.put("f_note", f_note);
	}	
	
	public Date getBlockTime() {
		return f_block_time;
	}
	
	public String getName() {
		return f_contact_name;
	}
	
	public String getNumber() {
		return f_contact_number;
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
}
