/*
 * Opens the app's SQLite database at schema version 2 with a single history table. onCreate
 * creates the table. Any version change drops and recreates it, so every stored row is lost on
 * upgrade.
 */
package app.scan;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class HistoryDatabaseHelper extends SQLiteOpenHelper {

    HistoryDatabaseHelper(final Context context) {
        super(context, "twmobile.db", null, 2);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY, text TEXT, format TEXT, type TEXT, display TEXT, timestamp INTEGER);");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS history");
        onCreate(sqLiteDatabase);
    }
}
