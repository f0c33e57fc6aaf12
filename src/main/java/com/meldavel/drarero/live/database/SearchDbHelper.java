/*
 * A helper for the search database with three table families chosen by name prefix. History and
 * hot tables share a name, break point and time schema, and result tables store one BLOB per row.
 * Tables are created only on demand through onCreateTable.
 */
package com.meldavel.drarero.live.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class SearchDbHelper extends BaseDbHelper {

    public static String DB_NAME = "search.db";

    public static final int DB_VERSION = 1;

    public static final String HISTORY_TABLE_PREFIX = "search_history_";
    public static final String RESULT_TABLE_PREFIX = "search_result_";
    public static final String HOT_TABLE_PREFIX = "search_hot_";

    public static final String COLUMN_SEARCH_NAME = "search_name";
    public static final String COLUMN_BREAK_POINT = "break_point";
    public static final String COLUMN_SEARCH_TIME = "search_time";

    public static final int TYPE_HISTORY = 1;
    public static final int TYPE_RESULT = 2;
    public static final int TYPE_HOT = 3;

    /**
     * Column order matters because SearchHistoryCache.readItem reads by position. ID is index 0,
     * followed by name at 1, break point at 2 and time at 3.
     */
    private static final String HISTORY_SCHEMA = "(ID INTEGER PRIMARY KEY AUTOINCREMENT," +
            COLUMN_SEARCH_NAME + " TEXT," +
            COLUMN_BREAK_POINT + " TEXT," +
            COLUMN_SEARCH_TIME + " INTEGER);";

    private static final String RESULT_SCHEMA = "(ID INTEGER PRIMARY KEY AUTOINCREMENT, data BLOB);";

    public SearchDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //do nothing
    }

    @Override
    public void onCreateTable(SQLiteDatabase db, String table){
        if (table == null || db == null){
            return;
        }
        // The two checks are separate ifs, so each prefix produces one CREATE IF NOT EXISTS, and a
        // name matching none of the prefixes creates nothing.
        if (table.startsWith(HISTORY_TABLE_PREFIX) || table.startsWith(HOT_TABLE_PREFIX)) {
            db.execSQL("CREATE  TABLE IF NOT EXISTS " + table + HISTORY_SCHEMA);
        }
        if (table.startsWith(RESULT_TABLE_PREFIX)){
            db.execSQL("CREATE  TABLE IF NOT EXISTS " + table + RESULT_SCHEMA);
        }
    }

}
