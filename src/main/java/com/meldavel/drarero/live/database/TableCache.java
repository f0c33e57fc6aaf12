package com.meldavel.drarero.live.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for a cache that tracks one table name and an optional open cursor over it, backed by a
 * BaseDbHelper the subclass assigns. Methods use dbHelper without null checks, so they throw after
 * closeAll has cleared it.
 */
public abstract class TableCache {
    /** log tag */
    protected final String tag = getClass().getSimpleName();

    /* database cursor */
    protected Cursor cursor = null;

    /** table name to operate */
    protected String tableName = null;

    protected BaseDbHelper dbHelper = null;

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName(){
        return tableName;
    }

    /**
     * close current database cursor
     */
    public void closeCursor() {
        // May be called more than once; clearing the field turns later calls into no-ops.
        if (null != cursor) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
            cursor = null;
        }
    }

    /**
     * close database cursor and connection
     */
    public void closeAll() {
        // The helper is closed before the cursor, and dbHelper stays null afterwards.
        if (null != dbHelper) {
            dbHelper.close();
            dbHelper = null;
        }

        closeCursor();
    }

    /**
     * switch table and query it to cursor
     * 
     * @param tableName
     * @param orderBy
     */
    public void switchTable(String tableName, String orderBy) {
        // The same name returns at once without re-querying, so the existing cursor and its order
        // stay even if orderBy differs.
        if (null != this.tableName && this.tableName.equals(tableName)) {
            return;
        }

        this.tableName = tableName;

        queryTable(orderBy);
    }

    /**
     * switch table and query it to cursor, use default order by rule
     * @param tableName
     */
    public void switchTableDefaultOrder(String tableName) {
        switchTable(tableName, null);
    }

    /**
     * query current table
     */
    public void queryTableDefault() {
        queryTable(null);
    }

    /**
     * query current to database cursor
     * 
     * @param orderBy specific order
     */
    public void queryTable(String orderBy) {
        // If the current table is missing or tableName is null, the old cursor is left as it was.
        if (!hasCurrentTable()) {
            return;
        }
        if (null != cursor) {
            cursor.close();
            cursor = null;
        }

        // A null orderBy leaves row order to SQLite.
        cursor = dbHelper.getReadableDatabase().query(tableName, null, null, null, null, null, orderBy);
    }

    /**
     * create current table through the helper's table hook
     */
    public void dropCurrentTable() {
        // Runs the helper's create hook for the current table rather than dropping it; with
        // BaseDbHelper's default hook nothing happens.
        dbHelper.onCreateTable(dbHelper.writableDatabase(), tableName);
    }

    /**
     * create table through the helper's table hook
     * 
     * @param table table to create
     */
    public void dropTable(String table) {
        // Also runs the create hook, here for the given table.
        dbHelper.onCreateTable(dbHelper.writableDatabase(), table);
    }

    /**
     * drop table but no log error if fail
     * 
     * @param table table to drop
     */
    public void dropTableQuietly(String table) {
        // Any exception is swallowed, including a failure to open the database.
        try {
            dbHelper.dropTable(dbHelper.writableDatabase(), table);
        } catch (Exception _e) {
            // ignore
        }
    }

    /**
     * @param table name of table
     * @return rows count in table
     */
    public int countRows(String table) {
        // A null or missing table counts as zero rather than throwing.
        if (!hasTable(table))
            return 0;
        Cursor temp_cursor = dbHelper.getReadableDatabase().query(table, null, null, null, null, null, null);
        if (temp_cursor != null) {
            int count = temp_cursor.getCount();
            temp_cursor.close();
            return count;
        } else {
            return 0;
        }
    }

    public int countCurrentRows() {
        return countRows(tableName);
    }

    /**
     * check if current table is available
     * 
     * @return true if current table is available
     */
    public boolean hasCurrentTable() {
        boolean has = false;
        // Unlike hasTable, SQLite errors from listing tables propagate here.
        List<String> tables = dbHelper.listTables(dbHelper.getReadableDatabase());
        for (Iterator<String> it = tables.iterator(); it.hasNext();) {
            String tmpTable = it.next();
            if (null == tmpTable || null == tableName)
                continue;
            // Exact, case-sensitive match on the table name.
            if (tmpTable.compareTo(tableName) == 0) {
                has = true;
                break;
            }
        }
        if (null != tables) {
            tables.clear();
        }
        return has;
    }

    /**
     * check if specific table is available
     * 
     * @param table
     * @return true if table is available
     */
    public boolean hasTable(String table) {
        boolean has = false;
        try {
            if (table == null)
                return false;
            List<String> tables = dbHelper.listTables(dbHelper.getReadableDatabase());
            for (Iterator<String> it = tables.iterator(); it.hasNext();) {
                String tmpTable = it.next();
                if (null == tmpTable || null == table)
                    continue;
                if (tmpTable.compareTo(table) == 0) {
                    has = true;
                    break;
                }
            }
            if (null != tables) {
                tables.clear();
            }
        } catch (SQLiteException _e) {
            // ignore
        }

        return has;
    }

    /**
     * drop all tables
     */
    public void dropAllTables() {
        // Skips android_metadata and sqlite_sequence, which Android and SQLite maintain
        // themselves.
        List<String> tables = dbHelper.listTables(dbHelper.getReadableDatabase());
        List<String> filterList = new ArrayList<String>();
        for (String table : tables) {
            // filter
            if (table.compareTo("android_metadata") == 0 || table.compareTo("sqlite_sequence") == 0) {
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
