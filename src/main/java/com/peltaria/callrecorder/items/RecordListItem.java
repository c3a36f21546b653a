/*
 * Holds one recorded call's metadata and moves it between a POJO, ContentValues for a database row
 * and back to a POJO. The start time is kept as a Date and becomes text only at those edges,
 * through ContactUtils.formatDateTime and parseDateTime. The constructors turn empty text fields
 * into "" and an empty filename into a fixed constant string. The setters store values as given,
 * without that normalization.
 */
package com.peltaria.callrecorder.items;

import android.content.ContentValues;
import android.text.TextUtils;

import com.peltaria.callrecorder.fbpojo.RecordListItemPOJO;

import app.contacts.util.ContactUtils;

import java.util.Date;

public class RecordListItem {

	private String number;
	private String name;
	private int direction;
	private Date date;
	private int duration;
	private String filename;
	private boolean isNew = true;
	private String note;
	private int mark;
	private String fixedNumber;
	private int itemStatus;
	/**
	 * No constructor, POJO or ContentValues sets id. It is set only through setId and stays 0
	 * until then.
	 */
	private long id;
	
	public RecordListItem(RecordListItemPOJO pojo) {
		String temp = pojo.getNumber();
		this.number = TextUtils.isEmpty(temp) ? "" : temp;
		
		temp = pojo.getName();
		this.name = TextUtils.isEmpty(temp) ? "" : temp;
		
		this.direction = pojo.getDirection();
		// The POJO carries the start time as text, which is parsed into a Date here.
		this.date = ContactUtils.parseDateTime(pojo.getDate());
		this.duration = pojo.getDuration();
		
		temp = pojo.getFilename();
		// An empty filename becomes the same fixed constant string the other constructor uses, so
		// filename is never empty after construction.
		this.filename = TextUtils.isEmpty(temp) ? "1982_10_30_09_50_00_000" : temp;
		
		this.isNew = pojo.getIsNew();
		
		temp = pojo.getNote();
		this.note = TextUtils.isEmpty(temp) ? "" : temp;
		
		this.mark = pojo.getMark();
		
		temp = pojo.getFixedNumber();
		this.fixedNumber = TextUtils.isEmpty(temp) ? "" : temp;
		
		this.itemStatus = pojo.getItemStatus();
	}

	/**
	 * RecordListCursor uses this constructor. The date is stored as given, with no check.
	 */
	public RecordListItem(String number, String name, int direction, Date date, int duration, String filename, boolean isNew, 
						String note, int mark, String fixedNumber, int itemStatus) {
		this.number = TextUtils.isEmpty(number) ? "" : number;
		this.name = TextUtils.isEmpty(name) ? "" : name;
		this.direction = direction;
		this.date = date;
		this.duration = duration;
		this.filename = TextUtils.isEmpty(filename) ? "1982_10_30_09_50_00_000" : filename;
		this.isNew = isNew;
		this.note = TextUtils.isEmpty(note) ? "" : note;
		this.mark = mark;
		this.fixedNumber = TextUtils.isEmpty(fixedNumber) ? "" : fixedNumber;
		this.itemStatus = itemStatus;
	}

	public void fillContentValues(ContentValues values) {
		// Clearing first drops columns from any earlier item. id is never put, so values built
		// here never set the id column.
		values.clear();
		
		values.put("f_contact_number", number);
		// An empty name falls back to the number, as in the other list items.
		String displayName = TextUtils.isEmpty(name) ? number : name;
		values.put("f_contact_name", displayName);
		values.put("f_call_direction", direction);
		values.put("f_start_time", ContactUtils.formatDateTime(date));
		values.put("f_duration", duration);
		values.put("f_file_name", filename);
		// The boolean is stored as 1 or 0, which the cursor's nonzero test reads back correctly.
		values.put("f_new_item", isNew ? 1 : 0);
		values.put("f_note", note);
		values.put("f_mark", mark);
		values.put("f_contact_fixed_len_number", fixedNumber);
		values.put("f_item_status", itemStatus);
	}
	
	/*
	 * getters & setters
	 */
	public Date getDate() {
		return date;
	}
	
	public int getDirection() {
		return direction;
	}
	
	public int getDuration() {
		return duration;
	}

	public String getFilename() {
		return filename;
	}

	public boolean isNew() {
		return isNew;
	}
	
	public int getItemStatus() {
		return itemStatus;
	}
	
	public String getName() {
		return name;
	}

	public String getNote() {
		return note;
	}

	public String getNumber() {
		return number;
	}
	
	public RecordListItemPOJO toPojo() {
		// The Date is formatted back to text for the POJO, and the raw name is passed, not the
		// display-name fallback.
		String tempDate = ContactUtils.formatDateTime(date);
		RecordListItemPOJO pojo = new RecordListItemPOJO(number, name, direction, tempDate, duration, filename, isNew, note, mark, fixedNumber, itemStatus);
		return pojo;
	}
	
	public long getId() {
		return id;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	public void setFixedNumber(String fixedNumber) {
		this.fixedNumber = fixedNumber;
	}

	public String getFixedNumber() {
		return fixedNumber;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	/**
	 * The setters skip normalization. After setName(null), name is null, and fillContentValues
	 * then writes the number as the display name, because TextUtils.isEmpty(null) is true.
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	public void setNumber(String number) {
		this.number = number;
	}
	
	public void setId(long id) {
		this.id = id;
	}
}
