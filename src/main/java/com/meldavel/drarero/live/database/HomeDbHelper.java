/*
 * A helper for the home cache database, whose tables hold one serialized object per row in a BLOB
 * column. Tables are created only through onCreateTable.
 */
package com.meldavel.drarero.live.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class HomeDbHelper extends BaseDbHelper {

    public static final String DB_NAME = "home.db";

    public static final int DB_VERSION = 1;

    public static final String HOME_LIVE_TABLE = "homelivenew";
    public static final String FOLLOW_CONTENT_TABLE = "followContent";

    public static final String COLUMN_DATA = "data";

    private static final String TABLE_SCHEMA = "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_DATA + " BLOB);";

    public HomeDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreateTable(SQLiteDatabase db, String table){
        // A name starting with "homelivenew" or exactly equal to "followContent" gets the shared
        // schema. Any other name is ignored.
        if (db != null && table != null){
            if (table.startsWith(HOME_LIVE_TABLE))
                db.execSQL("CREATE  TABLE IF NOT EXISTS " + table + TABLE_SCHEMA);
            else if (table.equals(FOLLOW_CONTENT_TABLE))
                db.execSQL("CREATE  TABLE IF NOT EXISTS " + table + TABLE_SCHEMA);
        }
    }
}
