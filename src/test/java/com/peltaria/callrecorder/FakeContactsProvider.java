/*
 * Serves a small contacts database for the tests from an in-memory SQLite database created in
 * onCreate. add writes a raw contact, a name row and phone rows into data. The views contacts and
 * phones turn those rows into the column names that the contacts URIs are queried with. query
 * picks the view by the URI path. Updates and deletes change nothing.
 */
package com.peltaria.callrecorder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The device's contacts for the tests: raw contacts with a name row and phone rows, served at the
 * contacts authority through the URIs the app queries (phones, contacts, phone lookup).
 */
public class FakeContactsProvider extends ContentProvider {

    /**
     * Mimetype strings that tell name rows from phone rows in the data table; both views filter on
     * them.
     */
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private SQLiteDatabase db;

    /**
     * Registers the provider at the contacts authority, so resolver queries on contacts URIs reach
     * it.
     */
    public static FakeContactsProvider install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        return Robolectric.buildContentProvider(FakeContactsProvider.class).create(info).get();
    }

    /** Adds a contact with its numbers. */
    public void add(String name, String... numbers) {
        // The raw contact takes its id from an empty row, and its name and each number then go
        // into data under that id.
        long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI,
                new ContentValues()));
        ContentValues row = new ContentValues();
        row.put("raw_contact_id", id);
        row.put("mimetype", NAME);
        row.put("data2", name);
        insert(ContactsContract.Data.CONTENT_URI, row);
        for (String number : numbers) {
            row = new ContentValues();
            row.put("raw_contact_id", id);
            row.put("mimetype", PHONE);
            row.put("data1", number);
            // Each phone row gets type 2 in data2.
            row.put("data2", 2);
            insert(ContactsContract.Data.CONTENT_URI, row);
        }
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, new for each provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_type TEXT,"
                + " account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
        // A contact's _id is its raw contact id, and its display name is the name row's data2.
        db.execSQL("CREATE VIEW contacts AS SELECT raw_contact_id AS _id, data2 AS display_name"
                + " FROM data WHERE mimetype = '" + NAME + "'");
        // Each phone row is joined with its contact's name, which also serves as sort_key; a raw
        // contact with no name row has no phones here.
        db.execSQL("CREATE VIEW phones AS SELECT p._id AS _id, p.raw_contact_id AS contact_id,"
                + " p.data1 AS data1, p.data2 AS data2, c.display_name AS display_name,"
                + " c.display_name AS sort_key FROM data p JOIN contacts c"
                + " ON c._id = p.raw_contact_id WHERE p.mimetype = '" + PHONE + "'");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // The COLLATE LOCALIZED clause is dropped from the sort order before it reaches this
        // database.
        String order = sortOrder == null ? null : sortOrder.replace("COLLATE LOCALIZED", "");
        String path = uri.getPath();
        if (path.startsWith("/phone_lookup/")) {
            // Phone lookup matches the last path segment exactly against the stored number, with
            // no normalising.
            return db.query("phones", new String[]{"contact_id AS _id", "display_name"},
                    "data1 = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        // Paths under /data/phones go to the phones view, and every other path is answered from
        // contacts.
        String table = path.startsWith("/data/phones") ? "phones" : "contacts";
        return db.query(table, projection, selection, selectionArgs, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = uri.getPath().startsWith("/raw_contacts") ? "raw_contacts" : "data";
        // A failed db.insert returns -1, which then becomes the id on the returned URI.
        return ContentUris.withAppendedId(uri, db.insert(table, "_id", values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** The numbers that contacts of this name have. */
    public int numbersOf(String name) {
        try (Cursor cursor = db.query("phones", null, "display_name = ?", new String[]{name},
                null, null, null)) {
            return cursor.getCount();
        }
    }
}
