/*
 * Row model for a one-column integer table named SendAdjustLog. getColumns describes the schema,
 * and the constructor reads that integer from the cursor's current row.
 */
package com.zenvovan.keyboard.sdk.model;

import android.database.Cursor;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.database.ColumnInfo;

import java.util.List;

public class SendAdjustLog {
    public static final String TABLE_NAME = "SendAdjustLog";
    private final Integer sendAdjustLog;

    public interface Column {
        ColumnInfo SEND_ADJUST_LOG_OPEN_TUTORIAL_1 = ColumnInfo.of("send_adjust_log_open_tutorial_1", ColumnInfo.Type.INTEGER, true);
    }

    public SendAdjustLog(Cursor cursor) {
        // The cursor must be positioned on a row and contain this column, because the index lookup
        // uses the column's name.
        this.sendAdjustLog = Integer.valueOf(cursor.getInt(cursor.getColumnIndex(Column.SEND_ADJUST_LOG_OPEN_TUTORIAL_1.getName())));
    }

    public static List<ColumnInfo> getColumns() {
        return Lists.newArrayList(new ColumnInfo[]{Column.SEND_ADJUST_LOG_OPEN_TUTORIAL_1});
    }

    public Integer getSendAdjustLog() {
        return this.sendAdjustLog;
    }
}
