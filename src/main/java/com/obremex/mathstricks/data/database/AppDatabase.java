/*
 * Sets up the app's Room database as a process-wide singleton: it lists the entity tables and type
 * converters, exposes generated DAO getters, and builds the database once in getInstance. Opening
 * an older file runs the version migrations in order. migration5To6 through migration8To9 carry
 * data forward step by step, while versions 3 and 4, and any version with no migration path, are
 * rebuilt empty. A shared four-thread executor is available for DAO calls off the main thread,
 * though main-thread queries are also allowed.
 */
package com.obremex.mathstricks.data.database;

import dao.CoinDao;
import dao.CoinTransactionDao;
import dao.FavoriteDao;
import dao.ShieldDao;
import dao.StreakDao;
import entities.AnswerEntity;
import entities.SessionRecord;

import android.content.Context;
import android.util.Log;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Room checks the opened schema against these entities after any migration, so the column names,
 * types and nullability written in the migrations below must match the entity definitions or
 * opening the database throws. Version 9 is the target that the migration chain ends at.
 */
@Database(
        entities = {
                FavoriteEntity.class,
                StreakRecordModel.class,
                CoinModel.class,
                CoinTransactionModel.class,
                UserShieldModel.class,
                SessionRecord.class,
                AnswerEntity.class,
        },
        version = 9,
        exportSchema = false
)
@TypeConverters({
        // Converters declared on the database apply to every entity and DAO in it, not just one
        // table.
        DateConverter.class,
        CoinTransactionModel.TransactionTypeConverter.class,
        MilestoneListConverter.class
})
public abstract class AppDatabase extends RoomDatabase {
    // Stays null until the first getInstance call and is then reused; it is only written inside
    // the synchronized getInstance.
    private static AppDatabase instance;

    // Executor for background database operations
    public static final ExecutorService executor = Executors.newFixedThreadPool(4);

    // Room generates the bodies of these abstract getters, and each returned DAO works on this
    // same database instance.
    public abstract FavoriteDao getFavoriteDao();

    public abstract StreakDao getStreakDao();
    public abstract CoinDao getCoinDao();
    public abstract CoinTransactionDao getCoinTransactionDao();
    public abstract ShieldDao getShieldDao();

