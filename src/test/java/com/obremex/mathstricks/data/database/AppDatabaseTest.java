/*
 * Tests the Room database against files written by a plain SQLite helper at older schema versions,
 * then opened through AppDatabase so its migrations run. makeOldDatabase builds the old file using
 * the migration SQL itself, and rowCounts opens the singleton and reads one count per table. The
 * @After hook resets the singleton so each test opens the file anew. A test that writes several
 * versions under the same name must close the singleton and delete the file before writing the
 * next one.
 */
package com.obremex.mathstricks.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import dao.CoinTransactionDao;
import entities.AnswerEntity;
import entities.SessionRecord;
import session.SessionSummary;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() throws Exception {
        // Clears the singleton so the next test's getInstance opens the database again instead of
        // returning this test's instance.
        DatabaseReset.closeInstance();
    }

    /** Writes mtw_db at an old version: the favorites table (made "if not exists" by 6→7) with one
     *  row, and from version 8 the coin tables of 7→8 with one balance. */
    private void makeOldDatabase(int version) {
        // The helper is given the target version directly, so onCreate runs once on an absent file
        // and stamps it with that version; onUpgrade stays empty because every call starts from a
        // deleted or absent file.
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(context).name("mtw_db")
                        .callback(new SupportSQLiteOpenHelper.Callback(version) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                // Reusing the 6→7 migration gives every old version the same
                                // favorites table that the upgrade is expected to keep.
                                AppDatabase.migration6To7.migrate(db);
                                db.execSQL("INSERT INTO favorites (userId, workout_category, chapterId, level, favorite_date)"
                                        + " VALUES ('u', 1, 'chapter', 2, 0)");
                                // Versions 5 to 7 stop after the favorites row; only version 8
                                // also gets the coin tables and a balance of 50.
                                if (version < 8) return;
                                AppDatabase.migration7To8.migrate(db);
                                db.execSQL("INSERT INTO user_coins (user_id, current_balance, last_updated) VALUES ('u', 50, 0)");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        }).build());
        // Opening the writable database is what runs onCreate; closing the helper then releases
        // the file so Room can open it.
        helper.getWritableDatabase();
        helper.close();
    }

    /** Row counts of every table, which also fails if a table is missing. */
    private String rowCounts() {
        StringBuilder counts = new StringBuilder();
        // The first getWritableDatabase on Room's helper runs any migration from the stored
        // version, so a missing table shows up as a query failure in the loop below.
        SupportSQLiteDatabase db = AppDatabase.getInstance(context).getOpenHelper().getWritableDatabase();
        for (String table : new String[]{"favorites", "streak_records", "user_coins", "coin_transactions",
                "user_shields", "session_records", "session_answers"}) {
            try (Cursor cursor = db.query("SELECT COUNT(*) FROM " + table)) {
                cursor.moveToFirst();
                // Counts are appended without a separator, so each must stay a single digit for
                // the expected strings to read as one digit per table, in the array's order.
                counts.append(cursor.getInt(0));
            }
        }
        return counts.toString();
    }

    @Test
    public void freshDatabaseHasEveryTable() {
        assertEquals("0000000", rowCounts());
    }

    @Test
    public void versionsFiveToEightUpgradeKeepingRows() throws Exception {
        for (int version = 5; version <= 8; version++) {
            makeOldDatabase(version);
            // Following the table order of rowCounts, "1000000" means only the favorites row
            // survived, and "1010000" at version 8 adds the user_coins row.
            assertEquals("version " + version, version < 8 ? "1000000" : "1010000", rowCounts());
            // Closing the singleton and deleting the file lets the next pass write a fresh file,
            // so onCreate runs again at the next version.
            closeDatabase();
            context.deleteDatabase("mtw_db");
        }
    }

    @Test
    public void versionThreeIsRecreatedEmpty() {
        makeOldDatabase(3);
        // The favorites row written at version 3 does not survive: all seven tables exist but are
        // empty.
        assertEquals("0000000", rowCounts());
    }

    @Test
    public void recordsAnswersAndTasksRoundTrip() {
        CoinTransactionDao dao = AppDatabase.getInstance(context).getCoinTransactionDao();
        SessionRecord first = SessionRecord.create("u", 1, 2, "addition", 3, new SessionSummary("40", 4, 1, 30), new Date(1000));
        SessionRecord second = SessionRecord.create("u", 1, 2, "addition", 3, new SessionSummary("75", 8, 0, 25), new Date(2000));
        // The following id comparison and the answer's recordId rely on insertRecords writing the
        // generated key back into the entity.
        dao.insertRecords(first);
        dao.insertRecords(second);
        dao.insertRecords(SessionRecord.create("u", 1, 2, "addition", 4, new SessionSummary("10", 1, 3, 40), new Date(3000)));
        dao.insertRecords(SessionRecord.create("u", 1, 1, "addition", 5, new SessionSummary("10", 1, 3, 40), new Date(4000)));
        assertNotEquals(first.id, second.id);
        dao.insertAnswers(Arrays.asList(AnswerEntity.create(second.id, "u", 2, "3 + 4", "7", "7", 1.5f, true)));

        // Only the first two records share the user, both numbers, the category and level 3, so
        // the query returns "40" and "75", oldest first.
        List<SessionRecord> records = dao.getRecords("u", 1, 2, "addition", 3);
        assertEquals(Arrays.asList("40", "75"), Arrays.asList(records.get(0).score, records.get(1).score));
        // One task per level of difficulty 2, latest first; the overview casts the list to ArrayList.
        ArrayList<SessionRecord> tasks = (ArrayList<SessionRecord>) dao.getTasks(2, 1);
        assertEquals(Arrays.asList(4, 3), Arrays.asList(tasks.get(0).level, tasks.get(1).level));
        assertEquals(2, tasks.size());
        try (Cursor cursor = AppDatabase.getInstance(context).query("SELECT recordId, answer FROM session_answers", null)) {
            cursor.moveToFirst();
            // The answer row points at the second record by its generated id.
            assertEquals(second.id, cursor.getLong(0));
            assertEquals("7", cursor.getString(1));
        }
    }
}
