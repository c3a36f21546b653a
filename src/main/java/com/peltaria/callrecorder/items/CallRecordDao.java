/*
 * Performs all reads and writes on the call recording database: recordings, black list, ignore
 * list and call blocking log. One process-wide instance opens the database once. Every data method
 * holds a single static lock while it works, except the preference branch of getIgnoreList, so
 * calls from different threads run one at a time. The private query helpers take no lock. Deletes
 * are hard, removing rows, or soft, setting f_item_status to ITEM_INVALID; valid-only reads and
 * lookups skip soft-deleted rows. An ignore list still held in preferences takes priority and is
 * copied into its table by a background task.
 */
package com.peltaria.callrecorder.items;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.contacts.util.Contact;
import app.contacts.util.ContactUtils;
import app.task.BackgroundTask;

import com.peltaria.callrecorder.CallRecorderUtils;
import com.peltaria.callrecorder.DebugLog;
import com.peltaria.callrecorder.IgnoreListParser;
import com.peltaria.callrecorder.BasicPreferences;
import com.peltaria.callrecorder.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CallRecordDao {

    private static CallRecordDao instance = null;

    /**
     * Only the first call builds the instance. The context and readOnly choice of that call stay
     * in effect for every later caller.
     */
    public static synchronized CallRecordDao getInstance(Context context, boolean readOnly) {
        if(instance == null) {
            instance = new CallRecordDao(context, readOnly);
        }
        return instance;
    }

    /**
     * Static lock shared by the constructor and all data methods, including the inserts made by
     * the background ignore list import.
     */
    private static Object lock = new Object();

	private CallRecordingDbHelper helper;
	private SQLiteDatabase database = null;
	private Context context;

    private CallRecordDao(Context context, boolean readOnly) {
        this.context = context;

        synchronized (lock) {
            helper = new CallRecordingDbHelper(this.context, CallRecorderUtils.getDatabaseDirectory(context, "callrecordings.db"));
            // readOnly picks a readable rather than a writable handle, and the write methods then
            // use whichever handle the first caller asked for.
            database = readOnly ? helper.getReadableDatabase() : helper.getWritableDatabase();
        }
    }

	/**
	 * Rewrites the name, number and fixed number of one recording, found by id.
	 */
	public void updateRecordingContact(long recordingId, String contactName, String contactNumber) {
        synchronized (lock) {
            // An empty name or number is replaced by the unknown-number label before saving. When
            // the number is empty, the fixed number below is then derived from that label.
            if(TextUtils.isEmpty(contactName)) {
                contactName = context.getString(R.string.unknown_number);
            }
            if(TextUtils.isEmpty(contactNumber)) {
                contactNumber = context.getString(R.string.unknown_number);
            }

            ContentValues values = new ContentValues();
            values.put(CallRecordingDbHelper.TRECORDINGS_FIELD_CONTACT_NAME,
                    contactName);
            values.put(
                    CallRecordingDbHelper.TRECORDINGS_FIELD_CONTACT_NUMBER,
                    contactNumber);
            // generate "fixed" phone number
            String contactFixedNumber = ContactUtils
                    .lastEightDigits(contactNumber);

            values.put(
                    CallRecordingDbHelper.TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER,
                    contactFixedNumber);

            // Matches the single recording by its id. Exceptions from the update are swallowed, so
            // the caller gets no result either way.
            String whereClause = CallRecordingDbHelper.AUTOINCREMENT_FIELD_NAME
                    + " = ?";
            String[] whereArgs = new String[]{String.valueOf(recordingId)};

            try {
                database.update(CallRecordingDbHelper.TABLE_RECORDINGS_NAME,
                        values, whereClause, whereArgs);
            } catch (Exception ex) {
            }
        }
	}

	/**
	 * Sets or clears the new-item flag of one recording by id, storing 1 or 0; errors are ignored.
	 */
	public void updateRecordingNewItem(long recordingId, boolean isNewItem) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            values.put(CallRecordingDbHelper.TRECORDINGS_FIELD_NEW_ITEM,
                    isNewItem ? 1 : 0);

            String whereClause = CallRecordingDbHelper.AUTOINCREMENT_FIELD_NAME
                    + " = ?";
            String[] whereArgs = new String[]{String.valueOf(recordingId)};

            try {
                database.update(CallRecordingDbHelper.TABLE_RECORDINGS_NAME,
                        values, whereClause, whereArgs);
            } catch (Exception ex) {
            }
        }
	}

	/**
	 * Update recording note, rowid is used as a condition (WHERE clause).
	 */
	public int updateRecordingNote(long rowId, String note) {
        synchronized (lock) {
            // Holds the update's row count, which stays 0 when no row has that id or when the
            // update throws.
            int result = 0;

            ContentValues values = new ContentValues();
            values.put(CallRecordingDbHelper.TRECORDINGS_FIELD_NOTE, note);

            String whereClause = CallRecordingDbHelper.AUTOINCREMENT_FIELD_NAME
                    + " = ?";
            String[] whereArgs = new String[]{String.valueOf(rowId)};

            try {
                result = database.update(
                        CallRecordingDbHelper.TABLE_RECORDINGS_NAME, values,
                        whereClause, whereArgs);
            } catch (Exception ex) {
                // ignore
            }
            return result;
        }
	}



	public long insertBlackListItem(BlackListItem item) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // fillValues clears and refills the map. The result is the new row id, or -1 on
            // failure, with the exception logged.
            item.fillValues(values);

            long id = -1;
            try {
                id = database
                        .insert(CallRecordingDbHelper.TABLE_BLACK_LIST_NAME, null,
                                values);
            } catch (Exception ex) {
                DebugLog.logMessage("addOneBlackListItem: " + ex.toString());
            }
            return id;
        }
	}


	public long insertBlockingLogItem(BlockingLogItem item) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            // Blocking log rows have no status column, so only uuid, number, name, formatted time
            // and note are stored.
            item.fillValues(values);

            long id = -1;
            try {
                id = database
                        .insert(CallRecordingDbHelper.TABLE_CALL_BLOCKING_LOG_NAME,
                                null, values);
            } catch (Exception ex) {
                DebugLog.logMessage("addOneBlockingLogListItem: "
                        + ex.toString());
            }
            return id;
        }
	}

	/**
	 * Also called by the import task, once for each contact parsed from the preference string.
	 */
	public long insertIgnoreListItem(IgnoreListItem item) {
        synchronized (lock) {
            ContentValues values = new ContentValues();
            item.fillContentValues(values);

            long id = -1;
            try {
                id = database
                        .insert(CallRecordingDbHelper.TABLE_IGNORE_LIST_NAME, null,
                                values);
            } catch (Exception ex) {
                DebugLog.logMessage("addOneIgnoreListItem: " + ex.toString());
            }
            return id;
        }
	}

	/**
	 * Add one entry to the recordings list.
	 */
	public boolean insertRecording(RecordListItem item) {
        synchronized (lock) {
            // Validation may replace an empty number on the caller's item before the insert; a
            // recording without a date is refused.
            if (!isValidRecording(item)) {
                return false;
            }

            ContentValues values = new ContentValues();
            item.fillContentValues(values);

            long rowId = -1;
            try {
                rowId = database.insert(
                        CallRecordingDbHelper.TABLE_RECORDINGS_NAME, null, values);
            } catch (Exception ex) {
            }

            // A failed or throwing insert leaves rowId at -1 and reports false; the item's id is
            // then left untouched.
            if (rowId == -1) {
                return false;
            }

            // On success, the new row id is written back into the caller's item.
            item.setId(rowId);
            return true;
        }
	}


    /**
     * The number is matched against the fixed-number column, so callers pass the fixed form. A
     * hard delete removes every matching row. A soft delete first removes rows for that number
     * that are already marked invalid, then marks the remaining matches invalid, and returns how
     * many it marked.
     */
    public int deleteBlackListItem(String number, boolean hardDelete) {
        synchronized (lock) {
            int rowsAffected = 0;

            String whereClause = CallRecordingDbHelper.TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                    + " = ?";
            String[] whereArgs = new String[]{number};

            if (hardDelete) {
                rowsAffected = database
                        .delete(CallRecordingDbHelper.TABLE_BLACK_LIST_NAME,
                                whereClause, whereArgs);
            } else {
                String[] invalidWhereArgs = new String[2];
                invalidWhereArgs[0] = number;
                invalidWhereArgs[1] = String.valueOf(CallRecordingDbHelper.ITEM_INVALID);

                // For example, with one valid row and one invalid row for the number, the invalid
                // row is deleted, the valid one is marked, and 1 is returned.
                database.delete(CallRecordingDbHelper.TABLE_BLACK_LIST_NAME, CallRecordingDbHelper.TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                                + " = ? AND " + CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS + " = ?",
                        invalidWhereArgs);
                ContentValues values = new ContentValues();
                values.put(CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS, CallRecordingDbHelper.ITEM_INVALID);

                rowsAffected = database
                        .update(CallRecordingDbHelper.TABLE_BLACK_LIST_NAME,
                                values, whereClause, whereArgs);
            }
            return rowsAffected;
        }
    }

	/**
	 * Always a hard delete, since the blocking log table has no status column. Returns the number
	 * of rows removed, which is 0 when the id is unknown.
	 */
	public int deleteBlockingLogItem(long blockingLogItemId) {
        synchronized (lock) {
            int rowsAffected = 0;

            String whereClause = CallRecordingDbHelper.AUTOINCREMENT_FIELD_NAME
                    + " = ?";
            String[] whereArgs = new String[]{Long.toString(blockingLogItemId)};

            rowsAffected = database.delete(
                    CallRecordingDbHelper.TABLE_CALL_BLOCKING_LOG_NAME,
                    whereClause, whereArgs);
            return rowsAffected;
        }
	}

    /**
     * Uses the same two-step soft delete as the black list: earlier invalid rows for the fixed
     * number are purged, then the rest are marked invalid.
     */
    public int deleteIgnoreListItem(String number, boolean hardDelete) {
        synchronized (lock) {
            int rowsAffected = 0;

            String whereClause = CallRecordingDbHelper.TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                    + " = ?";
            String[] whereArgs = new String[]{number};

            if (hardDelete) {
                rowsAffected = database
                        .delete(CallRecordingDbHelper.TABLE_IGNORE_LIST_NAME,
                                whereClause, whereArgs);
            } else {
                String[] invalidWhereArgs = new String[2];
                invalidWhereArgs[0] = number;
                invalidWhereArgs[1] = String.valueOf(CallRecordingDbHelper.ITEM_INVALID);

                database.delete(CallRecordingDbHelper.TABLE_IGNORE_LIST_NAME, CallRecordingDbHelper.TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                                + " = ? AND " + CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS + " = ?",
                        invalidWhereArgs);

                ContentValues values = new ContentValues();
                values.put(CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS, CallRecordingDbHelper.ITEM_INVALID);

                rowsAffected = database
                        .update(CallRecordingDbHelper.TABLE_IGNORE_LIST_NAME,
                                values, whereClause, whereArgs);
            }
            return rowsAffected;
        }
    }

    /**
     * A soft delete marks the row invalid, so onlyValid reads and countNewRecordings skip it.
     * Either way, the count of affected rows is returned.
     */
    public int deleteRecording(long id, boolean hard) {
        synchronized (lock) {
            int rowsAffected = 0;
            String whereClause = CallRecordingDbHelper.AUTOINCREMENT_FIELD_NAME + " = ?";

            String[] whereArgs = new String[1];
            whereArgs[0] = Long.toString(id);

            if (hard) {

                rowsAffected = database.delete(CallRecordingDbHelper.TABLE_RECORDINGS_NAME, whereClause, whereArgs);
            } else {
                ContentValues values = new ContentValues();
                values.put(CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS, CallRecordingDbHelper.ITEM_INVALID);

                rowsAffected = database.update(CallRecordingDbHelper.TABLE_RECORDINGS_NAME, values, whereClause, whereArgs);
            }
            return rowsAffected;
        }
    }

    public int deleteRecordingByFileName(String fileName, boolean hard) {
        synchronized (lock) {
            int rowsAffected = 0;

            // An empty or null file name returns 0 without touching the database.
            if (TextUtils.isEmpty(fileName)) {
                return rowsAffected;
            }

            String whereClause = CallRecordingDbHelper.TRECORDINGS_FIELD_FILE_NAME
                    + " = ?";
            String[] whereArgs = new String[]{fileName};

            if (hard) {
                rowsAffected = database.delete(
                        CallRecordingDbHelper.TABLE_RECORDINGS_NAME,
                        whereClause, whereArgs);
            } else {
                ContentValues values = new ContentValues();
                values.put(CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS,
                        CallRecordingDbHelper.ITEM_INVALID);

                rowsAffected = database.update(
                        CallRecordingDbHelper.TABLE_RECORDINGS_NAME,
                        values, whereClause, whereArgs);
            }
            return rowsAffected;
        }
    }

	/**
	 * With onlyValid false, every row is returned, soft-deleted ones included.
	 */
	public List<BlackListItem> getBlackList(boolean onlyValid) {
        synchronized (lock) {
            List<BlackListItem> list = new ArrayList<BlackListItem>();

            String whereClause = null;
            String[] whereArgs = null;

            if (onlyValid) {
                // NULL status counts as valid, because in SQL a comparison with <> against a NULL
                // column yields NULL rather than true. For example, rows with status 0 and NULL
                // are kept, and a row with -1 is dropped.
                whereClause = CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS
                        + " <> ? OR "
                        + CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS
                        + " IS NULL";
                whereArgs = new String[1];
                whereArgs[0] = Integer.toString(CallRecordingDbHelper.ITEM_INVALID);
            }

            // Rows come newest id first. A row that fails to map adds null to the list.
            BlackListCursor cursor = queryBlackList(whereClause, whereArgs);
            try {
                while (cursor.moveToNext()) {
                    BlackListItem row = cursor.getBlackListItem();
                    list.add(row);
                }
            } finally {
                cursor.close();
            }
            return list;
        }
	}

    /*
     * Returns an in memory list of call blocking log items.
     */
    public List<BlockingLogItem> getBlockingLog() {
        synchronized (lock) {
            List<BlockingLogItem> list = new ArrayList<BlockingLogItem>();

            String whereClause = null;
            String[] whereArgs = null;

            // No filter is applied: every blocking log row is returned, newest id first.
            BlockingLogCursor cursor = queryBlockingLog(whereClause, whereArgs);
            try {
                while (cursor.moveToNext()) {
                    BlockingLogItem row = cursor.getBlockingLogItem();
                    list.add(row);
                }
            } finally {
                cursor.close();
            }

            return list;
        }
    }

	/*
	 * Returns an in memory list of ignore list items.
	 */
    public List<IgnoreListItem> getIgnoreList(boolean onlyValid) {
        // While preferences still hold an ignore list, that list is the source: it is parsed and
        // returned directly, without the lock, and onlyValid plays no part.
        String ignoreList = BasicPreferences.getIgnoreList(context);
        if (ignoreList.length() != 0) {
            List<Contact> contacts = IgnoreListParser.parseIgnoreList(context,
                    ignoreList);

            // Import ignore list to t_ignore_list table asynchronously, once while it runs

            if (!importingIgnoreList) {
                importingIgnoreList = true;
                new IgnoreListImportTask(contacts).execute();
            }

            List<IgnoreListItem> list = new ArrayList<IgnoreListItem>();
            for (int i = 0; i < contacts.size(); i++) {
                Contact contact = contacts.get(i);
                String contactFixedNumber = ContactUtils
                        .lastEightDigits(contact.getNumber());
                // Items built here get a fixed uuid and status 0. The import task instead gives
                // each stored row a current timestamp as its uuid.
                IgnoreListItem item = new IgnoreListItem(
                        "1982_10_30_09_50_00_000", contact.getNumber(),
                        contact.getDisplayName(), "", contactFixedNumber, 0);
                list.add(item);
            }
            return list;
        }

        // Once the preference is empty, reads come from the table, newest id first, filtered the
        // same way as the black list.
        synchronized (lock) {
            List<IgnoreListItem> list = new ArrayList<IgnoreListItem>();

            String whereClause = null;
            String[] whereArgs = null;

            if (onlyValid) {
                whereClause = CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS
                        + " <> ? OR "
                        + CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS
                        + " IS NULL";
                whereArgs = new String[1];
                whereArgs[0] = Integer.toString(CallRecordingDbHelper.ITEM_INVALID);
            }

            IgnoreListCursor cursor = queryIgnoreList(whereClause, whereArgs);
            try {
                while (cursor.moveToNext()) {
                    IgnoreListItem row = cursor.readIgnoreListItem();
                    list.add(row);
                }
            } finally {
                cursor.close();
            }

            return list;
        }
    }

	/**
	 * Returns the first match that is not invalid. When several rows share the fixed number, the
	 * highest id wins because of the descending order. Returns null when nothing matches.
	 */
	public BlackListItem findBlackListItem(String contactFixedNumber) {
        synchronized (lock) {
            // contact query
            String whereClause = CallRecordingDbHelper.TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                    + " = ? AND "
                    + "("
                    + CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS
                    + " <> ? OR "
                    + CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS
                    + " IS NULL"
                    + ")";
            String[] whereArgs = new String[2];
            whereArgs[0] = contactFixedNumber;
            whereArgs[1] = Integer.toString(CallRecordingDbHelper.ITEM_INVALID);

            BlackListCursor cursor = queryBlackList(whereClause,
                    whereArgs);

            try {
                while (cursor.moveToNext()) {
                    BlackListItem item = cursor.getBlackListItem();
                    return item;
                }
                return null;
            } finally {
                cursor.close();
            }
        }
	}

	/**
	 * Looks up one blocking log row by id. Returns null when none matches, or when the row fails
	 * to map.
	 */
	public BlockingLogItem getBlockingLogItem(long blockingLogItemId) {
        synchronized (lock) {
            String whereClause = CallRecordingDbHelper.AUTOINCREMENT_FIELD_NAME
                    + " = ?";
            String[] whereArgs = new String[]{Long
                    .toString(blockingLogItemId)};

            BlockingLogCursor cursor = queryBlockingLog(whereClause,
                    whereArgs);
            try {
                while (cursor.moveToNext()) {
                    BlockingLogItem item = cursor.getBlockingLogItem();

                    return item;
                }
                return null;
            } finally {
                cursor.close();
            }
        }
	}

    /**
     * Returns the recording with that id, or null. The loop returns on its first row.
     */
    public RecordListItem getRecording(long recordingId) {
        synchronized (lock) {
            String whereClause = CallRecordingDbHelper.AUTOINCREMENT_FIELD_NAME + " = ?";
            String[] whereArgs = new String[1];
            whereArgs[0] = Long.toString(recordingId);

            RecordListCursor cursor = queryRecordings(whereClause, whereArgs);
            try {
                while (cursor.moveToNext()) {
                    RecordListItem item = cursor.readRecordItem();
                    return item;
                }
                return null;
            } finally {
                cursor.close();
            }
        }
    }

	/**
	 * Returns the stored fixed number rather than the raw number, or null when no recording has
	 * that id.
	 */
	public String getRecordingNumber(long recordingId) {
        synchronized (lock) {
            String whereClause = CallRecordingDbHelper.AUTOINCREMENT_FIELD_NAME + " = ?";
            String[] whereArgs = new String[1];
            whereArgs[0] = String.valueOf(recordingId);

            String number = null;
            RecordListCursor cursor = queryRecordings(whereClause, whereArgs);
            try {
                if (cursor.moveToNext()) {
                    RecordListItem item = cursor.readRecordItem();
                    number = item.getFixedNumber();
                }
            } finally {
                cursor.close();
            }
            return number;
        }
    }

	/**
	 * With onlyValid false, soft-deleted recordings are included as well.
	 */
	public List<RecordListItem> getRecordings(boolean onlyValid) {
        synchronized (lock) {
            List<RecordListItem> list = new ArrayList<RecordListItem>();

            String whereClause = null;
            String[] whereArgs = null;
            if (onlyValid) {
                whereClause = CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS
                        + " <> ? OR "
                        + CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS
                        + " IS NULL";
                whereArgs = new String[1];
                whereArgs[0] = Integer.toString(CallRecordingDbHelper.ITEM_INVALID);
            }

            // Recordings are sorted by their start time text in descending order, not by id.
            RecordListCursor cursor = queryRecordings(whereClause, whereArgs);
            try {
                while (cursor.moveToNext()) {
                    RecordListItem item = cursor.readRecordItem();
                    list.add(item);
                }
            } finally {
                cursor.close();
            }

            return list;
        }
    }

    /**
     * Counts every row whose status is not ITEM_INVALID, NULL status included; the f_new_item flag
     * is not consulted. For example, rows with status 0, NULL and -1 give 2.
     */
    public int countNewRecordings() {
        synchronized (lock) {
            // ITEM_INVALID is written into the SQL text through %s rather than bound as an
            // argument.
            String countNewRecordSQL = String
                    .format(Locale.US,
                            "select count(*) from %s where (%s <> %s OR %s IS NULL)",
                            CallRecordingDbHelper.TABLE_RECORDINGS_NAME,
                            CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS,
                            CallRecordingDbHelper.ITEM_INVALID,
                            CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS);

            Cursor c = null;
            int result = 0;
            try {
                c = database.rawQuery(countNewRecordSQL, null);

                // The count query yields one row; an exception leaves the result at 0, and the
                // cursor is closed in every case.
                c.moveToNext();
                if (c.getCount() > 0 && c.getColumnCount() > 0) {
                    result = c.getInt(0);
                }
            } catch (Exception ex) {
                // ignore
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return result;
        }
    }

	/**
	 * The query helpers take no lock. Every caller in this class holds the lock while calling
	 * them, and must close the returned cursor.
	 */
	private IgnoreListCursor queryIgnoreList(String whereClause,
			String[] whereArgs) {
		Cursor cursor = database.query(
				CallRecordingDbHelper.TABLE_IGNORE_LIST_NAME, null, whereClause,
				whereArgs, null, null, CallRecordingDbHelper.AUTOINCREMENT_FIELD_NAME
						+ " DESC");
		return new IgnoreListCursor(cursor);
	}

	/** Returns cursor with requested data. */
	private BlockingLogCursor queryBlockingLog(String whereClause,
			String[] whereArgs) {
		Cursor cursor = database.query(
				CallRecordingDbHelper.TABLE_CALL_BLOCKING_LOG_NAME, null,
				whereClause, whereArgs, null, null, CallRecordingDbHelper.AUTOINCREMENT_FIELD_NAME
						+ " DESC");
		return new BlockingLogCursor(cursor);
	}
	private BlackListCursor queryBlackList(String whereClause,
			String[] whereArgs) {
		Cursor cursor = database.query(
				CallRecordingDbHelper.TABLE_BLACK_LIST_NAME, null, whereClause,
				whereArgs, null, null, CallRecordingDbHelper.AUTOINCREMENT_FIELD_NAME
						+ " DESC");
		return new BlackListCursor(cursor);
	}
	/** Returns cursor with requested data. */
	private RecordListCursor queryRecordings(String whereClause,
			String[] whereArgs) {
		Cursor cursor = database.query(
				CallRecordingDbHelper.TABLE_RECORDINGS_NAME, null, whereClause,
				whereArgs, null, null,
                CallRecordingDbHelper.TRECORDINGS_FIELD_START_TIME + " DESC");
		return new RecordListCursor(cursor);
	}

    /**
     * contactFixedNumber must already be in the fixed form stored in the table. Soft-deleted rows
     * do not match.
     */
    public boolean isBlackListed(String contactFixedNumber) {
        synchronized (lock) {
            // contact query
            String whereClause = CallRecordingDbHelper.TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                    + " = ? AND " + "("
                    + CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS + " <> ? OR "
                    + CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS + " IS NULL" + ")";

            String[] whereArgs = new String[2];
            whereArgs[0] = contactFixedNumber;
            whereArgs[1] = Integer.toString(CallRecordingDbHelper.ITEM_INVALID);

            BlackListCursor cursor = queryBlackList(whereClause, whereArgs);
            try {
                if (cursor.moveToNext()) {
                    return true;
                }
            } finally {
                cursor.close();
            }

            return false;
        }
    }

    /**
     * The value is compared with the fixed-number column, so callers pass the fixed form, not the
     * raw number.
     */
    public boolean isIgnored(String contactNumber) {
        synchronized (lock) {
            // contact query
            String whereClause = CallRecordingDbHelper.TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                    + " = ? AND "
                    + "("
                    + CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS
                    + " <> ? OR "
                    + CallRecordingDbHelper.TRECORDINGS_FIELD_ITEM_STATUS
                    + " IS NULL"
                    + ")";
            String[] whereArgs = new String[2];
            whereArgs[0] = contactNumber;
            whereArgs[1] = Integer.toString(CallRecordingDbHelper.ITEM_INVALID);

            IgnoreListCursor cursor = queryIgnoreList(whereClause, whereArgs);
            try{
                if (cursor.moveToNext()){
                    return true;
                }
            }
            finally {
                cursor.close();
            }
            return false;
        }
    }

	/**
	 * Runs inside insertRecording's lock. It fills an empty number with the unknown-number label
	 * even when it then rejects the item for having no date.
	 */
	private boolean isValidRecording(RecordListItem item) {
		if (TextUtils.isEmpty(item.getNumber())) {
			item.setNumber(context.getString(R.string.unknown_number));
		}
		if (item.getDate() != null) {
			// Recording is OK
			return true;
		}

		return false;
	}
	
	/** True from the start of an ignore list import until it has cleared the preference. */
	private volatile boolean importingIgnoreList = false;

	/**
	 * Copies each parsed contact into the ignore list table on a background thread, then clears
	 * the preference so that getIgnoreList switches to reading the table.
	 */
	private class IgnoreListImportTask extends BackgroundTask {

		private final List<Contact> contacts;

		public IgnoreListImportTask(List<Contact> contacts) {
			this.contacts = contacts;
		}

		@Override
		protected void doInBackground() {
			for (int i = 0; i < contacts.size(); i++) {
				Contact contact = contacts.get(i);
				String contactFixedNumber = ContactUtils
						.lastEightDigits(contact.getNumber());
				IgnoreListItem item = new IgnoreListItem(
						ContactUtils.currentTimestamp(), contact.getNumber(),
						contact.getDisplayName(), "", contactFixedNumber, 0);
				// Each insert takes the DAO lock on its own, so other DAO calls may run between
				// inserts during the import.
				insertIgnoreListItem(item);
			}
		}

		@Override
		protected void onPostExecute() {
			// The preference is cleared before the flag is reset, so a later getIgnoreList call
			// reads the table rather than starting the import again.
			BasicPreferences.setIgnoreList(context, "");
			importingIgnoreList = false;
			super.onPostExecute();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
}
