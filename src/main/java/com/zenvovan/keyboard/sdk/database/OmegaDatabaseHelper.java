/*
 * Opens the SDK's SQLite file at schema version 16 and builds or migrates its tables from lists of
 * ColumnInfo. On a new file onCreate creates each table from its model's column list, leaving out
 * two tables when KeyboardApplication.Companion.isPoiKey() is true. On an older file onUpgrade
 * runs a chain of steps that add columns. createTable and addColumn assemble the SQL text, and
 * addColumnIfMissing checks the table first so that a step can meet a column that already exists.
 */
package com.zenvovan.keyboard.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvovan.keyboard.sdk.KeyboardApplication;
import com.zenvovan.keyboard.sdk.model.AdInfo;
import com.zenvovan.keyboard.sdk.model.ApplicationInfo;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.OpenKeyboardDate;
import com.zenvovan.keyboard.sdk.model.SendAdjustLog;
import com.zenvovan.keyboard.sdk.model.UserInfo;

import java.util.List;

class OmegaDatabaseHelper extends SQLiteOpenHelper {
  /**
   * Set only in onCreate, which SQLiteOpenHelper calls on the first open of a database with no
   * schema, so it stays false for a file that already existed.
   */
  private boolean created = false;

  public OmegaDatabaseHelper(Context context) {
    // Raising this number makes SQLiteOpenHelper call onUpgrade with the old one, and a column
    // added to a model then needs a step there as well, since onCreate runs only for new files.
    super(context, "omega_keyboard_sdk.db", null, 16);
  }

