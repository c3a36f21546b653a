/*
 * Holds one ignore-list entry and converts it between a POJO, a ContentValues row for the database
 * and back to a POJO. Both constructors turn empty or null number, name, note and fixed number
 * into "". The POJO constructor also never leaves the uuid empty.
 */
package com.peltaria.callrecorder.items;

import android.content.ContentValues;
import android.text.TextUtils;

import com.peltaria.callrecorder.fbpojo.IgnoreListItemPOJO;

public class IgnoreListItem {

	private String uuid;
	private String number;
	private String name;
	private String note;
	private String fixedNumber;
	private int itemStatus;
	
	public IgnoreListItem(IgnoreListItemPOJO pojo) {
		String temp = pojo.getUuid();
		// An empty or null POJO uuid is replaced by a fixed constant string, so an item built here
		// always has a non-empty uuid.
		this.uuid = TextUtils.isEmpty(temp) ? "1982_10_30_09_50_00_000" : temp;
		
		temp = pojo.getNumber();
		this.number = TextUtils.isEmpty(temp) ? "" : temp;
		
		temp = pojo.getName();
		this.name = TextUtils.isEmpty(temp) ? "" : temp;
		
		temp = pojo.getNote();
		this.note = TextUtils.isEmpty(temp) ? "" : temp;
		
		temp = pojo.getFixedNumber();
		this.fixedNumber = TextUtils.isEmpty(temp) ? "" : temp;
		
		this.itemStatus = pojo.getItemStatus();
	}
	
	/**
	 * IgnoreListCursor uses this constructor. Unlike the POJO constructor, it keeps uuid as given,
	 * so uuid may be null or empty.
	 */
	public IgnoreListItem(String uuid, String number, String name, String note, String fixedNumber, int itemStatus) {
		this.uuid = uuid;
		this.number = TextUtils.isEmpty(number) ? "" : number;
		this.name = TextUtils.isEmpty(name) ? "" : name;;
		this.note = TextUtils.isEmpty(note) ? "" : note;;
		this.fixedNumber = TextUtils.isEmpty(fixedNumber) ? "" : fixedNumber;;
		this.itemStatus = itemStatus;
	}

	public void fillContentValues(ContentValues values) {
		// Clearing first keeps a reused ContentValues from carrying columns left over from an
		// earlier item.
		values.clear();
		
		values.put("uuid", uuid);
		values.put("f_contact_number", number);
		// An empty name falls back to the number. For example, name "" with number "555" stores
		// "555" in f_contact_name, while the name field itself stays "".
		String displayName = TextUtils.isEmpty(name) ? number : name;
		values.put("f_contact_name", displayName);
		values.put("f_note", note);
		values.put("f_contact_fixed_len_number", fixedNumber);
		values.put("f_item_status", itemStatus);
	}
	
	public String getFixedNumber() {
		return fixedNumber;
	}

	public int getItemStatus() {
		return itemStatus;
	}
	
	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public IgnoreListItemPOJO toPojo() {
		// Passes the raw fields, so the POJO gets "" for an empty name rather than the
		// display-name fallback used for the database.
		IgnoreListItemPOJO pojo = new IgnoreListItemPOJO(uuid, number, name, note, fixedNumber, itemStatus);
		return pojo;
	}
	
	public String getUuid() {
		return uuid;
	}

}
