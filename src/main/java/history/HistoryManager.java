/*
 * Keeps one SQLite table of scans. initialize must run before any other method, because each of
 * them opens the database through the helper it builds. Writes go by text (add) or by row id
 * (favourite). Reads rebuild zxing results from the stored text, format name and time, sorted so
 * that list index and history number agree.
 */
package history;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import result.ResultHandler;

/**
 * The scan history in SQLite. Entries are numbered newest first; one text has one entry.
 */
public final class HistoryManager {
    private static final String TABLE = "history";
    private final Activity activity;
    private SQLiteOpenHelper helper;

    public HistoryManager(Activity activity) {
        this.activity = activity;
    }

    public void initialize() {
        // Version 1 with an empty onUpgrade; the table is created on the first database open.
        helper = new SQLiteOpenHelper(activity, "history.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE history (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT,"
                        + " format TEXT, timestamp INTEGER, favorite INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * A text already in the history gets the new format and time in its entry, and keeps its
     * favourite mark; any other text becomes a new entry.
     */
    public void addHistoryItem(Result result, ResultHandler handler) {
        ContentValues values = new ContentValues();
        values.put("text", result.getText());
        // Stored by enum name so that buildHistoryItems can rebuild it with valueOf.
        values.put("format", result.getBarcodeFormat().name());
        values.put("timestamp", result.getTimestamp());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Example: scanning "abc" twice updates the first row's time and format. update returns 0
        // only for a new text, which is then inserted with favourite at its default of 0.
        if (db.update(TABLE, values, "text = ?", new String[]{result.getText()}) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    /** All entries, newest first; an entry's index here is its number. */
    public List<HistoryItem> buildHistoryItems() {
        List<HistoryItem> items = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{"id", "text", "format", "timestamp", "favorite"},
                null, null, null, null, "timestamp DESC, id DESC");
        try {
            while (cursor.moveToNext()) {
                // Raw bytes and result points are not stored, so the rebuilt result carries null
                // for both.
                Result result = new Result(cursor.getString(1), null, null,
                        BarcodeFormat.valueOf(cursor.getString(2)), cursor.getLong(3));
                items.add(new HistoryItem(cursor.getLong(0), result, cursor.getInt(4) != 0));
            }
        } finally {
            // Closed even when a row fails to rebuild.
            cursor.close();
        }
        return items;
    }

    public HistoryItem buildHistoryItem(int number) {
        // Rebuilds the whole list to pick one entry; a number outside 0 to size − 1 throws
        // IndexOutOfBoundsException.
        return buildHistoryItems().get(number);
    }

    public void setFavorite(HistoryItem item, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put("favorite", favorite ? 1 : 0);
        // Stored as 1 or 0 by row id; the passed item keeps its old mark.
        helper.getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(item.getId())});
    }

    public void clearHistory() {
        // Removes every row, favourites included; AUTOINCREMENT keeps old ids from being reused.
        helper.getWritableDatabase().delete(TABLE, null, null);
    }
}