  private void addColumn(SQLiteDatabase db, String tableName, ColumnInfo column) {
    // For example, ColumnInfo.of("note", TEXT, "x") on table T gives ALTER TABLE T ADD COLUMN note
    // TEXT NOT NULL DEFAULT 'x', while numeric defaults are written without quotes. No PRIMARY KEY
    // clause is written here, and an SQLException from execSQL propagates out of onUpgrade.
    StringBuilder sb = new StringBuilder("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(column.getName()).append(" ").append(column.getType());

    if (!column.isNullable()) {
      sb.append(" NOT NULL");
    }

    if (column.getDefaultValue() != null) {
      sb.append(" DEFAULT ");
      switch (column.getType()) {
        case INTEGER:
        case NUMERIC:
        case REAL:
          sb.append(column.getDefaultValue());
          break;
        case TEXT:
        case BLOB:
          sb.append("'").append(column.getDefaultValue()).append("'");
      }
    }

    db.execSQL(sb.toString());
  }

  private void addColumnIfMissing(SQLiteDatabase db, String tableName, ColumnInfo column) {
    boolean hasColumn = false;

    Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
    if (cursor.moveToFirst()) {
      do {
        if (cursor.getString(cursor.getColumnIndex("name")).equals(column.getName())) {
          hasColumn = true;
          break;
        }
      } while (cursor.moveToNext());
    }
    cursor.close();

    if (!hasColumn) {
      addColumn(db, tableName, column);
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    this.created = true;

    createTable(db, "CustomTheme", CustomTheme.getColumns());
    createTable(db, "AdInfo", AdInfo.getColumns());
    createTable(db, "ApplicationInfo", ApplicationInfo.getColumns());
    createTable(db, "UserInfo", UserInfo.getColumns());

    // With isPoiKey() true these two tables are not created, and no onUpgrade step creates them.
    if (!KeyboardApplication.Companion.isPoiKey()) {
      createTable(db, "OpenKeyboardDate", OpenKeyboardDate.getColumns());
      createTable(db, "SendAdjustLog", SendAdjustLog.getColumns());
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // The checks are cumulative: each step numbered at or above oldVersion runs, lowest first.
    // Upgrading from 12, for instance, runs the steps for 12 to 15 and adds FONT_SIZE,
    // IS_SERVER_PRESET_CUSTOM_THEME_USED, PRIVACY_POLICY_URL, KEY_INTERACTIVE_SET_ID and
    // TRANSPARENCY.
    if (oldVersion <= 1) {
      addColumn(db, "AdInfo", AdInfo.Column.ZONE_ID);
    }
    if (oldVersion <= 2) {
      addColumn(db, "AdInfo", AdInfo.Column.UNIT_ID);
    }
    if (oldVersion <= 3) {
      addColumn(db, "ApplicationInfo", ApplicationInfo.Column.STAMP_LIST_URL);
      addColumn(db, "ApplicationInfo", ApplicationInfo.Column.STAMP_RECOMMENDS_URL);
      addColumn(db, "ApplicationInfo", ApplicationInfo.Column.STAMP_GET_URL);
      addColumn(db, "ApplicationInfo", ApplicationInfo.Column.STAMP_SEND_ENABLED);
      addColumn(db, "ApplicationInfo", ApplicationInfo.Column.STAMP_SAVE_ENABLED);
    }
    if (oldVersion <= 4) {
      addColumn(db, "AdInfo", AdInfo.Column.Y_UNIT_ID);
    }
    if (oldVersion <= 5) {
      addColumn(db, "CustomTheme", CustomTheme.Column.TYPEFACE);
      addColumn(db, "ApplicationInfo", ApplicationInfo.Column.STAMP_FOLDER_NAME);
      addColumn(db, "AdInfo", AdInfo.Column.AD_ID);
    }
    if (oldVersion <= 6) {
      addColumn(db, "AdInfo", AdInfo.Column.AD_GENERATION_RATE);
    }
    // The steps for 7 and 8 recheck columns from the steps for 5 and 6. From version 5 or lower,
    // the step for 5 adds TYPEFACE and the step for 7 then finds it and skips it, while a file at
    // version 7 that lacks it gets it added here.
    if (oldVersion <= 7) {
      addColumnIfMissing(db, "ApplicationInfo", ApplicationInfo.Column.STAMP_FOLDER_NAME);
      addColumnIfMissing(db, "CustomTheme", CustomTheme.Column.TYPEFACE);
    }
    if (oldVersion <= 8) {
      addColumnIfMissing(db, "AdInfo", AdInfo.Column.AD_ID);
      addColumnIfMissing(db, "AdInfo", AdInfo.Column.AD_GENERATION_RATE);
    }
    if (oldVersion <= 9) {
      addColumnIfMissing(db, "AdInfo", AdInfo.Column.TERM_OF_USE_URL);
    }
    if (oldVersion <= 10) {
      addColumnIfMissing(db, "CustomTheme", CustomTheme.Column.BRIGHTNESS);
      addColumnIfMissing(db, "CustomTheme", CustomTheme.Column.BLUR);
    }
    if (oldVersion <= 11) {
      addColumnIfMissing(db, "CustomTheme", CustomTheme.Column.KEY_BACKGROUND_SET_ID);
    }
    if (oldVersion <= 12) {
      addColumnIfMissing(db, "CustomTheme", CustomTheme.Column.FONT_SIZE);
    }
    if (oldVersion <= 13) {
      addColumnIfMissing(db, "AdInfo", AdInfo.Column.IS_SERVER_PRESET_CUSTOM_THEME_USED);
    }
    if (oldVersion <= 14) {
      addColumnIfMissing(db, "AdInfo", AdInfo.Column.PRIVACY_POLICY_URL);
    }
    if (oldVersion <= 15) {
      addColumnIfMissing(db, "CustomTheme", CustomTheme.Column.KEY_INTERACTIVE_SET_ID);
      addColumnIfMissing(db, "CustomTheme", CustomTheme.Column.TRANSPARENCY);
    }
  }

  private void createTable(SQLiteDatabase db, String tableName, List<ColumnInfo> columns) {
    StringBuilder sb = new StringBuilder("CREATE TABLE ").append(tableName).append("(");
    boolean firstColumn = true;
    // For example, primaryOf("id", INTEGER) followed by of("name", TEXT) gives CREATE TABLE T(id
    // INTEGER PRIMARY KEY NOT NULL, name TEXT);, with ", " written only before the second and
    // later columns.
    for (ColumnInfo column : columns) {
      if (firstColumn) {
        firstColumn = false;
      } else {
        sb.append(", ");
      }
      sb.append(column.getName()).append(" ").append(column.getType().name());

      if (column.isPrimary()) {
        sb.append(" PRIMARY KEY");
      }

      if (!column.isNullable()) {
        sb.append(" NOT NULL");
      }

      if (column.getDefaultValue() != null) {
        sb.append(" DEFAULT ");
        switch (column.getType()) {
          case INTEGER:
          case NUMERIC:
          case REAL:
            sb.append(column.getDefaultValue());
            break;
          case TEXT:
          case BLOB:
            sb.append("'").append(column.getDefaultValue()).append("'");
            break;
          default:
            break;
        }
      }
    }
    sb.append(");");
    // A failing CREATE is only logged, so onCreate goes on with the remaining tables and its
    // caller is not told that one is missing.
    try {
      db.execSQL(sb.toString());
    } catch (SQLException e) {
      Log.w("OmegaKeyboardSDK", e.toString());
    }
  }

  public boolean isCreated() {
    return this.created;
  }
}
