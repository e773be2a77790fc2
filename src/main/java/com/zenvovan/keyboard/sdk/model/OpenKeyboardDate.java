/*
 * Row model for a one-column database table holding a text value. getColumns lists the column for
 * the table schema, and the cursor constructor reads that column from the current row through
 * CursorUtil.
 */
package com.zenvovan.keyboard.sdk.model;

import android.database.Cursor;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.database.ColumnInfo;
import com.zenvovan.keyboard.sdk.util.CursorUtil;

import java.util.List;

public class OpenKeyboardDate {
    public static final String TABLE_NAME = "OpenKeyboardDate";
    private final String openKeyboardDate;

    public interface Column {
        ColumnInfo OPEN_KEYBOARD_DATE = ColumnInfo.of("open_keyboard_date", ColumnInfo.Type.TEXT, true);
    }

    public OpenKeyboardDate(Cursor cursor) {
        this.openKeyboardDate = CursorUtil.getString(Column.OPEN_KEYBOARD_DATE, cursor);
    }

    public static List<ColumnInfo> getColumns() {
        // Builds a new list on every call.
        return Lists.newArrayList(new ColumnInfo[]{Column.OPEN_KEYBOARD_DATE});
    }

    public String getOpenKeyboardDate() {
        return this.openKeyboardDate;
    }
}
