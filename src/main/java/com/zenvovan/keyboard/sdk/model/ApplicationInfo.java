package com.zenvovan.keyboard.sdk.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.database.ColumnInfo;
import com.zenvovan.keyboard.sdk.util.CursorUtil;

import java.util.Date;
import java.util.List;

/**
 * The single ApplicationInfo row: stamp switches and URLs, and the notice from the config. Dates
 * are stored as epoch milliseconds.
 */
public class ApplicationInfo {

    public interface Column {
        ColumnInfo STAMP_SEND_ENABLED = ColumnInfo.of("stamp_send_enabled", ColumnInfo.Type.INTEGER, 1);
        ColumnInfo STAMP_SAVE_ENABLED = ColumnInfo.of("stamp_save_enabled", ColumnInfo.Type.INTEGER, 1);
        ColumnInfo IS_DEBUG = ColumnInfo.of("is_debug", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo STAMP_LIST_URL = ColumnInfo.of("stamp_list_url", ColumnInfo.Type.TEXT);
        ColumnInfo STAMP_RECOMMENDS_URL = ColumnInfo.of("stamp_recommends_url", ColumnInfo.Type.TEXT);
        ColumnInfo STAMP_GET_URL = ColumnInfo.of("stamp_get_url", ColumnInfo.Type.TEXT);
        ColumnInfo STAMP_FOLDER_NAME = ColumnInfo.of("stamp_folder_name", ColumnInfo.Type.TEXT);
        ColumnInfo NOTICE_LIST_URL = ColumnInfo.of("notice_list_url", ColumnInfo.Type.TEXT);
        ColumnInfo NOTICE_DATE = ColumnInfo.of("notice_date", ColumnInfo.Type.INTEGER, 0L);
        ColumnInfo NOTICE_URL = ColumnInfo.of("notice_url", ColumnInfo.Type.TEXT);
        ColumnInfo READ_NOTICE_DATE = ColumnInfo.of("read_notice_date", ColumnInfo.Type.INTEGER, 0L);
    }

    private final boolean stampSendEnabled;
    private final boolean debug;
    private final String stampListURL;
    private final String stampRecommendsURL;
    private final String stampGetURL;
    private final String noticeListURL;
    private final long noticeDate;
    private final String newNoticeURL;
    private final long readNoticeDate;

    public ApplicationInfo(Cursor cursor) {
        this.stampSendEnabled = CursorUtil.getBoolean(Column.STAMP_SEND_ENABLED, cursor);
        this.debug = CursorUtil.getBoolean(Column.IS_DEBUG, cursor);
        this.stampListURL = CursorUtil.getString(Column.STAMP_LIST_URL, cursor);
        this.stampRecommendsURL = CursorUtil.getString(Column.STAMP_RECOMMENDS_URL, cursor);
        this.stampGetURL = CursorUtil.getString(Column.STAMP_GET_URL, cursor);
        this.noticeListURL = CursorUtil.getString(Column.NOTICE_LIST_URL, cursor);
        this.noticeDate = CursorUtil.getLong(Column.NOTICE_DATE, cursor);
        this.newNoticeURL = CursorUtil.getString(Column.NOTICE_URL, cursor);
        this.readNoticeDate = CursorUtil.getLong(Column.READ_NOTICE_DATE, cursor);
    }

    public static List<ColumnInfo> getColumns() {
        return Lists.newArrayList(Column.STAMP_SEND_ENABLED, Column.STAMP_SAVE_ENABLED, Column.IS_DEBUG, Column.STAMP_LIST_URL,
                Column.STAMP_RECOMMENDS_URL, Column.STAMP_GET_URL, Column.STAMP_FOLDER_NAME, Column.NOTICE_LIST_URL,
                Column.NOTICE_DATE, Column.NOTICE_URL, Column.READ_NOTICE_DATE);
    }

    public boolean isDebug() {
        return this.debug;
    }

    /**
     * A notice dated after the last one read.
     */
    public boolean hasNewNotice() {
        return this.noticeDate > this.readNoticeDate;
    }

    public String getNewNoticeURL() {
        return this.newNoticeURL;
    }

    public String getNoticeListURL() {
        return this.noticeListURL;
    }

    public Date getNoticeDate() {
        return new Date(this.noticeDate);
    }

    /**
     * Stamps can be listed and fetched only once the config has given their URLs.
     */
    public boolean isStampAvailable() {
        return !TextUtils.isEmpty(this.stampListURL) && !TextUtils.isEmpty(this.stampGetURL);
    }

    public boolean isStampSendEnabled() {
        return this.stampSendEnabled;
    }

    public String getStampListURL() {
        return this.stampListURL;
    }

    public String getStampGetURL() {
        return this.stampGetURL;
    }

    public String getStampRecommendsURL() {
        return this.stampRecommendsURL;
    }
}
