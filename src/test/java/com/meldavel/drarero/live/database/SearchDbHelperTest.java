package com.meldavel.drarero.live.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // until release.ReleaseApp joins the build
public class SearchDbHelperTest {

    @Test
    public void tablesAreCreatedByPrefixOnly() {
        SearchDbHelper helper = new SearchDbHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.writableDatabase();
        helper.onCreateTable(db, SearchDbHelper.HISTORY_TABLE_PREFIX + "u1");
        helper.onCreateTable(db, SearchDbHelper.RESULT_TABLE_PREFIX + "u1");
        helper.onCreateTable(db, "other_u1");
        assertTrue(helper.listTables(db).contains("search_history_u1"));
        assertTrue(helper.listTables(db).contains("search_result_u1"));
        assertFalse(helper.listTables(db).contains("other_u1"));
        helper.dropTable(db, "search_history_u1");
        assertFalse(helper.listTables(db).contains("search_history_u1"));
    }
}
