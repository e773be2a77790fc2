package com.norbemex.sdk.db;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.RoomDatabase;
import androidx.room.d0_2;
import androidx.room.g_2;
import androidx.room.i_2;

import com.google.firebase.crashlytics.internal.common.f_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.d_2;
import kotlin.l_2;

import kotlinx.coroutines.internal.m_2;

import v7.e_2;

/**
 * Room DAO for SuggestAdInfo rows. insertOrUpdate, deleteNotInList and getAllSuggestAdInfos take a
 * completion argument and run their work inside a Callable, while selectSuggestAds runs its query
 * directly on the calling thread.
 */
public final class SuggestAdInfoDao_Impl implements SuggestAdInfoDao {
  private final RoomDatabase __db;

  private final i_2<SuggestAdInfo> __insertionAdapterOfSuggestAdInfo;

  public SuggestAdInfoDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSuggestAdInfo = new i_2<SuggestAdInfo>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE deletes any existing row that conflicts on a unique constraint and inserts
        // this one whole, so an update overwrites every column, including the ones left null here.
        return "INSERT OR REPLACE INTO `SuggestAdInfo` (`id`,`clickUrl`,`impUrl`,`iconUrl`,`bundleId`,`showKeyword`,`inputKeyword`,`isAd`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final r3.i_2 statement,
          final SuggestAdInfo entity) {
        // Placeholder indices follow the column list in the INSERT above, from id at 1 to isAd at
        // 8; reordering one side without the other misbinds values.
        statement.C(1, entity.getId());
        if (entity.getClickUrl() == null) {
          statement.V(2);
        } else {
          statement.o(2, entity.getClickUrl());
        }
        if (entity.getImpUrl() == null) {
          statement.V(3);
        } else {
          statement.o(3, entity.getImpUrl());
        }
        if (entity.getIconUrl() == null) {
          statement.V(4);
        } else {
          statement.o(4, entity.getIconUrl());
        }
        if (entity.getBundleId() == null) {
          statement.V(5);
        } else {
          statement.o(5, entity.getBundleId());
        }
        if (entity.getShowKeyword() == null) {
          statement.V(6);
        } else {
          statement.o(6, entity.getShowKeyword());
        }
        if (entity.getInputKeyword() == null) {
          statement.V(7);
        } else {
          statement.o(7, entity.getInputKeyword());
        }
        // isAd is stored as an integer, 1 for true and 0 for false, and the readers below treat
        // any nonzero value as true.
        statement.C(8, entity.isAd() ? 1L : 0L);
      }
    };
  }

  @Override
  public Object insertOrUpdate(final SuggestAdInfo suggestAdInfo,
      final d_2 $completion) {
    return g_2.c(__db, (Callable<Long>) () -> {
      __db.beginTransaction();
      try {
        // Returns the row id of the inserted row. The insert and the commit share one transaction,
        // so a failure leaves the table unchanged.
        final Long _result = __insertionAdapterOfSuggestAdInfo.insertAndReturnId(suggestAdInfo);
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object deleteNotInList(final List<Long> ids, final d_2 $completion) {
    return g_2.c(__db, (Callable<l_2>) () -> {
      // The IN list length comes from ids.size() and must match the number of values bound in the
      // loop below. Binding starts at index 1 because no other parameter comes before the list.
      final StringBuilder _stringBuilder = m_2.g("DELETE FROM SuggestAdInfo WHERE id NOT IN (");
      final int _inputSize = ids.size();
      f_2.d(_stringBuilder, _inputSize);
      _stringBuilder.append(")");
      final String _sql = _stringBuilder.toString();
      final r3.i_2 _stmt = __db.compileStatement(_sql);
      int _argIndex = 1;
      for (Long _item : ids) {
        if (_item == null) {
          _stmt.V(_argIndex);
        } else {
          _stmt.C(_argIndex, _item);
        }
        _argIndex++;
      }
      // Only execution runs inside the transaction; the statement is compiled and bound before it
      // begins.
      __db.beginTransaction();
      try {
        _stmt.r();
        __db.setTransactionSuccessful();
        return l_2.a;
      } finally {
        __db.endTransaction();
      }
    }, $completion);
  }

  @Override
  public Object getAllSuggestAdInfos(final d_2 $completion) throws Exception {
    final String _sql = "SELECT * FROM SuggestAdInfo";
    final d0_2 _statement = d0_2.h(0, _sql);
    // Passed along with the query so the read can be cancelled together with the caller.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return g_2.b(__db, _cancellationSignal, new Callable<List<SuggestAdInfo>>() {
      @Override
      public List<SuggestAdInfo> call() throws Exception {
        final Cursor _cursor = androidx.credentials.f_2.G(__db, _statement);
        try {
          // Column indices are looked up by name once, before iterating, so SELECT * does not
          // depend on the table's column order.
          final int _cursorIndexOfId = e_2.O(_cursor, "id");
          final int _cursorIndexOfClickUrl = e_2.O(_cursor, "clickUrl");
          final int _cursorIndexOfImpUrl = e_2.O(_cursor, "impUrl");
          final int _cursorIndexOfIconUrl = e_2.O(_cursor, "iconUrl");
          final int _cursorIndexOfBundleId = e_2.O(_cursor, "bundleId");
          final int _cursorIndexOfShowKeyword = e_2.O(_cursor, "showKeyword");
          final int _cursorIndexOfInputKeyword = e_2.O(_cursor, "inputKeyword");
          final int _cursorIndexOfIsAd = e_2.O(_cursor, "isAd");
          // Presized to the row count. Rows keep whatever order SQLite returns them in, because
          // the query has no ORDER BY.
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
          // The cursor is closed on every path, including when building an entity throws.
          _cursor.close();
          _statement.z();
        }
      }
    }, $completion);
  }

  @Override
  public List<SuggestAdInfo> selectSuggestAds(final String inputKeyword) {
    // No wildcards are added here, so the match is exact unless the caller puts % or _ in
    // inputKeyword. SQLite LIKE ignores ASCII case by default.
    final String _sql = "SELECT * FROM SuggestAdInfo WHERE inputKeyword LIKE ?";
    final d0_2 _statement = d0_2.h(1, _sql);
    if (inputKeyword == null) {
      _statement.V(1);
    } else {
      _statement.o(1, inputKeyword);
    }
    // Must not be called inside a suspending transaction, because this query runs synchronously on
    // the calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.credentials.f_2.G(__db, _statement);
    try {
      final int _cursorIndexOfId = e_2.O(_cursor, "id");
      final int _cursorIndexOfClickUrl = e_2.O(_cursor, "clickUrl");
      final int _cursorIndexOfImpUrl = e_2.O(_cursor, "impUrl");
      final int _cursorIndexOfIconUrl = e_2.O(_cursor, "iconUrl");
      final int _cursorIndexOfBundleId = e_2.O(_cursor, "bundleId");
      final int _cursorIndexOfShowKeyword = e_2.O(_cursor, "showKeyword");
      final int _cursorIndexOfInputKeyword = e_2.O(_cursor, "inputKeyword");
      final int _cursorIndexOfIsAd = e_2.O(_cursor, "isAd");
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
      _statement.z();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
