package com.zenvovan.keyboard.sdk.model;

import android.database.Cursor;

import com.google.common.collect.p4_2;
import com.google.common.reflect.r_2;
import com.zenvovan.keyboard.sdk.database.ColumnInfo;

import java.util.List;

public class OpenKeyboardDate {
    /**
     * Table holding the single TEXT column open_keyboard_date.
     */
    public static final String TABLE_NAME = "OpenKeyboardDate";
    private final String openKeyboardDate;

    public interface Column {
        ColumnInfo OPEN_KEYBOARD_DATE = ColumnInfo.of("open_keyboard_date", ColumnInfo.Type.TEXT, true);
    }

    public OpenKeyboardDate(Cursor cursor) {
        this.openKeyboardDate = r_2.g(Column.OPEN_KEYBOARD_DATE, cursor);
    }

    /**
     * Column list for this table, containing only OPEN_KEYBOARD_DATE.
     */
    public static List<ColumnInfo> getColumns() {
        return p4_2.X(new ColumnInfo[]{Column.OPEN_KEYBOARD_DATE});
    }

    public String getOpenKeyboardDate() {
        return this.openKeyboardDate;
    }
}
