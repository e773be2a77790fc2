/*
 * Stores the keyboard SDK's settings, themes and user state in a local SQLite database behind one
 * shared instance, and tells listeners on the main thread when the current theme changes. Each
 * public read or write wraps its body in a ReadTask or WriteTask and hands it to runRead or
 * runWrite. These open the database, run the task, swallow any exception and close the database
 * again, synchronized on the instance so calls from different threads run one at a time. AdInfo,
 * ApplicationInfo, UserInfo, SendAdjustLog and OpenKeyboardDate are read through their first row
 * and updated without a WHERE clause. CustomTheme holds many themes keyed by ID, and its SELECTED
 * = 1 row is the current one.
 */
package com.zenvovan.keyboard.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback;
import com.zenvovan.keyboard.sdk.model.AdInfo;
import com.zenvovan.keyboard.sdk.model.ApplicationInfo;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.OpenKeyboardDate;
import com.zenvovan.keyboard.sdk.model.SendAdjustLog;
import com.zenvovan.keyboard.sdk.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.threeten.bp.LocalDateTime;

public class DatabaseManager {

    /**
     * Created lazily by sharedInstance; later calls return it unchanged and ignore their context
     * argument.
     */
    private static DatabaseManager instance;
    private final Context context;
    /**
     * Opened and closed around every task by runRead, runWrite and isFirst; no connection stays
     * open between calls.
     */
    private final OmegaDatabaseHelper dbHelper;
    /**
     * Bound to the main looper, so every theme-change notification, including the one the preset
     * task posts, runs on the main thread whatever thread made the call.
     */
    private final Handler mainHandler;
    /**
     * Plain ArrayList shared with NotifyThemeChangedTask through getListeners. It accepts
     * duplicates, and the notification loops read it when the posted runnable runs, not when it is
     * posted.
     */
    private final List<OnChangeThemeListener> listeners;

    /**
     * Receives the theme that became current; always called on the main thread through
     * mainHandler.
     */
    public interface OnChangeThemeListener {
        void onChangeTheme(final CustomTheme customTheme);
    }

    /**
     * Keeps the application context rather than the caller's, so the shared instance does not hold
     * on to an activity or service context; only the first call's context is ever used.
     */
    public static DatabaseManager sharedInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Private so that sharedInstance is the only way to obtain a manager.
     */
    private DatabaseManager(Context context) {
        this.context = context;
        dbHelper = new OmegaDatabaseHelper(context);
        mainHandler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList<>();
    }

    /**
     * Opens the database before reading isCreated, so the flag reflects whatever the helper did
     * while opening; the database is closed again before returning. Synchronized on the same
     * monitor as runRead and runWrite.
     */
    public synchronized boolean isFirst() {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        boolean isFirst = dbHelper.isCreated();
        if (database.isOpen()) {
            database.close();
        }
        return isFirst;
    }

