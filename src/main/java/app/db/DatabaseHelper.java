/*
 * Opens an SQLite database at a path built by joining a directory and a file name, and leaves the
 * schema work to subclasses.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * An SQLiteOpenHelper on a database file in a given directory (the directory ends with "/").
 */
public abstract class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String directory, String fileName,
                          SQLiteDatabase.CursorFactory factory, int version) {
        // The two parts are joined as they are, so "/db/" and "a.db" give "/db/a.db".
        super(context, directory + fileName, factory, version);
    }
}
