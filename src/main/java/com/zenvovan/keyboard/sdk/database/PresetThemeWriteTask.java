/*
 * Writes a preset theme into the CustomTheme table as the one selected theme, then schedules the
 * change notification. DatabaseManager runs write inside runWrite's transaction. The task clears
 * every selected flag, builds a full row typed PRESET_IMAGE, and updates the row with the same ID
 * or inserts one. It then posts a NotifyThemeChangedTask, which reads manager, theme and callback
 * back from this object on the main thread.
 */
package com.zenvovan.keyboard.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback;
import com.zenvovan.keyboard.sdk.model.CustomTheme;

class PresetThemeWriteTask implements DatabaseManager.WriteTask {

    final DatabaseManager manager;
    final CustomTheme theme;
    final CreateThemeCallback callback;

    public PresetThemeWriteTask(DatabaseManager manager, CustomTheme theme, CreateThemeCallback callback) {
        this.manager = manager;
        this.theme = theme;
        this.callback = callback;
    }

    @Override
    public void write(SQLiteDatabase database) {
        ContentValues values = new ContentValues();
        values.put(CustomTheme.Column.SELECTED.getName(), 0);
        // Clears the flag on every selected row first, so after the write below only this theme's
        // row has SELECTED = 1.
        database.update("CustomTheme", values, CustomTheme.Column.SELECTED.getName() + "=?", new String[] {"1"});

        values.clear();
        values.put(CustomTheme.Column.ID.getName(), theme.getId());
        values.put(CustomTheme.Column.SELECTED.getName(), 1);
        values.put(CustomTheme.Column.TEXT_COLOR.getName(), theme.getTextColor());
        values.put(CustomTheme.Column.LINE_COLOR.getName(), theme.getLineColor());
        values.put(CustomTheme.Column.TYPEFACE.getName(), theme.getTypeface());
        // The type is always PRESET_IMAGE here, whatever type the passed theme carries.
        values.put(CustomTheme.Column.TYPE.getName(), CustomTheme.Type.PRESET_IMAGE.getId());
        values.put(CustomTheme.Column.BRIGHTNESS.getName(), theme.getBrightness());
        values.put(CustomTheme.Column.BLUR.getName(), theme.getBlur());
        values.put(CustomTheme.Column.FONT_SIZE.getName(), theme.getFontSize());
        // A null key set throws here; runWrite swallows it and rolls back, and neither listeners
        // nor callback are told.
        values.put(CustomTheme.Column.KEY_BACKGROUND_SET_ID.getName(), theme.getKeyBackgroundSet().getId());
        values.put(CustomTheme.Column.KEY_INTERACTIVE_SET_ID.getName(), theme.getInteractiveImageSet().getId());
        values.put(CustomTheme.Column.TRANSPARENCY.getName(), theme.getTransparency());
        final long time = System.currentTimeMillis();
        // CREATED is reset even when an existing row is updated, which moves the theme in
        // getCustomThemes' CREATED ordering.
        values.put(CustomTheme.Column.CREATED.getName(), time);
        values.put(CustomTheme.Column.MODIFIED.getName(), time);

        // A lookup by ID chooses between update and insert; the insert uses CONFLICT_REPLACE, so a
        // row clashing on a unique constraint is replaced.
        final Cursor cursor = database.query("CustomTheme", null, CustomTheme.Column.ID.getName() + "=?", new String[] {theme.getId()}, null, null, null);
        if (cursor.moveToFirst()) {
            cursor.close();
            database.update("CustomTheme", values, CustomTheme.Column.ID.getName() + "=?", new String[] {theme.getId()});
        } else {
            cursor.close();
            database.insertWithOnConflict("CustomTheme", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        // NotifyThemeChangedTask tells the listeners, if any, and then the callback.
        DatabaseManager.getMainHandler(manager).post(new NotifyThemeChangedTask(this));
    }
}
