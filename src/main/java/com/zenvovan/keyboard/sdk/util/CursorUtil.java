/*
 * Null-tolerant column reads: each getter looks the column up by name, and getInt and getBoolean
 * are built on getLong, so all numbers share its fallback.
 */
package com.zenvovan.keyboard.sdk.util;

import android.database.Cursor;

import com.zenvovan.keyboard.sdk.database.ColumnInfo;

/**
 * Reads one column of the cursor's current row by its ColumnInfo name. A column missing from the
 * cursor, or holding NULL, gives null for text and the column's default (else 0) for numbers.
 */
public final class CursorUtil {

    private CursorUtil() {
    }

    private static int indexOf(ColumnInfo column, Cursor cursor) {
        int index = cursor.getColumnIndex(column.getName());
        return index < 0 || cursor.isNull(index) ? -1 : index;
    }

    public static String getString(ColumnInfo column, Cursor cursor) {
        int index = indexOf(column, cursor);
        return index < 0 ? null : cursor.getString(index);
    }

    public static long getLong(ColumnInfo column, Cursor cursor) {
        int index = indexOf(column, cursor);
        if (index < 0) {
            // Example: a default of Integer 5 gives 5; a Boolean or String default gives 0.
            return column.getDefaultValue() instanceof Number ? ((Number) column.getDefaultValue()).longValue() : 0L;
        }
        return cursor.getLong(index);
    }

    public static int getInt(ColumnInfo column, Cursor cursor) {
        // The cast keeps the low 32 bits, so 4294967297 becomes 1.
        return (int) getLong(column, cursor);
    }

    public static boolean getBoolean(ColumnInfo column, Cursor cursor) {
        // Any nonzero value is true, a numeric default of 1 included; a non-numeric default gives
        // false.
        return getLong(column, cursor) != 0;
    }
}
