/*
 * Defines the chat database and two column layouts for per-user tables in it, one for
 * conversations and one for messages. onCreate and onUpgrade are empty, so tables are made only on
 * demand by createTableIfAbsent. The prefix of the table name picks which schema is appended to
 * the CREATE statement, and ChatDbManager builds those names from ids.
 */
package com.meldavel.drarero.live.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.miroro.zues.utils.StringUtils;

public class ChatDbHelper extends SQLiteOpenHelper {

    public static final String CHAT_DB_TAG = "SQLite_Chat";

    public static final String DB_NAME = "im.db";

    public static final int DB_VERSION = 1;

    /**
     * Conversation tables are named with this prefix plus a user id, as built by
     * ChatDbManager.conversationTableName. For example, uid "42" gives "conversation_42".
     */
    public static final String CONVERSATION_TABLE_PREFIX = "conversation_";

    public static final String COLUMN_CID = "cid";
    public static final String COLUMN_CINDEX = "cindex";
    public static final String COLUMN_CTYPE = "ctype";
    public static final String COLUMN_CIMAGE = "cimage";
    public static final String COLUMN_CNAME = "cname";
    public static final String COLUMN_CCURRENT = "ccurrent";
    public static final String COLUMN_CUNREAD = "cunread";
    /**
     * This is appended directly after the table name, so it opens the column list and ends the
     * statement. Because cid is the primary key, each conversation id has one row.
     */
    public static final String CONVERSATION_SCHEMA = "(" + COLUMN_CID + " TEXT PRIMARY KEY NOT NULL,"
            + COLUMN_CINDEX + " INTEGER,"
            + COLUMN_CTYPE + " TINYINT,"
            + COLUMN_CIMAGE + " TEXT,"
            + COLUMN_CNAME + " TEXT,"
            + COLUMN_CCURRENT + " TINYINT,"
            + COLUMN_CUNREAD + " INTEGER);";

    public static final String MESSAGE_TABLE_PREFIX = "message_";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MSG_ID = "mmsgid";
    public static final String COLUMN_CHAT_TYPE = "mchattype";
    public static final String COLUMN_CONVERSATION = "mconversation";
    public static final String COLUMN_DIRECT = "mdirect";
    public static final String COLUMN_FROM = "mfrom";
    public static final String COLUMN_TO = "mto";
    public static final String COLUMN_BODY_TYPE = "mbodytype";
    public static final String COLUMN_BODY = "mbody";
    public static final String COLUMN_TIMESTAMP = "mtimestamp";
    public static final String COLUMN_LISTENED = "mlistened";
    public static final String COLUMN_IS_NEW = "misnew";
    /**
     * _id auto-increments, while mmsgid is UNIQUE NOT NULL, so inserting a second row with the
     * same message id violates the constraint. Timestamps are stored as TEXT.
     */
    public static final String MESSAGE_SCHEMA = "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_MSG_ID + " TEXT UNIQUE NOT NULL,"
            + COLUMN_CHAT_TYPE + " TINYINT,"
            + COLUMN_CONVERSATION + " TEXT,"
            + COLUMN_DIRECT + " TINYINT,"
            + COLUMN_FROM + " TEXT,"
            + COLUMN_TO + " TEXT,"
            + COLUMN_BODY_TYPE + " TINYINT,"
            + COLUMN_BODY + " TEXT,"
            + COLUMN_TIMESTAMP + " TEXT,"
            + COLUMN_LISTENED + " TINYINT,"
            + COLUMN_IS_NEW + " TINYINT);";

    public ChatDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Returns without doing anything for a null database or an empty name, and ignores a name
     * matching neither prefix. For example, "message_42_7" gets MESSAGE_SCHEMA, and IF NOT EXISTS
     * makes repeat calls harmless.
     */
    public void createTableIfAbsent(SQLiteDatabase db, String table) {
        if (null == db || StringUtils.isEmpty(table)) {
            return;
        }
        if (table.startsWith(CONVERSATION_TABLE_PREFIX)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + CONVERSATION_SCHEMA);
        } else if (table.startsWith(MESSAGE_TABLE_PREFIX)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + MESSAGE_SCHEMA);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }
}
