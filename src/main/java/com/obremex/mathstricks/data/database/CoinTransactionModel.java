/*
 * Room entity recording one coin change for a user: its direction, amount, the balance before and
 * after, a reason and optional metadata text. TransactionTypeConverter stores the direction as its
 * constant's name.
 */
package com.obremex.mathstricks.data.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;

/** One change of a user's coin balance (table made by migration 7→8). */
@Entity(tableName = "coin_transactions", indices = {
        @Index("user_id"), @Index("transaction_type"), @Index("timestamp")})
public class CoinTransactionModel {
    public enum TransactionType { EARNED, SPENT }

    @PrimaryKey(autoGenerate = true)
    public long id;
    @NonNull
    @ColumnInfo(name = "user_id")
    public String userId = "";
    @NonNull
    @ColumnInfo(name = "transaction_type")
    public TransactionType transactionType = TransactionType.EARNED;
    // Columns without ColumnInfo take the field's name.
    public int amount;
    @ColumnInfo(name = "balance_before")
    public int balanceBefore;
    @ColumnInfo(name = "balance_after")
    public int balanceAfter;
    @NonNull
    public String reason = "";
    public long timestamp;
    // The only text column here without @NonNull, so it may be null.
    public String metadata;

    /** Stores the transaction type under its constant's name. */
    public static class TransactionTypeConverter {
        @TypeConverter
        public static String fromType(TransactionType type) {
            return type == null ? null : type.name();
        }

        @TypeConverter
        public static TransactionType toType(String name) {
            // valueOf throws IllegalArgumentException for text that names no constant; null passes
            // through as null.
            return name == null ? null : TransactionType.valueOf(name);
        }
    }
}
