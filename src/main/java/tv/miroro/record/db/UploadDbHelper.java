/*
 * Owns the SQLite schema, at version 4, for queued uploads and stored videos. onCreate builds both
 * tables. onUpgrade moves an old upload table forward one version at a time by adding columns,
 * recursing until it reaches the target. An old version with no upgrade step, or any downgrade,
 * drops the upload table and rebuilds it. The video store table is not altered or dropped here.
 */
package tv.miroro.record.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UploadDbHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "upload_databases.db";
    public static final String TABLE_UPLOAD = "Upload_Table";
    public static final String TABLE_VIDEO_STORE = "Video_Store";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_UPLOAD_STATUS = "UploadStatus";
    public static final String COLUMN_UPLOAD_PROCESS = "UploadProcess";
    public static final String COLUMN_NAME = "VideoName";
    public static final String COLUMN_FILE_PATH = "VideoFilePath";
    public static final String COLUMN_CATEGORY_ID = "CategoryId";
    public static final String COLUMN_SIZE = "VideoSize";
    public static final String COLUMN_DURATION = "VideoDuration";
    public static final String COLUMN_TITLE = "VideoTitle";
    public static final String COLUMN_THUMBNAIL = "VideoThumbnail";
    public static final String COLUMN_CATEGORY = "VideoCategory";
    public static final String COLUMN_DESC = "VideoDesc";
    public static final String COLUMN_KEY = "VideoKey";
    public static final String COLUMN_LABEL = "VideoLabel";
    /**
     * Raising this runs onUpgrade on existing databases. A new version needs its own step there,
     * or else the fallback drops the upload table.
     */
    private static final int DB_VERSION = 4;

    /**
     * IF NOT EXISTS lets onCreate run again after a drop without failing on the video store table,
     * which still exists.
     */
    private final String createUploadTableSql = "CREATE TABLE IF NOT EXISTS Upload_Table (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "VideoFilePath TEXT, VideoSize INTEGER, UploadStatus INTEGER, UploadProcess INTEGER, VideoDuration INTEGER, VideoTitle TEXT, "
            + "VideoCategory TEXT, VideoDesc TEXT, VideoKey TEXT, VideoName TEXT, VideoThumbnail TEXT, CategoryId TEXT, VideoLabel TEXT ); ";

    /**
     * File paths are unique in the store, so inserting a second row for the same path fails.
     */
    private final String createVideoStoreSql = "CREATE TABLE IF NOT EXISTS Video_Store (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "VideoFilePath TEXT UNIQUE, VideoSize INTEGER, VideoDuration INTEGER, VideoTitle TEXT, "
            + "VideoCategory TEXT, VideoDesc TEXT, VideoName TEXT,VideoThumbnail TEXT, CategoryId TEXT, VideoLabel TEXT ); ";

    public UploadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Uses the given name and version but always passes a null cursor factory.
     */
    public UploadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createUploadTableSql);
        db.execSQL(createVideoStoreSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The recursion stops here once the steps reach the target. For example, upgrading from 1
        // to 4 runs the steps for 1, 2 and 3, then stops because 4 equals 4.
        if (oldVersion == newVersion) {
            return;
        }
        if (oldVersion == 1) {
            // Each step adds the columns of the next version and then hands off to the following
            // step, so an older database runs every later step in order.
            db.execSQL("ALTER TABLE Upload_Table ADD VideoDesc TEXT");
            onUpgrade(db, 2, newVersion);
        } else if (oldVersion == 2) {
            db.execSQL("ALTER TABLE Upload_Table ADD VideoKey TEXT");
            onUpgrade(db, 3, newVersion);
        }else if (oldVersion == 3) {
            db.execSQL("ALTER TABLE Upload_Table ADD VideoLabel TEXT");
            db.execSQL("ALTER TABLE Upload_Table ADD VideoThumbnail TEXT");
            db.execSQL("ALTER TABLE Upload_Table ADD CategoryId TEXT");
            onUpgrade(db, 4, newVersion);
        } else {
            // This is reached for versions with no step, such as 0, or 4 when the target is
            // higher. The upload table and its rows are discarded and rebuilt with the full
            // schema.
            if (oldVersion != newVersion) {
                db.execSQL("DROP TABLE IF EXISTS Upload_Table");
                onCreate(db);
            }
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any downgrade discards queued uploads. The video store keeps its rows because onCreate
        // skips tables that already exist.
        db.execSQL("DROP TABLE IF EXISTS Upload_Table");
        onCreate(db);
    }
}
