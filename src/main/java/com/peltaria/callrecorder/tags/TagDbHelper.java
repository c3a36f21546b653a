/*
 * Defines the tags database: the file "tags.db", schema version 1, and the t_tag_list table that
 * is created on first open. The directory argument is passed on to DatabaseHelper unchanged.
 */
package com.peltaria.callrecorder.tags;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;

public class TagDbHelper extends DatabaseHelper {
	
	public TagDbHelper(Context context, String directory) {
		super(context, directory, "tags.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "t_tag_list"
				+ " (" 
				+ "id INTEGER primary key autoincrement, " 
				+ "uuid TEXT, "
				+ "f_contact_number TEXT, "
				+ "f_contact_name TEXT, "
				+ "f_tag_time INTEGER, "
				+ "f_note TEXT, "
				+ "f_contact_fixed_len_number TEXT, "
				+ "f_item_status INTEGER" 
				+ ")");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