    /**
     * Set Ad info.
     */
    public void setAdInfo(final String symbol,
                          final String token,
                          final String mediaId,
                          final String zoneId,
                          final String sdkKey,
                          final String unitId,
                          final String yUnitId,
                          final String termOfUseUrl,
                          final String privacyPolicyUrl,
                          final boolean isPreset,
                          final boolean isDebug) {
        // Writes all eleven columns through upsert: the first call on an empty table inserts the
        // row and later calls overwrite it, so AdInfo keeps a single row. The two booleans are
        // bound as 1 or 0.
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put(AdInfo.Column.SYMBOL.getName(), symbol);
                values.put(AdInfo.Column.TOKEN.getName(), token);
                values.put(AdInfo.Column.MEDIA_ID.getName(), mediaId);
                values.put(AdInfo.Column.ZONE_ID.getName(), zoneId);
                values.put(AdInfo.Column.SDK_KEY.getName(), sdkKey);
                values.put(AdInfo.Column.UNIT_ID.getName(), unitId);
                values.put(AdInfo.Column.Y_UNIT_ID.getName(), yUnitId);
                values.put(AdInfo.Column.TERM_OF_USE_URL.getName(), termOfUseUrl);
                values.put(AdInfo.Column.PRIVACY_POLICY_URL.getName(), privacyPolicyUrl);
                values.put(AdInfo.Column.IS_SERVER_PRESET_CUSTOM_THEME_USED.getName(), isPreset);
                values.put(AdInfo.Column.IS_DEBUG.getName(), isDebug);
                upsert(database, "AdInfo", values);
            }
        });
    }

    /**
     * Set advertisement delivery rate
     */
    public void setAdRate(final int rateMaio, final int rateAppLovin) {
        // Touches only the two rate columns. If AdInfo is still empty, upsert inserts a row
        // holding just these rates with every other column at its schema default, and a later
        // setAdInfo updates that same row.
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put(AdInfo.Column.MAIO_RATE.getName(), rateMaio);
                values.put(AdInfo.Column.APP_LOVIN_RATE.getName(), rateAppLovin);
                upsert(database, "AdInfo", values);
            }
        });
    }

    /**
     * Set application info
     */
    public void setApplicationInfo(final boolean stampSendEnabled, final boolean stampSaveEnabled, final boolean isDebug) {
        // Shares the single ApplicationInfo row with setStampInfo, setNoticeInfo and
        // readNewNotice. Each writes only its own columns, so these calls can come in any order
        // without erasing one another.
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put(ApplicationInfo.Column.STAMP_SEND_ENABLED.getName(), stampSendEnabled);
                values.put(ApplicationInfo.Column.STAMP_SAVE_ENABLED.getName(), stampSaveEnabled);
                values.put(ApplicationInfo.Column.IS_DEBUG.getName(), isDebug);
                upsert(database, "ApplicationInfo", values);
            }
        });
    }

    /**
     * Set stamp information
     * <p>
     * Set to ApplicationInfo table
     */
    public void setStampInfo(final String stampListUrl,
                             final String stampRecommendsUrl,
                             final String stampGetUrl) {
        // A null URL is written as NULL and replaces any earlier value in that column.
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put(ApplicationInfo.Column.STAMP_LIST_URL.getName(), stampListUrl);
                values.put(ApplicationInfo.Column.STAMP_RECOMMENDS_URL.getName(), stampRecommendsUrl);
                values.put(ApplicationInfo.Column.STAMP_GET_URL.getName(), stampGetUrl);
                upsert(database, "ApplicationInfo", values);
            }
        });
    }

    /**
     * Get ad information
     */
    public AdInfo getAdInfo(){
        // Builds the AdInfo from the first row only; returns null when the table is empty or when
        // the query throws, since runRead turns any exception into null.
        return runRead(new ReadTask<AdInfo>() {
            @Override
            public AdInfo read(SQLiteDatabase database) {
                Cursor cursor = database.query("AdInfo", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final AdInfo adInfo = new AdInfo(cursor);
                    cursor.close();
                    return adInfo;
                }
                cursor.close();
                return null;
            }
        });
    }

    /**
     * Get application information
     */
    public ApplicationInfo getApplicationInfo(){
        // Same first-row pattern as getAdInfo; null before any ApplicationInfo writer has run.
        return runRead(new ReadTask<ApplicationInfo>() {
            @Override
            public ApplicationInfo read(SQLiteDatabase database) {
                Cursor cursor = database.query("ApplicationInfo", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final ApplicationInfo applicationInfo = new ApplicationInfo(cursor);
                    cursor.close();
                    return applicationInfo;
                }
                cursor.close();
                return null;
            }
        });
    }

    /**
     * The current theme is the row with SELECTED = 1; only the first matching row is used. Null
     * when no theme is selected, for example after the selected theme was removed.
     */
    public CustomTheme getCurrentCustomTheme() {
        return runRead(new ReadTask<CustomTheme>() {
            @Override
            public CustomTheme read(SQLiteDatabase database) {
                Cursor cursor = database.query("CustomTheme", null, CustomTheme.Column.SELECTED.getName() + "=?", new String[] {String.valueOf(1)}, null, null, null);
                if (cursor.moveToFirst()) {
                    final CustomTheme currentTheme = new CustomTheme(cursor);
                    cursor.close();
                    return currentTheme;
                }
                cursor.close();
                return null;
            }
        });
    }

    /**
     * No duplicate check: a listener added twice is called twice per change.
     */
    public void addOnChangeThemeListener(OnChangeThemeListener listener) {
        listeners.add(listener);
    }

    /**
     * List.remove drops only the first occurrence, so a listener added twice needs two removals.
     */
    public void removeOnChangeThemeListener(OnChangeThemeListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void removeAllOnChangeThemeListener() {
        listeners.clear();
    }

    /**
     * Notifies listeners without touching the database, so the theme passed in need not match the
     * stored selection. The emptiness check happens at call time: if the list is empty then,
     * nothing is posted.
     */
    public void applyCurrentCustomTheme(final CustomTheme customTheme) {
        if (!listeners.isEmpty()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (OnChangeThemeListener listener : listeners) {
                        listener.onChangeTheme(customTheme);
                    }
                }
            });
        }
    }

    /**
     * Looks up by ID; null when no row matches or the query fails.
     */
    public CustomTheme getCustomTheme(final String id) {
        return runRead(new ReadTask<CustomTheme>() {
            @Override
            public CustomTheme read(SQLiteDatabase database) {
                Cursor cursor = database.query("CustomTheme", null, CustomTheme.Column.ID.getName() + "=?", new String[] {id}, null, null, null);
                if (cursor.moveToFirst()) {
                    final CustomTheme customTheme = new CustomTheme(cursor);
                    cursor.close();
                    return customTheme;
                }
                cursor.close();
                return null;
            }
        });
    }

    public void setCurrentCustomTheme(final CustomTheme customTheme) {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put(CustomTheme.Column.SELECTED.getName(), 0);
                // Clearing every selected flag first leaves at most one current theme. Both
                // updates run in the same transaction, so a failure in either rolls back both.
                database.update("CustomTheme", values, CustomTheme.Column.SELECTED.getName() + "=?", new String[] {"1"});

                values.clear();
                values.put(CustomTheme.Column.SELECTED.getName(), 1);
                // If no row has this ID, nothing ends up selected and getCurrentCustomTheme
                // returns null, yet the listeners below are still notified.
                database.update("CustomTheme", values, CustomTheme.Column.ID.getName() + "=?", new String[] {customTheme.getId()});

                // Posted from inside the write task, so listeners run later on the main thread,
                // and only if both updates returned without throwing.
                if (!listeners.isEmpty()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (OnChangeThemeListener listener : listeners) {
                                listener.onChangeTheme(customTheme);
                            }
                        }
                    });
                }
            }
        });
    }
 
    public void addCustomTheme(final String id,
                               final int textColor,
                               final int lineColor,
                               final String typeface,
                               final CustomTheme.Type type) {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                // New themes start unselected, with CREATED and MODIFIED set to the same
                // epoch-millisecond time. Brightness, blur, font size, key sets and transparency
                // are not written here and take their schema defaults.
                ContentValues values = new ContentValues();
                values.put(CustomTheme.Column.ID.getName(), id);
                values.put(CustomTheme.Column.SELECTED.getName(), 0);
                values.put(CustomTheme.Column.TEXT_COLOR.getName(), textColor);
                values.put(CustomTheme.Column.LINE_COLOR.getName(), lineColor);
                values.put(CustomTheme.Column.TYPEFACE.getName(), typeface);
                values.put(CustomTheme.Column.TYPE.getName(), type.getId());
                long time = System.currentTimeMillis();
                values.put(CustomTheme.Column.CREATED.getName(), time);
                values.put(CustomTheme.Column.MODIFIED.getName(), time);
                // insert reports a rejected row by returning -1 rather than throwing; that value
                // is not checked, so the caller gets no sign if the row is not added.
                database.insert("CustomTheme", null, values);
            }
        });
    }

    public void addCustomTheme(final CustomTheme customTheme) {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put(CustomTheme.Column.ID.getName(), customTheme.getId());
                values.put(CustomTheme.Column.SELECTED.getName(), 0);
                values.put(CustomTheme.Column.TEXT_COLOR.getName(), customTheme.getTextColor());
                values.put(CustomTheme.Column.LINE_COLOR.getName(), customTheme.getLineColor());
                values.put(CustomTheme.Column.TYPEFACE.getName(), customTheme.getTypeface());
                values.put(CustomTheme.Column.TYPE.getName(), customTheme.getType().getId());
                values.put(CustomTheme.Column.BRIGHTNESS.getName(), customTheme.getBrightness());
                values.put(CustomTheme.Column.BLUR.getName(), customTheme.getBlur());
                values.put(CustomTheme.Column.FONT_SIZE.getName(), customTheme.getFontSize());
                // A null key background set or interactive image set throws here; runWrite
                // swallows the exception and rolls back, so no row is added.
                values.put(CustomTheme.Column.KEY_BACKGROUND_SET_ID.getName(), customTheme.getKeyBackgroundSet().getId());
                values.put(CustomTheme.Column.KEY_INTERACTIVE_SET_ID.getName(), customTheme.getInteractiveImageSet().getId());
                values.put(CustomTheme.Column.TRANSPARENCY.getName(), customTheme.getTransparency());
                long time = System.currentTimeMillis();
                values.put(CustomTheme.Column.CREATED.getName(), time);
                values.put(CustomTheme.Column.MODIFIED.getName(), time);
                database.insert("CustomTheme", null, values);
            }
        });
    }

    public boolean canRemoveCustomThemes(final int maxThemesNum) {
        return runRead(new ReadTask<Boolean>() {
            @Override
            public Boolean read(SQLiteDatabase database) {
                // Counts only USER_IMAGE themes that are not selected, so the current theme never
                // counts toward the limit. With maxThemesNum 10, ten unselected user themes plus
                // the selected one give a count of 10, and the result is true.
                final long count = DatabaseUtils.queryNumEntries(database, "CustomTheme", CustomTheme.Column.TYPE.getName() + " = ? AND " + CustomTheme.Column.SELECTED.getName() + " = ?", new String[]{String.valueOf(CustomTheme.Type.USER_IMAGE.getId()), String.valueOf(0)});
                return count >= maxThemesNum;
            }
        });
    }

    public long getNumCustomThemes(final CustomTheme.Type themeType) {
        return runRead(new ReadTask<Long>() {
            @Override
            public Long read(SQLiteDatabase database) {
                // Counts every row of the type, the selected one included, unlike
                // canRemoveCustomThemes.
                return DatabaseUtils.queryNumEntries(database, "CustomTheme", CustomTheme.Column.TYPE.getName() + " = ?", new String[] {String.valueOf(themeType.getId())});
            }
        });
    }

    public List<CustomTheme> getCustomThemes(final CustomTheme.Type type, final CustomTheme.Sort sort) {
        return runRead(new ReadTask<List<CustomTheme>>() {
            @Override
            public List<CustomTheme> read(SQLiteDatabase database) {
                // Orders by CREATED followed by the text from sort.getSort(), so themes come back
                // by creation time in the direction the Sort gives.
                Cursor cursor = database.query("CustomTheme", null, CustomTheme.Column.TYPE.getName() + "=?", new String[] {String.valueOf(type.getId())}, null, null, CustomTheme.Column.CREATED.getName() + " " + sort.getSort());
                // An empty result gives a new empty list; null comes back only if moveToFirst
                // fails on a non-empty cursor or runRead catches an exception.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return new ArrayList<>();
                }
                if (cursor.moveToFirst()) {
                    final List<CustomTheme> customThemes = new ArrayList<>();
                    // A do-while reads the row moveToFirst already positioned before moveToNext
                    // advances.
                    do {
                        final CustomTheme customTheme = new CustomTheme(cursor);
                        customThemes.add(customTheme);
                    } while (cursor.moveToNext());
                    cursor.close();
                    return customThemes;
                }
                cursor.close();
                return null;
            }
        });
    }

    public void removeCustomTheme(final CustomTheme customTheme) {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                // Deletes by ID only. Listeners are not notified, and if this was the selected
                // theme, no theme is current afterwards.
                database.delete("CustomTheme", CustomTheme.Column.ID.getName() + "=?", new String[] {customTheme.getId()});
            }
        });
    }

    public void removeCustomTheme(final String id) {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                database.delete("CustomTheme", CustomTheme.Column.ID.getName() + "=?", new String[] {id});
            }
        });
    }

    public void updateCustomTheme(final String id,
                                  final int textColor,
                                  final int lineColor,
                                  final String typeface) {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                // Leaves TYPE, SELECTED and CREATED alone and bumps only MODIFIED; an ID with no
                // row changes nothing.
                ContentValues values = new ContentValues();
                values.put(CustomTheme.Column.TEXT_COLOR.getName(), textColor);
                values.put(CustomTheme.Column.LINE_COLOR.getName(), lineColor);
                values.put(CustomTheme.Column.TYPEFACE.getName(), typeface);
                long time = System.currentTimeMillis();
                values.put(CustomTheme.Column.MODIFIED.getName(), time);
                database.update("CustomTheme", values, CustomTheme.Column.ID.getName() + "=?", new String[] {id});
            }
        });
    }

    public void updateCustomTheme(final CustomTheme customTheme) {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                // Rewrites every visual column from the object but not ID, TYPE, SELECTED or
                // CREATED, so the theme's type and its place in the CREATED order stay as stored.
                ContentValues values = new ContentValues();
                values.put(CustomTheme.Column.TEXT_COLOR.getName(), customTheme.getTextColor());
                values.put(CustomTheme.Column.LINE_COLOR.getName(), customTheme.getLineColor());
                values.put(CustomTheme.Column.TYPEFACE.getName(), customTheme.getTypeface());
                values.put(CustomTheme.Column.BRIGHTNESS.getName(), customTheme.getBrightness());
                values.put(CustomTheme.Column.BLUR.getName(), customTheme.getBlur());
                values.put(CustomTheme.Column.FONT_SIZE.getName(), customTheme.getFontSize());
                values.put(CustomTheme.Column.KEY_BACKGROUND_SET_ID.getName(), customTheme.getKeyBackgroundSet().getId());
                values.put(CustomTheme.Column.KEY_INTERACTIVE_SET_ID.getName(), customTheme.getInteractiveImageSet().getId());
                values.put(CustomTheme.Column.TRANSPARENCY.getName(), customTheme.getTransparency());
                long time = System.currentTimeMillis();
                values.put(CustomTheme.Column.MODIFIED.getName(), time);
                database.update("CustomTheme", values, CustomTheme.Column.ID.getName() + "=?", new String[] {customTheme.getId()});
            }
        });
    }

    public void setCurrentCustomThemeUsingPreset(final CustomTheme customTheme, final CreateThemeCallback callback) {
        // Runs PresetThemeWriteTask inside runWrite's transaction. The callback is reached only
        // through the notification that task posts, so if the write throws, the callback is never
        // called.
        runWrite(new PresetThemeWriteTask(this, customTheme, callback));
    }

    public void setSendAdjustLog() {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put(SendAdjustLog.Column.SEND_ADJUST_LOG_OPEN_TUTORIAL_1.getName(), 1);
                // Inserts a new row on every call rather than upserting. getSendAdjustLog reads
                // only the first row and updateSendAdjustLog updates them all, so extra rows do
                // not change what is read.
                database.insert("SendAdjustLog", null, values);
            }
        });
    }
    
    public void updateSendAdjustLog() {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put(SendAdjustLog.Column.SEND_ADJUST_LOG_OPEN_TUTORIAL_1.getName(), 1);
                // No WHERE clause: every row gets the flag, and on an empty table nothing is
                // written.
                database.update("SendAdjustLog", values, null, null);
            }
        });
    }

    public SendAdjustLog getSendAdjustLog() {
        // First row only; null until setSendAdjustLog has inserted one.
        return runRead(new ReadTask<SendAdjustLog>() {
            @Override
            public SendAdjustLog read(SQLiteDatabase database) {
                Cursor cursor = database.query("SendAdjustLog", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final SendAdjustLog log = new SendAdjustLog(cursor);
                    cursor.close();
                    return log;
                }
                cursor.close();
                return null;
            }
        });
    }

    public void setOpenKeyboardDate() {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                // Stores the local time as the ISO-8601 text from LocalDateTime.toString, with no
                // zone or offset. Like setSendAdjustLog, this inserts a new row on each call.
                String date = LocalDateTime.now().toString();
                values.put(OpenKeyboardDate.Column.OPEN_KEYBOARD_DATE.getName(), date);
                database.insert("OpenKeyboardDate", null, values);
            }
        });
    }

    public void updateOpenKeyboardDate() {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                String date = LocalDateTime.now().toString();
                values.put(OpenKeyboardDate.Column.OPEN_KEYBOARD_DATE.getName(), date);
                // Rewrites the date in every row; does nothing until setOpenKeyboardDate has
                // inserted one.
                database.update("OpenKeyboardDate", values, null, null);
            }
        });
    }

    public OpenKeyboardDate getOpenKeyboardDate() {
        return runRead(new ReadTask<OpenKeyboardDate>() {
            @Override
            public OpenKeyboardDate read(SQLiteDatabase database) {
                final Cursor cursor = database.query("OpenKeyboardDate", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final OpenKeyboardDate openKeyboardDate = new OpenKeyboardDate(cursor);
                    cursor.close();
                    return openKeyboardDate;
                }
                cursor.close();
                return null;
            }
        });
    }

    public void readNewNotice() {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                // Marks the current notice as read by copying NOTICE_DATE into READ_NOTICE_DATE as
                // epoch milliseconds. The read runs under runWrite's lock and transaction, so no
                // other call through this manager changes the row between the read and the update.
                // With no ApplicationInfo row, nothing is written.
                final Cursor cursor = database.query("ApplicationInfo", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final ApplicationInfo info = new ApplicationInfo(cursor);
                    cursor.close();

                    final ContentValues values = new ContentValues();
                    values.put(ApplicationInfo.Column.READ_NOTICE_DATE.getName(), info.getNoticeDate().getTime());
                    database.update("ApplicationInfo", values, null, null);
                } else {
                    cursor.close();
                }
            }
        });
    }

    public void setNoticeInfo(final String noticeListUrl,
                              final Date noticeDate,
                              final String noticeUrl) {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                ContentValues values = new ContentValues();
                values.put(ApplicationInfo.Column.NOTICE_LIST_URL.getName(), noticeListUrl);
                // A null date stores the column's default value instead of NULL, cast to long to
                // match how real dates are stored as epoch milliseconds.
                if (noticeDate != null) {
                    values.put(ApplicationInfo.Column.NOTICE_DATE.getName(), noticeDate.getTime());
                } else {
                    values.put(ApplicationInfo.Column.NOTICE_DATE.getName(), (long) ApplicationInfo.Column.NOTICE_DATE.getDefaultValue());
                }
                values.put(ApplicationInfo.Column.NOTICE_URL.getName(), noticeUrl);
                upsert(database, "ApplicationInfo", values);
            }
        });
    }

    public void setUserId(final String userId) {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                // The single UserInfo row is read first, so the update can depend on both the
                // current and the old user ID.
                final Cursor cursor = database.query("UserInfo", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final UserInfo userInfo = new UserInfo(cursor);
                    cursor.close();

                    // TextUtils.equals treats two nulls as equal, so repeating the current ID, or
                    // passing null while already logged out, writes nothing.
                    if (TextUtils.equals(userId, userInfo.getUserId())) {
                        return;
                    }
                    final ContentValues values = new ContentValues();
                    // An empty or null ID logs out: the current ID moves to OLD_USER_ID, so a
                    // later login can be recognised as the same user.
                    if (TextUtils.isEmpty(userId)) {
                        values.putNull(UserInfo.Column.USER_ID.getName());
                        values.put(UserInfo.Column.OLD_USER_ID.getName(), userInfo.getUserId());
                    } else {
                        values.put(UserInfo.Column.USER_ID.getName(), userId);
                        values.putNull(UserInfo.Column.OLD_USER_ID.getName());

                        // Logging back in with the ID kept in OLD_USER_ID keeps the bonus and
                        // lottery state, and any other ID resets it. With user null and old "A",
                        // setUserId("A") keeps the counters, while setUserId("B") zeroes them.
                        if (!TextUtils.equals(userId, userInfo.getOldUserId())) {
                            values.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
                            values.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
                            values.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
                            values.putNull(UserInfo.Column.PREV_AD.getName());
                            values.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
                        }
                    }
                    database.update("UserInfo", values, null, null);
                } else {
                    // First use: inserts the single UserInfo row with the given ID, which may be
                    // null or empty, and zeroed counters.
                    cursor.close();
                    final ContentValues values = new ContentValues();
                    values.put(UserInfo.Column.USER_ID.getName(), userId);
                    values.putNull(UserInfo.Column.OLD_USER_ID.getName());
                    values.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
                    values.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
                    values.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
                    values.putNull(UserInfo.Column.PREV_AD.getName());
                    values.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
                    database.insert("UserInfo", null, values);
                }
            }
        });
    }

    public void deleteUserId() {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                final Cursor cursor = database.query("UserInfo", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final UserInfo userInfo = new UserInfo(cursor);
                    cursor.close();
                    // Already logged out: leaves OLD_USER_ID as it is rather than overwriting it
                    // with an empty ID.
                    if (TextUtils.isEmpty(userInfo.getUserId())) {
                        return;
                    }
                    final ContentValues values = new ContentValues();
                    values.putNull(UserInfo.Column.USER_ID.getName());
                    values.put(UserInfo.Column.OLD_USER_ID.getName(), userInfo.getUserId());
                    database.update("UserInfo", values, null, null);
                } else {
                    // With no row, inserts the same blank row as initUserInfo, so the table is not
                    // left empty after this call.
                    cursor.close();
                    final ContentValues values = new ContentValues();
                    values.putNull(UserInfo.Column.USER_ID.getName());
                    values.putNull(UserInfo.Column.OLD_USER_ID.getName());
                    values.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
                    values.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
                    values.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
                    values.putNull(UserInfo.Column.PREV_AD.getName());
                    values.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
                    database.insert("UserInfo", null, values);
                }
            }
        });
    }

    public void doneActivateKeyboard() {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                final Cursor cursor = database.query("UserInfo", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final UserInfo userInfo = new UserInfo(cursor);
                    cursor.close();
                    // isLogin, from UserInfo, gates the flag; when it is false, nothing is
                    // written.
                    if (!userInfo.isLogin()) {
                        return;
                    }
                    final ContentValues values = new ContentValues();
                    values.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 1);
                    database.update("UserInfo", values, null, null);
                } else {
                    // An empty table gets a blank row with the flag still 0, so the first call on
                    // a fresh database does not record activation.
                    cursor.close();
                    final ContentValues values = new ContentValues();
                    values.putNull(UserInfo.Column.USER_ID.getName());
                    values.putNull(UserInfo.Column.OLD_USER_ID.getName());
                    values.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
                    values.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
                    values.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
                    values.putNull(UserInfo.Column.PREV_AD.getName());
                    values.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
                    database.insert("UserInfo", null, values);
                }
            }
        });
    }

    public void initUserInfo() {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                // hasRows checks the row count, so a blank row is inserted only when UserInfo
                // is empty. Repeated calls add nothing.
                if (!hasRows(database, "UserInfo")) {
                    // Same default row that setUserId, deleteUserId and the other UserInfo writers
                    // insert when the table is empty.
                    final ContentValues values = new ContentValues();
                    values.putNull(UserInfo.Column.USER_ID.getName());
                    values.putNull(UserInfo.Column.OLD_USER_ID.getName());
                    values.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
                    values.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
                    values.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
                    values.putNull(UserInfo.Column.PREV_AD.getName());
                    values.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
                    database.insert("UserInfo", null, values);
                }
            }
        });
    }

    public UserInfo getUserInfo() {
        return runRead(new ReadTask<UserInfo>() {
            @Override
            public UserInfo read(SQLiteDatabase database) {
                // First row only; null before any UserInfo writer has run, or if the query fails.
                final Cursor cursor = database.query("UserInfo", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final UserInfo userInfo = new UserInfo(cursor);
                    cursor.close();
                    return userInfo;
                }
                cursor.close();
                return null;
            }
        });
    }

    public void updateLoginBonusTime() {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                final Cursor cursor = database.query("UserInfo", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final UserInfo userInfo = new UserInfo(cursor);
                    cursor.close();
                    if (!userInfo.isLogin()) {
                        return;
                    }
                    final ContentValues values = new ContentValues();
                    // The new value comes from UserInfo.nextLoginBonusTime, computed from the row
                    // just read.
                    values.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), userInfo.nextLoginBonusTime());
                    database.update("UserInfo", values, null, null);
                } else {
                    // As in the other UserInfo writers, an empty table only gets the blank row;
                    // the bonus time is not set on that call.
                    cursor.close();
                    final ContentValues values = new ContentValues();
                    values.putNull(UserInfo.Column.USER_ID.getName());
                    values.putNull(UserInfo.Column.OLD_USER_ID.getName());
                    values.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
                    values.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
                    values.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
                    values.putNull(UserInfo.Column.PREV_AD.getName());
                    values.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
                    database.insert("UserInfo", null, values);
                }
            }
        });
    }

    public void updateLotteryTime() {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                final Cursor cursor = database.query("UserInfo", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final UserInfo userInfo = new UserInfo(cursor);
                    cursor.close();
                    if (!userInfo.isLogin()) {
                        return;
                    }
                    final ContentValues values = new ContentValues();
                    // Starts a new lottery period: the next lottery time is stored and the count
                    // goes back to 0 in the same update.
                    values.put(UserInfo.Column.LOTTERY_TIME.getName(), userInfo.nextLotteryTime());
                    values.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
                    database.update("UserInfo", values, null, null);
                } else {
                    cursor.close();
                    final ContentValues values = new ContentValues();
                    values.putNull(UserInfo.Column.USER_ID.getName());
                    values.putNull(UserInfo.Column.OLD_USER_ID.getName());
                    values.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
                    values.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
                    values.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
                    values.putNull(UserInfo.Column.PREV_AD.getName());
                    values.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
                    database.insert("UserInfo", null, values);
                }
            }
        });
    }

    public void incrementLotteryCount(final String prevAd) {
        runWrite(new WriteTask() {
            @Override
            public void write(SQLiteDatabase database) {
                final Cursor cursor = database.query("UserInfo", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    final UserInfo userInfo = new UserInfo(cursor);
                    cursor.close();
                    if (!userInfo.isLogin()) {
                        return;
                    }
                    final ContentValues values = new ContentValues();
                    values.put(UserInfo.Column.PREV_AD.getName(), prevAd);
                    // Read-modify-write of the count. Because runWrite is synchronized, two calls
                    // through this manager cannot both read the same value, so starting from 2,
                    // two calls give 4. prevAd replaces the stored value, null included.
                    values.put(UserInfo.Column.LOTTERY_COUNT.getName(), userInfo.getLotteryCount() + 1);
                    database.update("UserInfo", values, null, null);
                } else {
                    cursor.close();
                    final ContentValues values = new ContentValues();
                    values.putNull(UserInfo.Column.USER_ID.getName());
                    values.putNull(UserInfo.Column.OLD_USER_ID.getName());
                    values.put(UserInfo.Column.LOGIN_BONUS_TIME.getName(), 0L);
                    values.put(UserInfo.Column.LOTTERY_COUNT.getName(), 0);
                    values.put(UserInfo.Column.LOTTERY_TIME.getName(), 0L);
                    values.putNull(UserInfo.Column.PREV_AD.getName());
                    values.put(UserInfo.Column.IS_DONE_ACTIVATE_KEYBOARD.getName(), 0);
                    database.insert("UserInfo", null, values);
                }
            }
        });
    }

    // Accessors used by the preset theme write task in this package.
    public static List<OnChangeThemeListener> getListeners(DatabaseManager manager) {
        // Returns the live list, not a copy, so the preset task's notification sees listeners
        // added or removed up to the moment it runs.
        return manager.listeners;
    }

    public static Handler getMainHandler(DatabaseManager manager) {
        return manager.mainHandler;
    }

    // True when the table holds at least one row.
    private boolean hasRows(SQLiteDatabase database, String tableName) {
        return DatabaseUtils.queryNumEntries(database, tableName) > 0;
    }

    /**
     * Treats the table as holding one row: updates every row when any exist, otherwise inserts.
     * Columns missing from values keep their stored values on update and take schema defaults on
     * insert.
     */
    private void upsert(SQLiteDatabase database, String tableName, ContentValues values) {
        if (hasRows(database, tableName)) {
            database.update(tableName, values, null, null);
        } else {
            database.insert(tableName, null, values);
        }
    }

    /**
     * Synchronized with runWrite and isFirst, so reads never overlap a write from this manager.
     * Any exception, including one thrown by the task, comes back as null, so callers cannot tell
     * a failure from an empty table.
     */
    private synchronized <Result> Result runRead(ReadTask<Result> readTask) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Result result = null;
        try {
            result = readTask.read(db);
        } catch (Exception e) {
            result = null;
        } finally {
            if (db.isOpen()) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Runs the task on the calling thread, not in the background, and holds the instance lock for
     * the whole write.
     */
    private synchronized void runWrite(WriteTask writeTask) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Starts a transaction only when this handle is not already in one.
        if (!db.inTransaction()) {
            db.beginTransaction();
        }
        try {
            writeTask.write(db);
            // Reached only if write returned normally; an exception skips it, so endTransaction
            // below rolls back everything the task did.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            //do nothing.
        } finally {
            // The transaction is ended, committing or rolling back, before the database is closed,
            // so the next call opens it fresh.
            if (db.inTransaction()) {
                db.endTransaction();
            }
            if (db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Body of a read. runRead supplies an open database and closes it afterwards, so a task must
     * close its cursors before returning and must not keep the database.
     */
    public interface ReadTask<Result> {
        Result read(SQLiteDatabase database);
    }

    /**
     * Body of a write. runWrite supplies a database inside a transaction, and a thrown exception
     * rolls back all of the task's changes.
     */
    public interface WriteTask {
        void write(SQLiteDatabase database);
    }
}
