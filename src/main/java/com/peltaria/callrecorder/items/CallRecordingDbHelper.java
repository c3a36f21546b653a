/*
 * Defines the table and column names the DAO uses and builds the SQLite schema for four tables:
 * recordings, ignore list, black list and call blocking log. Every table has an autoincrement
 * integer id. All tables but recordings carry a uuid, and all but the blocking log carry
 * f_item_status, where ITEM_INVALID marks a soft-deleted row. onCreate builds this layout
 * directly, while onUpgrade brings a version 1 database to the same layout.
 */
package com.peltaria.callrecorder.items;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.db.DatabaseHelper;

public class CallRecordingDbHelper extends DatabaseHelper {
	/**
	 * Status value written by soft deletes. Valid-row queries keep every other status and also
	 * rows whose status is NULL.
	 */
	public static final int ITEM_INVALID = -1;

	// table names
	public static final String AUTOINCREMENT_FIELD_NAME = "id";
	/**
	 * Table names used by the DAO in every query, insert, update and delete.
	 */
	public static final String TABLE_RECORDINGS_NAME = "t_recordings";
	public static final String TABLE_IGNORE_LIST_NAME = "t_ignore_list";
	public static final String TABLE_BLACK_LIST_NAME = "t_black_list";
	public static final String TABLE_CALL_BLOCKING_LOG_NAME = "t_call_blocking_log";

    // field names
    public static final String UUID_FIELD_NAME = "uuid";

    // recordings
	public static final String TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER = "f_contact_fixed_len_number";
	/**
	 * The TRECORDINGS_ column names are also used for the matching columns of the ignore list,
	 * black list and blocking log tables.
	 */
	public static final String TRECORDINGS_FIELD_CONTACT_NAME = "f_contact_name";
	public static final String TRECORDINGS_FIELD_CONTACT_NUMBER = "f_contact_number";
	public static final String TRECORDINGS_FIELD_CALL_DIRECTION = "f_call_direction";
	/**
	 * Start time is stored as TEXT, so the DAO's descending sort on it is a string comparison.
	 */
	public static final String TRECORDINGS_FIELD_START_TIME = "f_start_time";
	public static final String TRECORDINGS_FIELD_DURATION = "f_duration";
	public static final String TRECORDINGS_FIELD_FILE_NAME = "f_file_name";
	public static final String TRECORDINGS_FIELD_NEW_ITEM = "f_new_item";
	public static final String TRECORDINGS_FIELD_NOTE = "f_note";
	public static final String TRECORDINGS_FIELD_MARK = "f_mark";
	/**
	 * Soft deletes set this to ITEM_INVALID. Rows that existed before onUpgrade's ALTER TABLE get
	 * NULL here, which valid-row queries still accept.
	 */
	public static final String TRECORDINGS_FIELD_ITEM_STATUS = "f_item_status";
	
	// database schema version
	private final static int version = 2;

	/**
	 * Passes schema version 2 to the base helper along with the given database name; the DAO
	 * passes a name built from the database directory.
	 */
	public CallRecordingDbHelper(Context context, String dbName) {
        super(context, dbName, "callrecordings.db", null, version);
	}