    // Synchronized so two threads calling at once cannot each build a database. The application
    // context is used so the singleton does not hold onto the caller's Activity. A context passed
    // after the first call is ignored.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // For an installed version 5 file, Room runs 5→6, 6→7, 7→8 and 8→9 in sequence. A
            // version 7 file runs only the last two. A version 3 or 4 file has its tables dropped
            // and recreated empty, and the general destructive fallback does the same for any
            // other version with no path to 9.
            instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            AppDatabase.class,
                            "mtw_db"
                    )
                    .addMigrations(
                            migration5To6,
                            migration6To7,
                            migration7To8,
                            migration8To9
                    )
                    .fallbackToDestructiveMigrationFrom(3, 4)
                    .fallbackToDestructiveMigration()
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
    // Adds the shield, streak, coin and coin transaction tables with their indexes. Every
    // statement uses IF NOT EXISTS, so it does nothing when the table or index is already present.
    static final Migration migration7To8 = new Migration(7, 8) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            Log.d("AppDatabase", "Starting Migration 8→9: Adding Coins, Shields, Streaks");

            // UserShieldModel table
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `user_shields` (\n" +
                            "    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\n" +
                            "    `user_id` TEXT NOT NULL,\n" +
                            "    `shield_type` TEXT NOT NULL,\n" +
                            "    `quantity` INTEGER NOT NULL DEFAULT 0,\n" +
                            "    `lifetime_earned` INTEGER NOT NULL DEFAULT 0,\n" +
                            "    `lifetime_used` INTEGER NOT NULL DEFAULT 0,\n" +
                            "    `last_updated` INTEGER NOT NULL\n" +
                            ")"
            );
            // Non-unique, so several shield rows may share one user_id.
            database.execSQL(
                    "CREATE INDEX IF NOT EXISTS index_user_shields_user_id " +
                            "ON user_shields(user_id)"
            );

            // streak_records table
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS streak_records (" +
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "user_id TEXT NOT NULL, " +
                            "current_streak INTEGER NOT NULL DEFAULT 0, " +
                            "longest_streak INTEGER NOT NULL DEFAULT 0, " +
                            "last_login_date TEXT NOT NULL DEFAULT '', " +
                            "freeze_count INTEGER NOT NULL DEFAULT 0, " +
                            "lifetime_freezes_earned INTEGER NOT NULL DEFAULT 0, " +
                            "lifetime_freezes_used INTEGER NOT NULL DEFAULT 0, " +
                            "total_streak_breaks INTEGER NOT NULL DEFAULT 0, " +
                            "last_updated INTEGER NOT NULL DEFAULT 0, " +
                            "streak_start_date TEXT NOT NULL DEFAULT '', " +
                            "milestones_claimed TEXT NOT NULL DEFAULT ''" +
                            ")"
            );

            // Unique, so streak_records holds at most one row per user_id, and inserting a second
            // row for the same user breaks the constraint.
            database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS index_streak_records_user_id " +
                            "ON streak_records(user_id)"
            );

            // CoinModel table
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `user_coins` (" +
                            "    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "    `user_id` TEXT NOT NULL," +
                            "    `current_balance` INTEGER NOT NULL DEFAULT 0," +
                            "    `lifetime_earned` INTEGER NOT NULL DEFAULT 0," +
                            "    `lifetime_spent` INTEGER NOT NULL DEFAULT 0," +
                            "    `last_updated` INTEGER NOT NULL," +
                            "    `last_earned_timestamp` INTEGER NOT NULL DEFAULT 0," +
                            "    `last_spent_timestamp` INTEGER NOT NULL DEFAULT 0" +
                            ")"
            );

            // Same one-row-per-user rule as streak_records, here for coin balances.
            database.execSQL(
                    "CREATE UNIQUE INDEX IF NOT EXISTS `index_user_coins_user_id` " +
                            "ON `user_coins` (`user_id`)"
            );

            // CoinTransactionModel table
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `coin_transactions` (" +
                            "    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "    `user_id` TEXT NOT NULL," +
                            "    `transaction_type` TEXT NOT NULL," +
                            "    `amount` INTEGER NOT NULL," +
                            "    `balance_before` INTEGER NOT NULL," +
                            "    `balance_after` INTEGER NOT NULL," +
                            "    `reason` TEXT NOT NULL," +
                            "    `timestamp` INTEGER NOT NULL," +
                            "    `metadata` TEXT" +
                            ")"
            );

            // These three indexes are non-unique and let the transaction log be filtered by user,
            // type or time without a full scan. A user has many transaction rows.
            database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_coin_transactions_user_id` " +
                            "ON `coin_transactions` (`user_id`)"
            );

            // Many rows share each transaction_type, so this index cannot be unique.
            database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_coin_transactions_transaction_type` " +
                            "ON `coin_transactions` (`transaction_type`)"
            );

            // Supports range queries and ordering on the transaction timestamp.
            database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_coin_transactions_timestamp` " +
                            "ON `coin_transactions` (`timestamp`)"
            );

            Log.d("AppDatabase", "Migration 7→8 completed: Streak system, Coin system, and Shield System added");
        }
    };

    // Session records and their answers (SessionRecord, AnswerEntity), matching those entities.
    static final Migration migration8To9 = new Migration(8, 9) {
        // Columns without NOT NULL (userId, code, score, date, question, answer, correctAnswer)
        // accept nulls. timeTaken is INTEGER for a session and REAL for an answer.
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `session_records` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`userId` TEXT, `mode` INTEGER NOT NULL, `difficulty` INTEGER NOT NULL, `code` TEXT, "
                    + "`level` INTEGER NOT NULL, `score` TEXT, `correctCount` INTEGER NOT NULL, "
                    + "`wrongCount` INTEGER NOT NULL, `timeTaken` INTEGER NOT NULL, `date` INTEGER)");
            // recordId holds the id of a session_records row. No foreign key is declared, so
            // SQLite itself neither enforces the link nor removes answers with their session.
            database.execSQL("CREATE TABLE IF NOT EXISTS `session_answers` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`recordId` INTEGER NOT NULL, `userId` TEXT, `difficulty` INTEGER NOT NULL, `question` TEXT, "
                    + "`answer` TEXT, `correctAnswer` TEXT, `timeTaken` REAL NOT NULL, `correct` INTEGER NOT NULL)");
        }
    };

    // Does no schema work, but registering it gives Room a 5→6 step, so a version 5 file keeps its
    // data instead of being rebuilt.
    public static final Migration migration5To6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // No schema changes
        }
    };

    // Brings in the favorites table. Its workout_category, level and favorite_date columns are NOT
    // NULL, and chapterId may be null.
    public static final Migration migration6To7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Create 'favorites' table safely
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `favorites` (" +
                            "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`userId` TEXT NOT NULL, " +
                            "`workout_category` INTEGER NOT NULL, " +
                            "`chapterId` TEXT, " +
                            "`level` INTEGER NOT NULL, " +
                            "`favorite_date` INTEGER NOT NULL)"
            );
        }
    };
}
