/*
 * Holds one tag row and writes it into ContentValues for t_tag_list. The tag text lives in the
 * name column. The constructor turns empty number, name, note and fixed number into "", and keeps
 * uuid and time as given.
 */
package com.peltaria.callrecorder.tags;

import android.content.ContentValues;
import android.text.TextUtils;

public class TagItem {

	private String uuid;
	private String number;
	private String name;
	private long tagTime;
	private String note;
	private String fixedNumber;
	private int itemStatus;

	
	public TagItem(String uuid, String number, String name, long time, String note, String fixedNumber, int itemStatus) {

		this.uuid = uuid;
		this.number = TextUtils.isEmpty(number) ? "" : number;
		this.name = TextUtils.isEmpty(name) ? "" : name;
		tagTime = time;
		this.note = TextUtils.isEmpty(note) ? "" : note;;
		this.fixedNumber = TextUtils.isEmpty(fixedNumber) ? "" : fixedNumber;;
		this.itemStatus = itemStatus;

	}

	public void fillContentValues(ContentValues values) {
		values.clear();

		values.put("uuid", uuid);
		values.put("f_contact_number", number);
		// An empty name falls back to the number. A tag with name "" and number "" therefore
		// stores "" as its name.
		String displayName = TextUtils.isEmpty(name) ? number : name;
		values.put("f_contact_name", displayName);
		values.put("f_note", note);
		values.put("f_tag_time", tagTime);
		values.put("f_contact_fixed_len_number", fixedNumber);
		values.put("f_item_status", itemStatus);
	}

	public String getName() {
		return name;
	}

}