	/**
	 * Every table is created with IF NOT EXISTS, so tables that already exist are left untouched.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// create t_recordings
		String createRecordingsCommand = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_RECORDINGS_NAME + " (" + AUTOINCREMENT_FIELD_NAME
				+ " INTEGER primary key autoincrement, "
				+ TRECORDINGS_FIELD_CONTACT_NUMBER + " TEXT, "
				+ TRECORDINGS_FIELD_CONTACT_NAME + " TEXT, "
				+ TRECORDINGS_FIELD_CALL_DIRECTION + " INTEGER, "
				+ TRECORDINGS_FIELD_START_TIME + " TEXT, "
				+ TRECORDINGS_FIELD_DURATION + " INTEGER, "
				+ TRECORDINGS_FIELD_FILE_NAME + " TEXT, "
				+ TRECORDINGS_FIELD_NEW_ITEM + " INTEGER, "
				+ TRECORDINGS_FIELD_NOTE + " TEXT, " + TRECORDINGS_FIELD_MARK
				+ " INTEGER, " + TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
				+ " TEXT, " + TRECORDINGS_FIELD_ITEM_STATUS + " INTEGER" + ")";
		// Recordings have no uuid column; the DAO addresses them by id or by file name.
		db.execSQL(createRecordingsCommand);

		// create t_ignore_list
		String createIgnoreListCommand = "CREATE TABLE IF NOT EXISTS "
                + TABLE_IGNORE_LIST_NAME + " (" + AUTOINCREMENT_FIELD_NAME
                + " INTEGER primary key autoincrement, "
                + UUID_FIELD_NAME + " TEXT, "
                + TRECORDINGS_FIELD_CONTACT_NUMBER + " TEXT, "
                + TRECORDINGS_FIELD_CONTACT_NAME + " TEXT, " + TRECORDINGS_FIELD_NOTE
                + " TEXT, " + TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                + " TEXT, " + TRECORDINGS_FIELD_ITEM_STATUS + " INTEGER" + ")";
		// The ignore list and black list have identical column layouts, and DAO lookups on both
		// match by fixed number.
		db.execSQL(createIgnoreListCommand);

		// create t_black_list
		String createBlackListCommand = "CREATE TABLE IF NOT EXISTS "
                + TABLE_BLACK_LIST_NAME + " (" + AUTOINCREMENT_FIELD_NAME
                + " INTEGER primary key autoincrement, "
                + UUID_FIELD_NAME + " TEXT, "
                + TRECORDINGS_FIELD_CONTACT_NUMBER + " TEXT, "
                + TRECORDINGS_FIELD_CONTACT_NAME + " TEXT, " + TRECORDINGS_FIELD_NOTE
                + " TEXT, " + TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                + " TEXT, " + TRECORDINGS_FIELD_ITEM_STATUS + " INTEGER" + ")";
		db.execSQL(createBlackListCommand);

		// create t_call_blocking_log
		String createBlackListLogCommand = "CREATE TABLE IF NOT EXISTS "
                + TABLE_CALL_BLOCKING_LOG_NAME + " (" + AUTOINCREMENT_FIELD_NAME
                + " INTEGER primary key autoincrement, "
                + UUID_FIELD_NAME + " TEXT, "
                + TRECORDINGS_FIELD_CONTACT_NUMBER + " TEXT, "
                + TRECORDINGS_FIELD_CONTACT_NAME + " TEXT, " + "f_block_time TEXT, "
                + TRECORDINGS_FIELD_NOTE + " TEXT" + ")";
		// The blocking log has no f_item_status column, so its rows can only be hard-deleted.
		db.execSQL(createBlackListLogCommand);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only an upgrade from version 1 is handled; any other old version leaves the schema
		// unchanged. The recordings table is created with its version 1 columns if it is absent.
		// ALTER TABLE then adds note, mark, fixed number and item status, giving the layout
		// onCreate builds.
		if (oldVersion == 1) {
            // add new t_recordings table
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + TABLE_RECORDINGS_NAME + " ("
                    + AUTOINCREMENT_FIELD_NAME
                    + " INTEGER primary key autoincrement, "
                    + TRECORDINGS_FIELD_CONTACT_NUMBER
                    + " TEXT, " + TRECORDINGS_FIELD_CONTACT_NAME
                    + " TEXT, " + TRECORDINGS_FIELD_CALL_DIRECTION
                    + " INTEGER, " + TRECORDINGS_FIELD_START_TIME
                    + " TEXT, " + TRECORDINGS_FIELD_DURATION
                    + " INTEGER, " + TRECORDINGS_FIELD_FILE_NAME
                    + " TEXT, " + TRECORDINGS_FIELD_NEW_ITEM
                    + " INTEGER)");

            // add new field to t_recordings table
            db.execSQL("ALTER TABLE "
                    + TABLE_RECORDINGS_NAME + " ADD COLUMN "
                    + TRECORDINGS_FIELD_NOTE + " TEXT");

            // add new field to t_recordings table
            db.execSQL("ALTER TABLE "
                    + TABLE_RECORDINGS_NAME + " ADD COLUMN "
                    + TRECORDINGS_FIELD_MARK + " INTEGER");

            // add new field to t_recordings table
            db.execSQL("ALTER TABLE "
                    + TABLE_RECORDINGS_NAME + " ADD COLUMN "
                    + TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                    + " TEXT");

            // add new field to t_recordings table
            db.execSQL("ALTER TABLE "
                    + TABLE_RECORDINGS_NAME + " ADD COLUMN "
                    + TRECORDINGS_FIELD_ITEM_STATUS
                    + " INTEGER");

            // create t_ignore_list
            String createIgnoreListCommand = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_IGNORE_LIST_NAME + " (" + AUTOINCREMENT_FIELD_NAME
                    + " INTEGER primary key autoincrement, "
                    + UUID_FIELD_NAME + " TEXT, "
                    + TRECORDINGS_FIELD_CONTACT_NUMBER + " TEXT, "
                    + TRECORDINGS_FIELD_CONTACT_NAME + " TEXT, " + TRECORDINGS_FIELD_NOTE
                    + " TEXT, " + TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                    + " TEXT, " + TRECORDINGS_FIELD_ITEM_STATUS + " INTEGER" + ")";
            // The other three tables are created with the same definitions that onCreate uses.
            db.execSQL(createIgnoreListCommand);

            // create t_black_list
            String createBlackListCommand = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_BLACK_LIST_NAME + " (" + AUTOINCREMENT_FIELD_NAME
                    + " INTEGER primary key autoincrement, "
                    + UUID_FIELD_NAME + " TEXT, "
                    + TRECORDINGS_FIELD_CONTACT_NUMBER + " TEXT, "
                    + TRECORDINGS_FIELD_CONTACT_NAME + " TEXT, " + TRECORDINGS_FIELD_NOTE
                    + " TEXT, " + TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER
                    + " TEXT, " + TRECORDINGS_FIELD_ITEM_STATUS + " INTEGER" + ")";
            db.execSQL(createBlackListCommand);

            // create t_call_blocking_log
            String createBlackListLogCommand = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_CALL_BLOCKING_LOG_NAME + " (" + AUTOINCREMENT_FIELD_NAME
                    + " INTEGER primary key autoincrement, "
                    + UUID_FIELD_NAME + " TEXT, "
                    + TRECORDINGS_FIELD_CONTACT_NUMBER + " TEXT, "
                    + TRECORDINGS_FIELD_CONTACT_NAME + " TEXT, " + "f_block_time TEXT, "
                    + TRECORDINGS_FIELD_NOTE + " TEXT" + ")";
            db.execSQL(createBlackListLogCommand);

            // insert temp row to t_recordings
            String tempRecording = "INSERT INTO " +
                    TABLE_RECORDINGS_NAME +
                    " (" + TRECORDINGS_FIELD_CONTACT_NUMBER + ", " +
                    TRECORDINGS_FIELD_CONTACT_NAME + ", " +
                    TRECORDINGS_FIELD_CALL_DIRECTION + ", " +
                    TRECORDINGS_FIELD_START_TIME + ", " +
                    TRECORDINGS_FIELD_DURATION + ", " +
                    TRECORDINGS_FIELD_FILE_NAME + ", " +
                    TRECORDINGS_FIELD_NEW_ITEM + ", " +
                    TRECORDINGS_FIELD_NOTE + ", " +
                    TRECORDINGS_FIELD_MARK + ", " +
                    TRECORDINGS_FIELD_CONTACT_FIXED_NUMBER + ", " +
                    TRECORDINGS_FIELD_ITEM_STATUS + ") " +
                    "VALUES " +
                    "('001', 'Robert', '1', '1982_10_30_09_50_00_000', '13', '1982_10_30_09_50_00_000', '1', 'This is a temp row', '0', '001', '0')";
            // A row filling every recordings column is inserted and then removed again by a DELETE
            // matching its file-name value, so the upgrade ends without this row.
            db.execSQL(tempRecording);
            // delete temp row
            db.execSQL("DELETE FROM " +
                    TABLE_RECORDINGS_NAME +
                    " WHERE " + TRECORDINGS_FIELD_FILE_NAME + " = " + "'1982_10_30_09_50_00_000'");
		}
	}
}
