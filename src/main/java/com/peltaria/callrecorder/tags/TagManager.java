/*
 * Manages tags in one SQLite database through a single process-wide instance. Each tag is a
 * t_tag_list row whose f_contact_name holds the tag text. An f_item_status of -1 marks the row as
 * deleted, and an f_tag_time of -1 means touchTag has never set a time. Every cursor the public
 * methods open is closed. Nested private calls take the static lock again, which Java monitors
 * allow. Reads leave out rows with status -1, and date-sorted lists also leave out rows with time
 * -1.
 */
package com.peltaria.callrecorder.tags;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.peltaria.callrecorder.CallRecorderUtils;
import com.peltaria.callrecorder.DebugLog;

import app.contacts.util.ContactUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TagManager {

	/**
	 * This static lock serializes the constructor's database opening and every read and write made
	 * here.
	 */
	private static Object       lock = new Object();
	private Context             context;
	private TagDbHelper        	dbHelper;
  	private SQLiteDatabase      database = null;;
  	private static TagManager         instance;
  	
	/**
	 * The writable flag picks a writable or readable database. Only the flag from the first
	 * getInstance call ever takes effect.
	 */
	private TagManager(Context context, boolean writable) {
		this.context = context;
		
		synchronized (lock) {
			String dbFilePath = CallRecorderUtils.getDatabaseDirectory(context, "tags.db");
			dbHelper = new TagDbHelper(context, dbFilePath);
			database = writable ? dbHelper.getWritableDatabase() : dbHelper.getReadableDatabase();
		}
	}

	private long insertTag(TagItem tagItem) {
		synchronized (lock) {
			ContentValues values = new ContentValues();
			tagItem.fillContentValues(values);
			
			// The result stays -1 when the insert fails, which is also what SQLiteDatabase.insert
			// returns on failure. Exceptions are logged and leave -1 as well.
			long result = -1L;

			try {
				result = database.insert("t_tag_list", null, values);
			} catch (Exception ex) {
				DebugLog.logMessage("addOneTagListItem: " + ex.toString());
			}
			
			return result;
		}
	}
	
	/**
	 * When trueToDelete is true, every row with the name is removed. Otherwise the rows are
	 * soft-deleted by setting their status to -1. Either way the return value is the number of
	 * rows affected.
	 */
	private int deleteTag(String tagName, boolean trueToDelete) {
		synchronized (lock) {
			String whereClause = "f_contact_name = ?";
			String[] whereArgs = { tagName };

			int result = 0;
			if (trueToDelete) {
				result = database.delete("t_tag_list", whereClause, whereArgs);
			} else {
				// Purge rows already marked as deleted, then mark the remaining ones as deleted.
				String _whereClause  = "f_contact_name = ? AND f_item_status = ?";
				String[] _whereArgs  = { tagName, "-1"};
				// Example: tag "work" has one row already at -1 and one active row. The purge
				// removes the first, and the update then marks the second and returns 1, so only
				// one marked row is left.
				database.delete("t_tag_list", _whereClause, _whereArgs);

				ContentValues values = new ContentValues();
				values.put("f_item_status", -1);

				result = database.update("t_tag_list", values, whereClause, whereArgs);
			}
			
			return result;
		}
	}

	/**
	 * Synchronized on the class, apart from the lock. Later calls return the first instance and
	 * ignore their context and writable arguments.
	 */
	public static synchronized TagManager getInstance(Context context, boolean writable) {
		if (instance == null) {
			instance = new TagManager(context, writable);
		}
		return instance;
	}
	
	/**
	 * Takes no lock itself; every caller shown here holds the lock. Order is by id, which is
	 * insertion order, or by f_tag_time newest first when sortByTime is true.
	 */
	private TagCursor queryTags(String selection, String[] selectionArgs, boolean sortByTime) {
		Cursor cr;
		// order by
		String orderBy = "id ASC";// default order by statement

		if (sortByTime) {
			orderBy = "f_tag_time DESC";// sorted by date field
		}

		// Query
		cr = database.query("t_tag_list", null, selection, selectionArgs, null, null, orderBy);

		// Wrap	and	return
		return new TagCursor(cr);
	}
	
	public long addTag(String name) {
		synchronized (lock) {
			// The new tag gets the current timestamp as uuid, time -1 and status 0.
			// getTagNames(false) lists it, but date-sorted lists skip it until touchTag sets a
			// time.
			long result = insertTag(new TagItem(ContactUtils.currentTimestamp(), "", name,
					-1, "", "", 0));
			return result;
		}
	}

	public int removeTag(String name) {
		// Always a hard delete. deleteTag takes the lock, and the result is the number of rows
		// removed.
		int result = deleteTag(name, true);
		return result;
	}
	
	public int countTags() {
		synchronized (lock) {
			int res = 0;
			Cursor cr = null;
			// Counts every row whose status is not -1, including tags that have no time yet.
			String query = String.format(Locale.US, "select count(*) from %s where %s <> %s", "t_tag_list", "f_item_status", -1);
			try {
				cr = database.rawQuery(query, null);
				cr.moveToNext();
				// A count query returns a single row. This check only guards an empty result, and
				// any exception leaves res at 0.
				if ((cr.getCount() > 0) && (cr.getColumnCount() > 0)) {
					res = cr.getInt(0);// only one returned column
				}
			} catch (Exception e) {
			} finally {
				if (cr != null) {
					cr.close();
					cr = null;
				}
			}
			return res;
		}
	}
	
	public String[] getTagNames(boolean bDateSort) {
		List<String> items = new ArrayList<String>();
		TagItem item;
		synchronized (lock) {
			String whereClause, whereArgs[];
			// The date sort also drops untouched tags (time -1) and orders by f_tag_time
			// descending. Without it, every non-deleted tag comes back in id order.
			if (bDateSort) {
				whereClause = "f_tag_time <> ? AND f_item_status <> ?";
				whereArgs   = new String[] { Integer.toString(-1), Integer.toString(-1) };
			} else {
				whereClause = "f_item_status <> ?";
				whereArgs   = new String[] { Integer.toString(-1) };
			}

			TagCursor cr = queryTags(whereClause, whereArgs, bDateSort);
			try {
				while (cr.moveToNext()) {
					item = cr.readTagItem();
					items.add(item.getName());
				}
			} finally {
				cr.close();
			}
			return items.toArray(new String[0]);
		}
	}
	
	/* Same method as above, but returns at most nCount names. */
	public String[] getTagNamesUpTo(boolean bDateSort, int nCount) {
		List<String> items = new ArrayList<String>();
		TagItem item;
		synchronized (lock) {
			String whereClause, whereArgs[];
			if (bDateSort) {
				whereClause = "f_tag_time <> ? AND f_item_status <> ?";
				whereArgs   = new String[] { Integer.toString(-1), Integer.toString(-1) };
			} else {
				whereClause = "f_item_status <> ?";
				whereArgs   = new String[] { Integer.toString(-1) };
			}

			TagCursor cr = queryTags(whereClause, whereArgs, bDateSort);
			try {
				int cnt = 0;
				// Stops after nCount names. An nCount of 0 or less gives an empty array.
				while (cr.moveToNext() && (cnt < nCount)) {
					cnt++;
					item = cr.readTagItem();
					items.add(item.getName());
				}
			} finally {
				cr.close();
			}
			return items.toArray(new String[0]);
		}
	}

	public boolean hasTag(String name) {
		synchronized (lock) {
			// Returns true as soon as any non-deleted row has this name.
			TagCursor cr = queryTags("f_contact_name = ? AND f_item_status <> ?", new String[] { name, "-1"  }, false);
			try {
				if (cr.moveToNext()) {
					return true;
				}
			} finally {
				cr.close();
			}
		}
		return false;
	}
	
	/**
	 * Sets the time to the current milliseconds on every row with the name, including rows marked
	 * -1, and returns how many changed. A touched tag then appears in date-sorted lists, newest
	 * first.
	 */
	public int touchTag(String name) {
		synchronized (lock) {
			String whereClause = "f_contact_name = ?";
			String[] whereArgs = { name };

			ContentValues values = new ContentValues();
			values.put("f_tag_time", new Date().getTime());

			int result = database.update("t_tag_list", values, whereClause, whereArgs);
			return result;
		}
	}

}
