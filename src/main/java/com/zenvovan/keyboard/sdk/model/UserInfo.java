package com.zenvovan.keyboard.sdk.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.config.Config;
import com.zenvovan.keyboard.sdk.database.ColumnInfo;
import com.zenvovan.keyboard.sdk.util.CursorUtil;

import java.util.Calendar;
import java.util.List;

/**
 * The single UserInfo row: the logged-in user and the progress of the login bonus and the
 * lottery. LOGIN_BONUS_TIME and LOTTERY_TIME hold the epoch milliseconds from which the next one
 * is due; 0 means due now.
 */
public class UserInfo {

    public interface Column {
        ColumnInfo USER_ID = ColumnInfo.of("user_id", ColumnInfo.Type.TEXT);
        ColumnInfo OLD_USER_ID = ColumnInfo.of("old_user_id", ColumnInfo.Type.TEXT);
        ColumnInfo LOGIN_BONUS_TIME = ColumnInfo.of("login_bonus_time", ColumnInfo.Type.INTEGER, 0L);
        ColumnInfo LOTTERY_COUNT = ColumnInfo.of("lottery_count", ColumnInfo.Type.INTEGER, 0);
        ColumnInfo LOTTERY_TIME = ColumnInfo.of("lottery_time", ColumnInfo.Type.INTEGER, 0L);
        ColumnInfo PREV_AD = ColumnInfo.of("prev_ad", ColumnInfo.Type.TEXT);
        ColumnInfo IS_DONE_ACTIVATE_KEYBOARD = ColumnInfo.of("is_done_activate_keyboard", ColumnInfo.Type.INTEGER, 0);
    }

    private final String userId;
    private final String oldUserId;
    private final long loginBonusTime;
    private final int lotteryCount;
    private final long lotteryTime;
    private final boolean doneActivateKeyboard;

    public UserInfo(Cursor cursor) {
        this.userId = CursorUtil.getString(Column.USER_ID, cursor);
        this.oldUserId = CursorUtil.getString(Column.OLD_USER_ID, cursor);
        this.loginBonusTime = CursorUtil.getLong(Column.LOGIN_BONUS_TIME, cursor);
        this.lotteryCount = CursorUtil.getInt(Column.LOTTERY_COUNT, cursor);
        this.lotteryTime = CursorUtil.getLong(Column.LOTTERY_TIME, cursor);
        this.doneActivateKeyboard = CursorUtil.getBoolean(Column.IS_DONE_ACTIVATE_KEYBOARD, cursor);
    }

    public static List<ColumnInfo> getColumns() {
        return Lists.newArrayList(Column.USER_ID, Column.OLD_USER_ID, Column.LOGIN_BONUS_TIME, Column.LOTTERY_COUNT,
                Column.LOTTERY_TIME, Column.PREV_AD, Column.IS_DONE_ACTIVATE_KEYBOARD);
    }

    public String getUserId() {
        return this.userId;
    }

    public String getOldUserId() {
        return this.oldUserId;
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(this.userId);
    }

    public boolean isDoneActivateKeyboard() {
        return this.doneActivateKeyboard;
    }

    public int getLotteryCount() {
        return this.lotteryCount;
    }

    public boolean isLoginBonusTime() {
        return isLoginBonusTime(System.currentTimeMillis());
    }

    boolean isLoginBonusTime(long now) {
        return now >= this.loginBonusTime;
    }

    public boolean isLotteryTime() {
        return isLotteryTime(System.currentTimeMillis());
    }

    boolean isLotteryTime(long now) {
        return now >= this.lotteryTime;
    }

    /**
     * The login bonus comes back at the next local RESET_LOGIN_BONUS_HOUR o'clock.
     */
    public long nextLoginBonusTime() {
        return nextLoginBonusTime(System.currentTimeMillis());
    }

    static long nextLoginBonusTime(long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, Config.RESET_LOGIN_BONUS_HOUR);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * The next lottery comes LOTTERY_INTERVAL after this one.
     */
    public long nextLotteryTime() {
        return nextLotteryTime(System.currentTimeMillis());
    }

    static long nextLotteryTime(long now) {
        return now + Config.LOTTERY_INTERVAL;
    }
}
