/*
 * Stores and reads suggestion-ad rows in a Room table named SuggestAdInfo, mapping each
 * SuggestAdInfo object to eight columns and back. Both write paths use one shared insertion
 * adapter whose INSERT OR REPLACE statement binds the fields in column order: insertAll writes a
 * list on the calling thread, and insertOrUpdate writes one row through a coroutine.
 * deleteNotInList prunes rows by id. The two readers rebuild objects from a cursor: one suspends
 * and returns the whole table, the other blocks and filters by a LIKE pattern.
 */
package com.norbemex.sdk.db;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;




public final class SuggestAdInfoDao_Impl implements SuggestAdInfoDao {
  /**
   * Database handle used by every method, both to open and end transactions and to run queries.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused by insertAll and insertOrUpdate, so both writes share
   * the same column order and conflict rule.
   */
  private final EntityInsertionAdapter<SuggestAdInfo> __insertionAdapterOfSuggestAdInfo;

  public SuggestAdInfoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSuggestAdInfo = new EntityInsertionAdapter<SuggestAdInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that violates a uniqueness constraint replace the existing row
        // instead of failing, which lets insertOrUpdate act as an upsert. The eight placeholders
        // are 1-based and must stay in the same order as the bind calls below.
        return "INSERT OR REPLACE INTO `SuggestAdInfo` (`id`,`clickUrl`,`impUrl`,`iconUrl`,`bundleId`,`showKeyword`,`inputKeyword`,`isAd`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final SuggestAdInfo entity) {
        // Index 1 is id, bound as a primitive long, so it needs no null check.
        statement.bindLong(1, entity.getId());
        // Nullable String fields bind SQL NULL explicitly when the getter returns null; the same
        // pattern repeats for columns 3 to 7.
        if (entity.getClickUrl() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getClickUrl());
        }
        if (entity.getImpUrl() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getImpUrl());
        }
        if (entity.getIconUrl() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getIconUrl());
        }
        if (entity.getBundleId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBundleId());
        }
        if (entity.getShowKeyword() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getShowKeyword());
        }
        if (entity.getInputKeyword() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getInputKeyword());
        }
        // The boolean is stored as an integer, 1 for true and 0 for false; the readers turn any
        // non-zero value back into true.
        statement.bindLong(8, entity.isAd() ? 1L : 0L);
      }
    };
  }

  @Override
  public void insertAll(final List<SuggestAdInfo> suggestAdInfos) {
    // This method blocks its calling thread, so it fails fast if called from inside a suspending
    // Room transaction.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole list. Either every row is written or, if any insert throws,
    // none are.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSuggestAdInfo.insert(suggestAdInfos);
      // Without this mark, endTransaction rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object insertOrUpdate(final SuggestAdInfo suggestAdInfo,
      final Continuation $completion) {
    // The true flag runs the callable as a transaction on Room's executor, and the result is
    // delivered through the continuation.
    return CoroutinesRoom.execute(__db, true, (Callable<Long>) () -> {
      __db.beginTransaction();
      try {
        // The Long is the row id SQLite assigned to the inserted or replacing row.
        final Long _result = __insertionAdapterOfSuggestAdInfo.insertAndReturnId(suggestAdInfo);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object deleteNotInList(final List<Long> ids, final Continuation $completion) {
    return CoroutinesRoom.execute(__db, true, (Callable<Unit>) () -> {
      // The SQL is built at call time because its placeholder count depends on the list size; for
      // ids [4, 9] it ends with NOT IN (?,?).
      final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("DELETE FROM SuggestAdInfo WHERE id NOT IN (");
      final int _inputSize = ids.size();
      // With an empty list no placeholders are appended and the SQL becomes NOT IN (). SQLite
      // treats that as true for every row, so the whole table is deleted.
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
      final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      // Binds from index 1 in list order. A null id becomes SQL NULL, and a NULL inside NOT IN
      // keeps the condition from ever being true, so no rows are deleted.
      for (Long _item : ids) {
        if (_item == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _item);
        }
        _argIndex++;
      }
      __db.beginTransaction();
      try {
        // The affected-row count is discarded; callers only receive Unit.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return Unit.INSTANCE;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object getAllSuggestAdInfos(final Continuation $completion) throws Exception {
    final String _sql = "SELECT * FROM SuggestAdInfo";
    // Pooled query with no arguments; it is released in the callable's finally block after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets Room cancel the read when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SuggestAdInfo>>() {
      @Override
      public List<SuggestAdInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before the loop; a missing column throws
          // instead of reading the wrong data.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfClickUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "clickUrl");
          final int _cursorIndexOfImpUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "impUrl");
          final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
          final int _cursorIndexOfBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "bundleId");
          final int _cursorIndexOfShowKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "showKeyword");
          final int _cursorIndexOfInputKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "inputKeyword");
          final int _cursorIndexOfIsAd = CursorUtil.getColumnIndexOrThrow(_cursor, "isAd");
          // Presized to the row count; an empty table yields an empty list, never null.
          final List<SuggestAdInfo> _result = new ArrayList<SuggestAdInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SuggestAdInfo _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpClickUrl;
            // Each String column is checked with isNull first, so SQL NULL maps to a Java null.
            if (_cursor.isNull(_cursorIndexOfClickUrl)) {
              _tmpClickUrl = null;
            } else {
              _tmpClickUrl = _cursor.getString(_cursorIndexOfClickUrl);
            }
            final String _tmpImpUrl;
            if (_cursor.isNull(_cursorIndexOfImpUrl)) {
              _tmpImpUrl = null;
            } else {
              _tmpImpUrl = _cursor.getString(_cursorIndexOfImpUrl);
            }
            final String _tmpIconUrl;
            if (_cursor.isNull(_cursorIndexOfIconUrl)) {
              _tmpIconUrl = null;
            } else {
              _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
            }
            final String _tmpBundleId;
            if (_cursor.isNull(_cursorIndexOfBundleId)) {
              _tmpBundleId = null;
            } else {
              _tmpBundleId = _cursor.getString(_cursorIndexOfBundleId);
            }
            final String _tmpShowKeyword;
            if (_cursor.isNull(_cursorIndexOfShowKeyword)) {
              _tmpShowKeyword = null;
            } else {
              _tmpShowKeyword = _cursor.getString(_cursorIndexOfShowKeyword);
            }
            final String _tmpInputKeyword;
            if (_cursor.isNull(_cursorIndexOfInputKeyword)) {
              _tmpInputKeyword = null;
            } else {
              _tmpInputKeyword = _cursor.getString(_cursorIndexOfInputKeyword);
            }
            final boolean _tmpIsAd;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsAd);
            // Any non-zero stored value reads back as true.
            _tmpIsAd = _tmp != 0;
            // Constructor arguments follow table column order; reordering them would put values
            // into the wrong fields.
            _item = new SuggestAdInfo(_tmpId,_tmpClickUrl,_tmpImpUrl,_tmpIconUrl,_tmpBundleId,_tmpShowKeyword,_tmpInputKeyword,_tmpIsAd);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public List<SuggestAdInfo> selectSuggestAds(final String inputKeyword) {
    // The argument is bound as the whole LIKE pattern, so the caller supplies any % or _
    // wildcards. Passing shoe matches only rows whose inputKeyword is shoe, ignoring ASCII case as
    // SQLite's LIKE does by default.
    final String _sql = "SELECT * FROM SuggestAdInfo WHERE inputKeyword LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null keyword binds NULL, and LIKE NULL is never true, so the result is empty.
    if (inputKeyword == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, inputKeyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfClickUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "clickUrl");
      final int _cursorIndexOfImpUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "impUrl");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "iconUrl");
      final int _cursorIndexOfBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "bundleId");
      final int _cursorIndexOfShowKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "showKeyword");
      final int _cursorIndexOfInputKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "inputKeyword");
      final int _cursorIndexOfIsAd = CursorUtil.getColumnIndexOrThrow(_cursor, "isAd");
      // The row mapping below matches getAllSuggestAdInfos field for field.
      final List<SuggestAdInfo> _result = new ArrayList<SuggestAdInfo>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SuggestAdInfo _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpClickUrl;
        if (_cursor.isNull(_cursorIndexOfClickUrl)) {
          _tmpClickUrl = null;
        } else {
          _tmpClickUrl = _cursor.getString(_cursorIndexOfClickUrl);
        }
        final String _tmpImpUrl;
        if (_cursor.isNull(_cursorIndexOfImpUrl)) {
          _tmpImpUrl = null;
        } else {
          _tmpImpUrl = _cursor.getString(_cursorIndexOfImpUrl);
        }
        final String _tmpIconUrl;
        if (_cursor.isNull(_cursorIndexOfIconUrl)) {
          _tmpIconUrl = null;
        } else {
          _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        }
        final String _tmpBundleId;
        if (_cursor.isNull(_cursorIndexOfBundleId)) {
          _tmpBundleId = null;
        } else {
          _tmpBundleId = _cursor.getString(_cursorIndexOfBundleId);
        }
        final String _tmpShowKeyword;
        if (_cursor.isNull(_cursorIndexOfShowKeyword)) {
          _tmpShowKeyword = null;
        } else {
          _tmpShowKeyword = _cursor.getString(_cursorIndexOfShowKeyword);
        }
        final String _tmpInputKeyword;
        if (_cursor.isNull(_cursorIndexOfInputKeyword)) {
          _tmpInputKeyword = null;
        } else {
          _tmpInputKeyword = _cursor.getString(_cursorIndexOfInputKeyword);
        }
        final boolean _tmpIsAd;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAd);
        _tmpIsAd = _tmp != 0;
        _item = new SuggestAdInfo(_tmpId,_tmpClickUrl,_tmpImpUrl,_tmpIconUrl,_tmpBundleId,_tmpShowKeyword,_tmpInputKeyword,_tmpIsAd);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports that no type converters are needed, since every column is a long, a String or a
   * boolean.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
