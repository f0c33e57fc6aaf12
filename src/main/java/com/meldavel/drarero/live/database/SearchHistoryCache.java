/*
 * Stores search history in the search database and also caches panel lists there as serialized
 * BLOBs. History uses one table named by the bare history prefix. Saving creates that table if
 * needed, replaces any row with the same title, inserts the new row and trims the table to
 * maxHistory, all in one transaction. Panel lists follow the same drop, recreate and insert
 * pattern as HomeListCache, under a table name the caller gives.
 */
package com.meldavel.drarero.live.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.constants.MessageInfo2;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.utils.KasUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryCache extends TableCache {

    private static final String TAG = "DBManager_Search";

    private static TableCache instance;
    /**
     * saveHistory deletes rows above this count after each insert.
     */
    private static int maxHistory = 20;
    private static final Object lock = new Object();

    public static TableCache getInstance() {
        if (instance == null) {
            instance = new SearchHistoryCache();
        }
        return instance;
    }

    public SearchHistoryCache() {
        dbHelper = new SearchDbHelper(KasConfigManager.application);
    }

    public static void release() {
        if (null == instance) {
            return;
        }
        instance.closeAll();
        instance = null;
    }

    /**
     * read a history item from cursor
     * 
     * @param cursor database cursor
     * @return info
     */
    private MessageInfo2 readItem(Cursor cursor) {
        // Reads by column position in the history schema, so a change in column order there shifts
        // these fields. A null cursor yields an empty object, not null.
        MessageInfo2 info = new MessageInfo2();
        if (cursor != null) {
            info.title = cursor.getString(1);
            info.content = cursor.getString(2);
            info.time = cursor.getLong(3);
        }
        return info;
    }

    /**
     * Sorting by search time descending puts the newest search first. Returns null when the table
     * is missing or empty.
     */
    public ArrayList<MessageInfo2> loadHistory() {
        final String table = getHistoryTableName();
        if (!hasTable(table)) {
            return null;
        }
        Cursor cursor = dbHelper
                .readableDatabase()
                .query(table, null, null, null, null, null,
                        SearchDbHelper.COLUMN_SEARCH_TIME + " DESC");

        ArrayList<MessageInfo2> historyList = null;
        if (null != cursor && cursor.moveToFirst()) {
            historyList = new ArrayList<>();
            do {
                MessageInfo2 item = readItem(cursor);
                if (item != null) {
                    historyList.add(item);
                }
            } while (cursor.moveToNext());
        }
        if (null != cursor) {
            cursor.close();
        }
        return historyList;
    }

    /**
     * load history rows from the current table cursor
     */
    public ArrayList<MessageInfo2> loadHistoryFromCursor() {
        // Uses the inherited tableName and shared cursor, and queries only when no cursor is open.
        // Reading continues from the cursor's current position, so a second call returns an empty
        // list because the cursor is already past the last row.
        if (!hasTable(tableName))
            return null;
        if (cursor == null)
            cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
        ArrayList<MessageInfo2> historyList = null;
        if (cursor != null) {
            historyList = new ArrayList<>();
            while (cursor.moveToNext()) {
                MessageInfo2 item = readItem(cursor);
                if (item != null) {
                    historyList.add(item);
                }
            }
        }
        return historyList;
    }

    /**
     * Moves the shared cursor instead of opening a new one, which also changes where
     * loadHistoryFromCursor resumes. A negative or out-of-range position returns null.
     */
    public MessageInfo2 getHistoryAt(int position) {
        if (!hasTable(tableName))
            return null;
        if (cursor == null)
            cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, null);
        if (position < 0 || cursor == null || !cursor.moveToPosition(position))
            return null;
        MessageInfo2 item = readItem(cursor);
        return item;
    }

    /**
     * Deletes every row whose search_name equals the item's title. Once saveHistory inserts again,
     * a repeated search leaves a single row.
     */
    public void deleteHistory(String scope, MessageInfo2 msgInfo) {
        if (!hasTable(scope)) {
            return;
        }
        dbHelper.getReadableDatabase().delete(scope, SearchDbHelper.COLUMN_SEARCH_NAME + "=?", new String[] { msgInfo.title });
    }

    /**
     * Keeps the bookkeeping tables and the tables whose names start with prefix. For example,
     * "search_history_" keeps the history table and drops the result and hot tables.
     */
    public void dropTablesExcept(String prefix) {
        List<String> tables = dbHelper.listTables(dbHelper.getReadableDatabase());
        List<String> filterList = new ArrayList<String>();
        for (String _table : tables) {
            // filter
            if (_table.compareTo("android_metadata") == 0 || _table.compareTo("sqlite_sequence") == 0
                    || _table.startsWith(prefix)) {
                continue;
            }
            filterList.add(_table);
        }
        // drop tables
        for (String _table : filterList) {
            dropTableQuietly(_table);
        }

        if (null != filterList) {
            filterList.clear();
        }
        if (null != tables) {
            tables.clear();
        }
    }

    /**
     * add search history
     *
     * @param msgInfo history item
     */
    public void saveHistory(String table, MessageInfo2 msgInfo) {
        if (msgInfo == null)
            return;

        try {
            // insert message to db
            dbHelper.getReadableDatabase().beginTransaction();

            // For a missing table, the inherited dropTable calls onCreateTable, which creates the
            // table with the history schema.
            if (!hasTable(table))
                dropTable(table);
            ContentValues val = toValues(msgInfo);
            // delete if exist
            deleteHistory(table, msgInfo);
            // insert value
            dbHelper.getWritableDatabase().insert(table, null, val);

            // set transaction successfully
            dbHelper.getReadableDatabase().setTransactionSuccessful();
            // keep at most maxHistory rows

            int count = countRows(table);

            // The trim runs inside the still-open transaction and commits with the insert. For
            // example, with 23 rows "limit 0,3" selects the search_time of the first 3 rows
            // returned, and every row carrying one of those times is deleted.
            if (count > maxHistory) {
                dbHelper.getWritableDatabase().execSQL(
                        "delete from " + table + " where " + SearchDbHelper.COLUMN_SEARCH_TIME + " in (select "
                                + SearchDbHelper.COLUMN_SEARCH_TIME + " from " + table + " limit 0,"
                                + (count - maxHistory) + ")");
            }

        } catch (SQLException _e) {
            // SQL errors are printed and swallowed, and the finally block still ends the
            // transaction. If setTransactionSuccessful was not reached, the work rolls back.
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(_e);
        } finally {
            // end transaction
            dbHelper.getReadableDatabase().endTransaction();
        }
    }

    /**
     * convert to ContentValues
     *
     * @param info history item
     * @return values
     */
    private ContentValues toValues(MessageInfo2 info) {
        if (info == null)
            return null;
        ContentValues values = new ContentValues();
        values.put(SearchDbHelper.COLUMN_SEARCH_NAME, info.title);
        values.put(SearchDbHelper.COLUMN_BREAK_POINT, info.content);
        values.put(SearchDbHelper.COLUMN_SEARCH_TIME, Long.valueOf(info.time));
        return values;
    }

    /**
     * Returns the break_point of the last row in query order, or null when the table is missing or
     * empty.
     */
    public String lastBreakPoint(String table) {
        String breakPoint = null;
        if (hasTable(table)) {
            Cursor cursor = dbHelper.getReadableDatabase().query(table, null, null, null, null, null, null);
            if (null != cursor && cursor.moveToLast()) {
                MessageInfo2 info = readItem(cursor);
                if (info != null) {
                    breakPoint = info.content;
                }
            }
            if (null != cursor) {
                cursor.close();
            }
        }
        return breakPoint;
    }

    /**
     * The lock serializes callers, so the create-if-missing step and saveHistory from two threads
     * cannot interleave on the shared history table.
     */
    public static void addHistory(MessageInfo2 msgInfo) {
        if (msgInfo == null)
            return;
        synchronized (lock) {
            final SearchHistoryCache dbManager = (SearchHistoryCache) SearchHistoryCache.getInstance();
            String tableName = SearchHistoryCache.getHistoryTableName();

            if (!dbManager.hasTable(tableName)) {
                dbManager.dropTable(tableName);
            }

            dbManager.saveHistory(tableName, msgInfo);
        }
    }

    /**
     * Each panel stores only its serialized items list in the data column; other panel fields are
     * lost. The recreate step makes a table only for names with a SearchDbHelper prefix, and of
     * those only the result schema has a data column.
     */
    public synchronized void savePannelList(String path, ArrayList<PannelItem> info) {
        if (info == null)
            return;
        dbHelper.getReadableDatabase().beginTransaction();
        dropTableQuietly(path);
        dropTable(path);
        if (info.size() > 0) {
            for (PannelItem item : info) {
                ContentValues cv = new ContentValues();
                if (item.items != null && item.items.size() > 0)
                    cv.put("data", KasUtil.serialize((Object) item.items));
                dbHelper.getReadableDatabase().insert(path, null, cv);
            }
        }
        dbHelper.getReadableDatabase().setTransactionSuccessful();
        dbHelper.getReadableDatabase().endTransaction();
    }

    /**
     * Rebuilds each PannelItem from its items list alone, leaving other fields at their defaults.
     * Rows whose items are null or empty are skipped.
     */
    public ArrayList<PannelItem> loadPannelList(String path) {

        if (dbHelper == null || path == null) {
            return null;
        }
        if (!hasTable(path)) {
            return null;
        }

        Cursor cursor = dbHelper.getReadableDatabase().query(path, null, null, null, null, null, null);
        ArrayList<PannelItem> infoList = null;
        if (null != cursor && cursor.moveToFirst()) {
            infoList = new ArrayList<>();
            do {
                PannelItem live = new PannelItem();
                live.items = (ArrayList) KasUtil.deserialize(cursor.getBlob(cursor
                        .getColumnIndexOrThrow("data")));
                if (live.items != null && live.items.size() > 0)
                    infoList.add(live);
            } while (cursor.moveToNext());
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * The name is the bare prefix with nothing appended, so all history goes into a single table.
     */
    public static String getHistoryTableName() {
        return SearchDbHelper.HISTORY_TABLE_PREFIX;
    }

}
