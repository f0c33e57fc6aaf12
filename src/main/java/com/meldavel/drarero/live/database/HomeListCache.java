/*
 * Caches the home panel list and the follow list in the home database, serializing each item into
 * its own row. Each save replaces a table's contents inside a transaction: it drops the table,
 * recreates it through onCreateTable, and then inserts the rows. Loads deserialize rows in query
 * order and return null when the table is missing or empty. The instance is a lazily created
 * singleton that release closes and clears.
 */
package com.meldavel.drarero.live.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.meldavel.drarero.live.KasConfigManager;
import com.meldavel.drarero.live.constants.ListItem;
import com.meldavel.drarero.live.constants.PannelItem;
import com.meldavel.drarero.live.utils.KasUtil;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.StringUtils;

public class HomeListCache extends TableCache {

    private static TableCache instance;

    public static TableCache getInstance() {
        if (instance == null) {
            instance = new HomeListCache();
        }
        return instance;
    }

    public HomeListCache() {
        dbHelper = new HomeDbHelper(KasConfigManager.application);
    }

    /**
     * closeAll closes the helper and any open cursor, and nulling the field makes the next
     * getInstance build a new helper.
     */
    public static void release() {
        if (null == instance) {
            return;
        }
        instance.closeAll();
        instance = null;
    }

    public synchronized void saveFollowList(List<ListItem> items) {
        if (items == null)
            return;
        // The drop, the recreate and every insert share one transaction, which is committed at
        // endTransaction because setTransactionSuccessful runs first.
        dbHelper.getReadableDatabase().beginTransaction();
        // dropTableQuietly removes the old table, and the inherited dropTable then calls
        // onCreateTable, so the table exists and is empty before the inserts.
        dropTableQuietly(HomeDbHelper.FOLLOW_CONTENT_TABLE);
        dropTable(HomeDbHelper.FOLLOW_CONTENT_TABLE);
        // An empty list still leaves an empty table behind, so a later loadFollowList returns null
        // instead of old rows.
        if (items != null && items.size() > 0) {
            for (ListItem item : items) {
                ContentValues cv = new ContentValues();
                cv.put(HomeDbHelper.COLUMN_DATA, KasUtil.serialize(item));
                dbHelper.getReadableDatabase().insert(HomeDbHelper.FOLLOW_CONTENT_TABLE, null, cv);
            }
        }
        dbHelper.getReadableDatabase().setTransactionSuccessful();
        dbHelper.getReadableDatabase().endTransaction();
    }

    public synchronized void saveHomeList(ArrayList<PannelItem> info) {
        if (info == null)
            return;
        // Follows the same drop, recreate and insert sequence as saveFollowList, except that a
        // SQLiteException thrown by endTransaction is swallowed.
        dbHelper.getReadableDatabase().beginTransaction();
        dropTableQuietly(HomeDbHelper.HOME_LIVE_TABLE);
        dropTable(HomeDbHelper.HOME_LIVE_TABLE);
        if (info.size() > 0) {
            for (PannelItem item : info) {
                ContentValues cv = new ContentValues();
                cv.put(HomeDbHelper.COLUMN_DATA, KasUtil.serialize(item));
                dbHelper.getReadableDatabase().insert(HomeDbHelper.HOME_LIVE_TABLE, null, cv);
            }
        }
        dbHelper.getReadableDatabase().setTransactionSuccessful();
        try {
            dbHelper.getReadableDatabase().endTransaction();
        } catch (SQLiteException _e) {
            // ignore
        }
    }

    /**
     * Returns null when the table is absent or has no rows. Rows that deserialize to null are
     * skipped, so the list can be shorter than the row count.
     */
    public ArrayList<ListItem> loadFollowList() {
        if (dbHelper == null || HomeDbHelper.FOLLOW_CONTENT_TABLE == null) {
            return null;
        }
        if (!hasTable(HomeDbHelper.FOLLOW_CONTENT_TABLE)) {
            return null;
        }

        Cursor cursor = dbHelper.getReadableDatabase().query(HomeDbHelper.FOLLOW_CONTENT_TABLE, null, null, null, null, null, null);
        ArrayList<ListItem> infoList = null;
        if (null != cursor && cursor.moveToFirst()) {
            infoList = new ArrayList<>();
            do {
                ListItem live = (ListItem) KasUtil.deserialize(cursor
                        .getBlob(cursor.getColumnIndexOrThrow(HomeDbHelper.COLUMN_DATA)));
                if (live != null)
                    infoList.add(live);
            } while (cursor.moveToNext());
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Unlike loadFollowList, each row is guarded. A row that fails to deserialize, or whose items
     * is empty, is dropped while the other rows still load.
     */
    public ArrayList<PannelItem> loadHomeList() {

        if (dbHelper == null || HomeDbHelper.HOME_LIVE_TABLE == null) {
            return null;
        }
        if (!hasTable(HomeDbHelper.HOME_LIVE_TABLE)) {
            return null;
        }

        Cursor cursor = dbHelper.getReadableDatabase().query(HomeDbHelper.HOME_LIVE_TABLE, null, null, null, null, null, null);
        ArrayList<PannelItem> infoList = null;
        if (null != cursor && cursor.moveToFirst()) {
            infoList = new ArrayList<>();
            do {
                try {
                    PannelItem live = (PannelItem) KasUtil.deserialize(cursor.getBlob(cursor
                            .getColumnIndexOrThrow(HomeDbHelper.COLUMN_DATA)));
                    if (live != null && !StringUtils.isEmpty(live.items)) {
                        infoList.add(live);
                    }
                } catch (Exception ex) {
                    // skip unreadable rows
                }
            } while (cursor.moveToNext());
        }

        if (null != cursor) {
            cursor.close();
        }

        return infoList;
    }

    /**
     * Keeps the bookkeeping tables and every table whose name starts with the home live table
     * name. The follow list is therefore removed while the home panel cache survives.
     */
    @Override
    public void dropAllTables() {
        List<String> tables = dbHelper.listTables(dbHelper.getReadableDatabase());
        List<String> filterList = new ArrayList<String>();
        for (String table : tables) {
            // filter
            if (table.compareTo("android_metadata") == 0 || table.compareTo("sqlite_sequence") == 0 || table.startsWith(HomeDbHelper.HOME_LIVE_TABLE)) {
                continue;
            }
            filterList.add(table);
        }
        // drop tables
        for (String table : filterList) {
            dropTableQuietly(table);
        }

        if (null != filterList) {
            filterList.clear();
        }
        if (null != tables) {
            tables.clear();
        }
    }

}
