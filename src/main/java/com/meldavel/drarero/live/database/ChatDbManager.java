/*
 * A lazily created singleton that wraps one ChatDbHelper and does table-level housekeeping on the
 * chat database. It lists tables, tests whether a table exists, deletes a conversation row, and
 * drops per-user or per-conversation tables. Two static helpers build table names from user and
 * conversation ids, so every id-based method locates tables through the same naming scheme.
 */
package com.meldavel.drarero.live.database;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.meldavel.drarero.live.KasConfigManager;

import java.util.ArrayList;
import java.util.List;

import tv.miroro.zues.utils.StringUtils;

public class ChatDbManager {

    private static final String TAG = "DBManager_Chat";

    private static ChatDbManager instance;

    /**
     * Created lazily on first use; KasConfigManager.application must be set by then.
     */
    public static ChatDbManager getInstance() {
        // The unlocked check skips locking once the instance exists, and the second check inside
        // the lock stops two threads from both constructing it.
        if (instance == null) {
            synchronized (ChatDbManager.class) {
                if (instance == null) {
                    instance = new ChatDbManager();
                }
            }
        }
        return instance;
    }

    private ChatDbHelper dbHelper;

    private ChatDbManager() {
        dbHelper = new ChatDbHelper(KasConfigManager.application);
    }

    public SQLiteDatabase getWritableDb() {
        return dbHelper.getWritableDatabase();
    }

    /**
     * Queries sqlite_master afresh on each call and compares names exactly, including case. A null
     * name returns false without touching the database.
     */
    public boolean hasTable(String table) {
        boolean has = false;

        if (table != null) {
            List<String> tables = listTables(dbHelper.getReadableDatabase());

            for (String tmpTable : tables) {
                if (null != tmpTable && tmpTable.compareTo(table) == 0) {
                    has = true;
                    break;
                }
            }
            tables.clear();
        }
        return has;
    }

    public List<String> listTables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();

        Cursor cursor = db.query("sqlite_master", new String[] { "name" }, "type=\"table\"", null, null, null, null);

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

    public static String conversationTableName(String uid) {
        return ChatDbHelper.CONVERSATION_TABLE_PREFIX + uid;
    }

    /**
     * Empty ids or a missing table make this a no-op, and no table is created here. Otherwise it
     * deletes the row whose cid matches.
     */
    public void deleteConversation(String uid, String cid) {
        if(StringUtils.isEmpty(uid) || StringUtils.isEmpty(cid)){
            return;
        }
        String table = conversationTableName(uid);
        if(!hasTable(table)){
            return;
        }
        final SQLiteDatabase db = getWritableDb();
        db.delete(table, ChatDbHelper.COLUMN_CID + "=?", new String[]{cid});
    }

    /**
     * For uid "42" and conversation "7" this gives "message_42_7". An empty conversation id yields
     * the prefix "message_42_", which dropTablesForUser matches against.
     */
    public static String messageTableName(String uid, String conversationId) {
        return ChatDbHelper.MESSAGE_TABLE_PREFIX + uid + "_" + conversationId;
    }

    /**
     * Within one transaction, drops the user's conversation table and each table starting with the
     * user's message prefix. The trailing underscore keeps uid "4" from matching "message_42_7".
     * On a SQLException the transaction ends unmarked, so the drops roll back.
     */
    public void dropTablesForUser(String uid){
        if(StringUtils.isEmpty(uid)){
            return;
        }
        SQLiteDatabase db = getWritableDb();
        try {
            db.beginTransaction();
            List<String> tables = listTables(db);
            if(!StringUtils.isEmpty(tables)){
                for(String table : tables){
                    if(table.startsWith(messageTableName(uid, "")) || table.equals(conversationTableName(uid))){
                        db.execSQL("DROP TABLE IF EXISTS " + table);
                    }
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException _e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(_e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * IF EXISTS makes a missing table a no-op, and SQL errors are printed and swallowed instead of
     * being thrown.
     */
    public void dropMessageTable(String uid, String conversationId) {
        if(StringUtils.isEmpty(uid) || StringUtils.isEmpty(conversationId)){
            return;
        }
        SQLiteDatabase db = getWritableDb();
        try {
            String table = messageTableName(uid, conversationId);
            db.execSQL("DROP TABLE IF EXISTS " + table);
        } catch (SQLException _e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(_e);
        }
    }

}
