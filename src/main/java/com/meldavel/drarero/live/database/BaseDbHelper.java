/*
 * A base SQLiteOpenHelper whose onCreate and onUpgrade do nothing, so subclasses create tables on
 * demand by overriding onCreateTable, which TableCache calls with a table name. It also drops a
 * single table and lists table names by reading sqlite_master.
 */
package com.meldavel.drarero.live.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDbHelper extends SQLiteOpenHelper {
    /** log tag */
    protected final String tag = getClass().getSimpleName();

    public BaseDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // do nothing
    }

    public SQLiteDatabase readableDatabase() {
        return this.getReadableDatabase();
    }

    public SQLiteDatabase writableDatabase() {
        return this.getWritableDatabase();
    }

    /**
     * A null or empty name is skipped, and IF EXISTS turns dropping a missing table into a no-op
     * instead of an error.
     */
    public void dropTable(SQLiteDatabase db, String table) {
        if (null != table && table.length() != 0) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    public List<String> listTables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        // Filtering on type "table" returns user tables and may also return bookkeeping tables
        // such as android_metadata and sqlite_sequence, which dropAllTables callers skip by name.
        Cursor cursor = db.query("sqlite_master", new String[]{"name"}, "type=\"table\"", null, null, null, null);
        if (null != cursor && cursor.moveToFirst()) {
            do {
                tables.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        if (null != cursor) {
            cursor.close();
        }
        return tables;
    }

    public void onCreateTable(SQLiteDatabase db, String tableName){
        //do nothing
    }
}
