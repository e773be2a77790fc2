/*
 * Implements Keyword table access on a RoomDatabase. Inserts go through an EntityInsertionAdapter
 * and deletes through a reusable shared statement; both are built once in the constructor. The two
 * queries each borrow a RoomSQLiteQuery, map every cursor row into a new Keyword, and release the
 * cursor and query in finally. Each write runs inside its own transaction.
 */
package com.norbemex.sdk.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.RoomDatabase;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;



public final class KeywordDao_Impl extends KeywordDao {
    private final RoomDatabase __db;

    /**
     * Builds and binds the insert statement for a Keyword. It is reused for every insert through
     * this DAO.
     */
    private final EntityInsertionAdapter __insertionAdapterOfKeyword;

    /**
     * The delete statement is compiled once and shared, so callers must acquire it and release it
     * afterwards.
     */
    private final SharedSQLiteStatement __preparedStmtOfDelete;

    public KeywordDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfKeyword = new EntityInsertionAdapter(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row whose id already exists or whose non-null hash is already
                // stored, because hash has a unique index. The insert then changes nothing and
                // throws no error.
                return "INSERT OR IGNORE INTO `Keyword` (`id`,`hash`) VALUES (?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Object entity) {
                bind(statement, (Keyword) entity);
            }

            public void bind(final SupportSQLiteStatement statement,
                             final Keyword entity) {
                statement.bindLong(1, entity.id);
                // A null hash is written as SQL NULL, which the unique index lets many rows share.
                if (entity.hash == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindBlob(2, entity.hash);
                }
            }
        };
        this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from Keyword where id = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final Keyword keyword) {
        // Rejects use from within a suspending transaction before any statement runs.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfKeyword.insert(keyword);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final long id) {
        __db.assertNotSuspendingTransaction();
        // Borrowed from the shared statement and returned in finally even if the delete throws, so
        // the next caller can reuse it.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
            // An id that matches no row deletes nothing and does not throw.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public long getMaxId() {
        // Highest id by descending order. An empty table returns 0, so a result of 0 cannot tell
        // "no rows" from a stored id of 0.
        final String _sql = "select id from Keyword order by id desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Keyword> findByHash(final List<byte[]> hashes,
                                    final int limit) {
        // Builds one placeholder per hash. For example, two hashes and limit 5 give "in (?,?)
        // order by id desc limit ?", with three arguments and the limit bound at index 3.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("select * from Keyword where hash in (");
        // hashes must not be null; size() would throw before any query is built.
        final int _inputSize = hashes.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") order by id desc limit ?");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 1 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (byte[] _item : hashes) {
            // A null hash is bound as NULL, and IN never matches NULL, so such an entry finds no
            // row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindBlob(_argIndex, _item);
            }
            _argIndex++;
        }
        // The limit always goes in the slot after the last hash, whatever the loop left in
        // _argIndex.
        _argIndex = 1 + _inputSize;
        _statement.bindLong(_argIndex, limit);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are looked up by name, so a result without id or hash throws here instead of
            // reading the wrong column.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
            // Results keep the query order, newest id first, and never hold more rows than the
            // limit.
            final List<Keyword> _result = new ArrayList<Keyword>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Keyword _item_1;
                _item_1 = new Keyword();
                _item_1.id = _cursor.getLong(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfHash)) {
                    _item_1.hash = null;
                } else {
                    _item_1.hash = _cursor.getBlob(_cursorIndexOfHash);
                }
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Keyword uses no type converters, so this always returns an empty list.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
