/*
 * Stores scan results in the "history" table and reads them back as HistoryItem rows for the
 * history list. Every method builds its own HistoryDatabaseHelper from the activity, opens the
 * database, and closes it in finally through closeQuietly, so no connection outlives a call. Each
 * method swallows any exception: writes then do nothing, getAll returns the rows read so far, and
 * exists returns false.
 */
package app.scan;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

public final class HistoryDao {
    /**
     * Order matters: getAll reads the columns by index 0 to 5 in exactly this order.
     */
    private static final String[] allColumns = new String[]{"id", "text", "format", "type", "display", "timestamp"};

    /**
     * A single aggregate column, so exists reads one integer from the first row.
     */
    private static final String[] countColumns = new String[]{"COUNT(1)"};

    private static final String[] idColumns = new String[]{"id"};

    private final Activity activity;

    public HistoryDao(Activity activity) {
        this.activity = activity;
    }

    /**
     * Either argument may be null; the writing methods pass a null cursor because they open none.
     */
    private static void closeQuietly(Cursor cursor, SQLiteDatabase database) {

        if (cursor != null) {
            cursor.close();
        }
        if (database != null) {
            database.close();
        }

    }

    /**
     * The format is stored as the enum's name, which getAll turns back with BarcodeFormat.valueOf;
     * the timestamp is the time of this insert, not a time taken from the Result.
     */
    public void add(Result result, String type, String display) {

        ContentValues values = new ContentValues();
        values.put("text", result.getText());
        values.put("format", result.getBarcodeFormat().toString());
        values.put("type", type);
        values.put("display", display);
        values.put("timestamp", System.currentTimeMillis());

        SQLiteOpenHelper helper = new HistoryDatabaseHelper(activity);
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = helper.getWritableDatabase();
            // SQLite uses "timestamp" as the null-column hack only when values is empty, which it
            // never is here.
            sqLiteDatabase.insert("history", "timestamp", values);
        } catch (Exception ignored) {
        } finally {
            closeQuietly(null, sqLiteDatabase);
        }

    }

    public List getAll() {

        SQLiteOpenHelper helper = new HistoryDatabaseHelper(activity);

        List elements = new ArrayList();

        SQLiteDatabase sqldb = null;
        Cursor cursor = null;
        try {
            sqldb = helper.getReadableDatabase();
            // Newest first, so the list shows the latest scan at the top.
            cursor = sqldb.query("history", allColumns, null, null, null, null,
                    "timestamp DESC");
            // If valueOf meets a stored name it does not know, it throws, the catch ends the loop,
            // and only the rows before it are returned.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                String text = cursor.getString(1);
                String format = cursor.getString(2);
                String type = cursor.getString(3);
                String display = cursor.getString(4);
                long timestamp = cursor.getLong(5);
                // The stored format string is passed to BarcodeFormat.valueOf.
                Result result = new Result(text, null, null,
                        BarcodeFormat.valueOf(format), timestamp);
                // Every loaded row starts unchecked; its Result carries only the text, the format
                // and the stored timestamp, with no raw bytes or result points.
                HistoryItem item = new HistoryItem(result, id, type,
                        display, false);
                elements.add(item);
            }
        } catch (Exception ignored) {
        } finally {
            closeQuietly(cursor, sqldb);
        }
        return elements;
    }

    public void delete(int id) {
        SQLiteOpenHelper helper = new HistoryDatabaseHelper(activity);
        SQLiteDatabase sqLiteDatabase = null;

        try {
            sqLiteDatabase = helper.getWritableDatabase();
            // The id is an int concatenated into the where clause; an id with no row deletes
            // nothing.
            sqLiteDatabase.delete("history", "id=" + String.valueOf(id), null);
        } catch (Exception ignored) {
        } finally {
            closeQuietly(null, sqLiteDatabase);
        }
        return;
    }

    public boolean exists(String text) {

        SQLiteOpenHelper helper = new HistoryDatabaseHelper(activity);
        boolean exists = false;
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = helper.getReadableDatabase();
            // Exact match on text through a bound argument; for example, two saved scans of the
            // same text give COUNT 2, so exists is true.
            cursor = sqLiteDatabase.query("history", countColumns, "text=?",
                    new String[]{text}, null, null, null);
            cursor.moveToFirst();
            exists = cursor.getInt(0) > 0;
        } catch (Exception ignored) {
        } finally {
            closeQuietly(cursor, sqLiteDatabase);
        }
        return exists;
    }

    public void updateDisplay(String text, String display) {
        SQLiteOpenHelper helper = new HistoryDatabaseHelper(activity);
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = helper.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("display", display);

            // Changes display on every row with this exact text, not on one id.
            sqLiteDatabase.update("history", values, "text=?", new String[]{text});
        } catch (Exception ignored) {
        } finally {
            closeQuietly(null, sqLiteDatabase);
        }
        return;
    }

}
