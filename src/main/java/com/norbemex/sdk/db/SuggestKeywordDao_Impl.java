/*
 * Implements the keyword table operations on a Room database; every search returns at most 40 ids,
 * highest first. Inserts use an adapter that skips conflicting rows, and deletes reuse one shared
 * prepared statement. bulkInsert and bulkDelete wrap the inherited loops in an outer transaction.
 * Each single insert or delete opens its own transaction inside it, and these nest, so a batch
 * commits or rolls back as one. Searches that take an exclusion list build their SQL at call time,
 * because the placeholder count follows the list size.
 */
package com.norbemex.sdk.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


public final class SuggestKeywordDao_Impl extends SuggestKeywordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SuggestKeyword> __insertionAdapterOfSuggestKeyword;

  /**
   * One compiled delete statement: acquire hands it out and release returns it so it can be handed
   * out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  public SuggestKeywordDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSuggestKeyword = new EntityInsertionAdapter<SuggestKeyword>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE keeps the existing row when a new one violates a uniqueness constraint, so
        // re-inserting a record neither overwrites it nor throws.
        return "INSERT OR IGNORE INTO `SuggestKeyword` (`id`,`keyword`,`normalized_keyword`) VALUES (?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement,
          final SuggestKeyword entity) {
        statement.bindLong(1, entity.id);
        if (entity.keyword == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.keyword);
        }
        if (entity.normalizedKeyword == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.normalizedKeyword);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from SuggestKeyword where id = ?";
        return _query;
      }
    };
  }

  @Override
  public void bulkInsert(final SuggestKeyword[] suggestKeywords) {
    // An exception from any insert skips setTransactionSuccessful, so endTransaction rolls back
    // the whole batch, not just the failing row.
    __db.beginTransaction();
    try {
      // The inherited loop calls insert, which begins its own transaction nested inside this one,
      // so rows commit only when this outer transaction does.
      super.bulkInsert(suggestKeywords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void bulkDelete(final List<Long> ids) {
    __db.beginTransaction();
    try {
      // Each delete nests inside this transaction in the same way, so the deletes commit together.
      super.bulkDelete(ids);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long getMaxId() {
    // Sorts descending and takes one row; with ids 3, 7 and 12 stored it returns 12.
    final String _sql = "select id from SuggestKeyword order by id desc limit 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // An empty table returns 0, so 0 also means no rows exist.
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> findIdsByKeyword(final String keyword, final List<Long> excludeIds) {
    // Substring match: the keyword is wrapped in % on both sides, so cat matches concat and
    // cattle. A % or _ inside the keyword also acts as a wildcard because it is not escaped.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("select id from SuggestKeyword where keyword like '%' || ? || '%' and id not in (");
    final int _inputSize = excludeIds.size();
    // An empty excludeIds gives id not in (), which SQLite treats as true, so nothing is excluded.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by id desc limit 40");
    final String _sql = _stringBuilder.toString();
    // One slot for the keyword plus one per excluded id. For excludeIds [5, 9] that is 3
    // arguments: the keyword at 1, 5 at 2 and 9 at 3.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // A null keyword makes the whole pattern NULL, so no row matches and the list is empty.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 2;
    for (Long _item : excludeIds) {
      // A null excluded id puts NULL into the not in list, so the condition is never true and the
      // result is empty.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Ids keep the query's descending order, at most 40 of them.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item_1;
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getLong(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> findIdsByKeywordForward(final String keyword) {
    // Prefix match with no exclusion list: cat matches cattle but not concat.
    final String _sql = "select id from SuggestKeyword where keyword like ? || '%' order by id desc limit 40";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (keyword == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> findIdsByNormalizedKeyword(final String normalizedKeyword,
      final List<Long> excludeIds) {
    // Same steps as findIdsByKeyword, applied to the normalized_keyword column.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("select id from SuggestKeyword where normalized_keyword like '%' || ? || '%' and id not in (");
    final int _inputSize = excludeIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by id desc limit 40");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (normalizedKeyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, normalizedKeyword);
    }
    _argIndex = 2;
    for (Long _item : excludeIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item_1;
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getLong(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> findIdsByNormalizedKeywordForward(final String normalizedKeyword,
      final List<Long> excludeIds) {
    // Prefix match on normalized_keyword that, unlike findIdsByKeywordForward, also takes an
    // exclusion list.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("select id from SuggestKeyword where normalized_keyword like ? || '%' and id not in (");
    final int _inputSize = excludeIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") order by id desc limit 40");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    if (normalizedKeyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, normalizedKeyword);
    }
    _argIndex = 2;
    for (Long _item : excludeIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item_1;
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getLong(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insert(final SuggestKeyword suggestKeyword) {
    // This write blocks its thread, so it must not be called inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSuggestKeyword.insert(suggestKeyword);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final long id) {
    __db.assertNotSuspendingTransaction();
    // Takes the shared statement, which the finally block returns after the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // Deleting an id that does not exist changes no rows and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * No type converters are needed, since the columns are a long and two Strings.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
