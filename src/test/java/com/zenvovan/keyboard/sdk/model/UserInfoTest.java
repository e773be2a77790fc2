/*
 * Checks UserInfo's static next-time calculations across the day boundary and the due checks it
 * makes from a database row. The default time zone is set to Asia/Tokyo first, so the boundaries
 * are 04:00 and midnight local time in that zone.
 */
package com.zenvovan.keyboard.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.MatrixCursor;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    /**
     * Builds epoch milliseconds in the default zone; clear() zeroes seconds and milliseconds so
     * results compare exactly.
     */
    private static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * Column names must match the ones UserInfo reads. The cursor is closed right after
     * construction, so the assertions rely on the constructor having read the row.
     */
    private static UserInfo row(long loginBonusTime, long lotteryTime) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"user_id", "login_bonus_time", "lottery_count", "lottery_time"});
        cursor.addRow(new Object[] {"u", loginBonusTime, 3, lotteryTime});
        cursor.moveToFirst();
        UserInfo user = new UserInfo(cursor);
        cursor.close();
        return user;
    }

    @Test
    public void loginBonusAndLotteryTimesCrossTheDayBoundary() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        // The login bonus comes back at the next 04:00, the same day before it, the next day after.
        assertEquals(at(14, 4, 0), UserInfo.nextLoginBonusTime(at(14, 3, 30)));
        assertEquals(at(15, 4, 0), UserInfo.nextLoginBonusTime(at(14, 4, 0)));
        assertEquals(at(15, 4, 0), UserInfo.nextLoginBonusTime(at(14, 23, 30)));
        // The lottery comes back an hour later, past midnight too.
        assertEquals(at(15, 0, 30), UserInfo.nextLotteryTime(at(14, 23, 30)));

        UserInfo user = row(at(15, 4, 0), at(15, 0, 30));
        // The row's user_id "u" is enough for isLogin to report true.
        assertTrue(user.isLogin());
        assertEquals(3, user.getLotteryCount());
        // A stored time is due exactly at that instant; one minute earlier it is not.
        assertFalse(user.isLoginBonusTime(at(15, 3, 59)));
        assertTrue(user.isLoginBonusTime(at(15, 4, 0)));
        assertFalse(user.isLotteryTime(at(15, 0, 29)));
        assertTrue(user.isLotteryTime(at(15, 0, 30)));
        // A fresh row (times 0) is due at once.
        assertTrue(row(0L, 0L).isLoginBonusTime());
        assertTrue(row(0L, 0L).isLotteryTime());
    }
}
