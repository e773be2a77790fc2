/*
 * Room-backed implementation of the animation data access. Each read acquires a pooled query,
 * binds its arguments, runs it, and releases both the cursor and the query in a finally block; the
 * list reads map columns by name into fresh Animation objects. Writes run inside database
 * transactions: insert goes through a prepared adapter with insert-or-ignore, and delete reuses
 * one shared statement. The bulk overrides wrap the base-class loops in one outer transaction, so
 * the per-row transactions nest inside it and the batch commits or rolls back as a whole. All
 * calls are synchronous.
 */
package com.norbemex.sdk.db;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;




public final class AnimationDao_Impl extends AnimationDao {
    private final RoomDatabase database;
    /**
     * Built once per DAO; it holds the insert query and binds each Animation's fields in column
     * order.
     */
    private final EntityInsertionAdapter<Animation> insertionAdapterOfAnimation;
    /**
     * Shared delete statement reused across calls; every acquire must be paired with a release so
     * the next delete can take it again.
     */
    private final SharedSQLiteStatement preparedStmtOfDelete;

    public AnimationDao_Impl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapterOfAnimation = new EntityInsertionAdapter<Animation>(database) {
            // Bind a [T] to value in [SupportSQLiteStatement].
            @Override
            public void bind(final SupportSQLiteStatement statement, final Animation entity) {
                // Binding indices 1 to 5 follow the column list in createQuery, so reordering
                // either side means changing both; null strings are bound as SQL NULL.
                statement.bindLong(1, entity.id);
                if (entity.keyword == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.keyword);
                }
                statement.bindLong(3, entity.type);
                if (entity.imagePaths == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.imagePaths);
                }
                // The boolean is stored as an integer, 1 for true and 0 for false, and reads treat
                // any nonzero value as true.
                final int _tmp = entity.isPreset ? 1 : 0;
                statement.bindLong(5, _tmp);
            }

            // Creates the query to execute.
            @Override
            public String createQuery() {
                // OR IGNORE skips, without error, any row that would violate a table constraint,
                // so a conflicting insert leaves the stored row as it was.
                return "INSERT OR IGNORE INTO `Animation` (`id`,`keyword`,`type`,`image_pathes`,`is_preset`) VALUES (?,?,?,?,?)";
            }
        };
        this.preparedStmtOfDelete = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The single placeholder takes the id bound in delete; an id with no row deletes
                // nothing and raises no error.
                String _query = "delete from Animation where id = ?";
                return _query;
            }
        };
    }

    /**
     * Empty because every mapped field is a primitive or a String, which need no type converters.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void bulkDelete(final long[] ids) {
        // One outer transaction covers the whole array: each delete's own transaction nests inside
        // it, and an exception on any id skips setTransactionSuccessful, so all deletions in the
        // batch roll back together.
        this.database.beginTransaction();
        try {
            super.bulkDelete(ids);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void bulkInsert(final List<Animation> animations) {
        // All inserts commit together, or none do if one throws; rows skipped by OR IGNORE do not
        // count as failures.
        this.database.beginTransaction();
        try {
            super.bulkInsert(animations);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void delete(final long id) {
        // Room's check that this blocking call is not made inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.preparedStmtOfDelete.acquire();
        _stmt.bindLong(1, id);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released after the transaction ends, on success or failure, so the shared statement
            // is never left held.
            this.preparedStmtOfDelete.release(_stmt);
        }
    }

    @Override
    public List<Animation> findByKeyword(final String input) {
        // The match is reversed from a usual search: a row is returned when its keyword occurs
        // inside the input, so input "good morning" matches keyword "morning" but not "morning
        // tea". A NULL keyword or a NULL input makes LIKE false, so such rows never match. Newest
        // ids come first, at most 40 rows.
        final String _sql = "select * from Animation where ? like '%' || keyword || '%' order by id desc limit 40";
        // Taken from Room's query pool with room for one argument; it goes back to the pool in the
        // finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (input == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, input);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Indices are looked up by name once, before the loop; a column missing from the
            // result throws before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfImagePaths = CursorUtil.getColumnIndexOrThrow(_cursor, "image_pathes");
            final int _cursorIndexOfIsPreset = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preset");
            // Sized from the row count so the list need not grow; an empty result gives an empty
            // list, never null.
            final List<Animation> _result = new ArrayList<Animation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Animation _item;
                _item = new Animation();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                // Nullable text columns are checked first so a NULL stays null instead of being
                // read as a string.
                if (_cursor.isNull(_cursorIndexOfKeyword)) {
                    _item.keyword = null;
                } else {
                    _item.keyword = _cursor.getString(_cursorIndexOfKeyword);
                }
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;
                if (_cursor.isNull(_cursorIndexOfImagePaths)) {
                    _item.imagePaths = null;
                } else {
                    _item.imagePaths = _cursor.getString(_cursorIndexOfImagePaths);
                }
                final boolean _tmpIsPreset;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsPreset);
                _tmpIsPreset = _tmp != 0;
                _item.isPreset = _tmpIsPreset;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing the cursor and returning the query to the pool happen even when mapping
            // throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Animation> findPreset(final long lastId) {
        // Returns preset rows with id strictly above lastId, at most 50 per call; passing the
        // largest id already seen gives rows past it.
        final String _sql = "select * from Animation where is_preset = 1 and id > ? limit 50";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, lastId);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfImagePaths = CursorUtil.getColumnIndexOrThrow(_cursor, "image_pathes");
            final int _cursorIndexOfIsPreset = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preset");
            final List<Animation> _result = new ArrayList<Animation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Animation _item;
                _item = new Animation();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.id = _tmpId;
                if (_cursor.isNull(_cursorIndexOfKeyword)) {
                    _item.keyword = null;
                } else {
                    _item.keyword = _cursor.getString(_cursorIndexOfKeyword);
                }
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.type = _tmpType;
                if (_cursor.isNull(_cursorIndexOfImagePaths)) {
                    _item.imagePaths = null;
                } else {
                    _item.imagePaths = _cursor.getString(_cursorIndexOfImagePaths);
                }
                final boolean _tmpIsPreset;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsPreset);
                _tmpIsPreset = _tmp != 0;
                _item.isPreset = _tmpIsPreset;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<Animation> findPresetWithId(final long[] ids) {
        // The IN list is built at run time with one placeholder per id, so for ids {3, 7} the text
        // ends "id in (?,?)", with 3 bound at index 1 and 7 at index 2.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("select * from Animation where is_preset = 1 and id in (");
        final int _inputSize = ids.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The argument count must equal the number of placeholders appended above, or binding the
        // ids would go out of range.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Only rows that are both preset and listed come back; ids with no matching row are
        // absent, and result order is not tied to the order of ids.
        for (long _item : ids) {
            _statement.bindLong(_argIndex, _item);
            _argIndex++;
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfKeyword = CursorUtil.getColumnIndexOrThrow(_cursor, "keyword");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfImagePaths = CursorUtil.getColumnIndexOrThrow(_cursor, "image_pathes");
            final int _cursorIndexOfIsPreset = CursorUtil.getColumnIndexOrThrow(_cursor, "is_preset");
            final List<Animation> _result = new ArrayList<Animation>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Animation _item_1;
                _item_1 = new Animation();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item_1.id = _tmpId;
                if (_cursor.isNull(_cursorIndexOfKeyword)) {
                    _item_1.keyword = null;
                } else {
                    _item_1.keyword = _cursor.getString(_cursorIndexOfKeyword);
                }
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item_1.type = _tmpType;
                if (_cursor.isNull(_cursorIndexOfImagePaths)) {
                    _item_1.imagePaths = null;
                } else {
                    _item_1.imagePaths = _cursor.getString(_cursorIndexOfImagePaths);
                }
                final boolean _tmpIsPreset;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsPreset);
                _tmpIsPreset = _tmp != 0;
                _item_1.isPreset = _tmpIsPreset;
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long getMaxId() {
        // Highest stored id across all rows, preset or not, found by sorting descending and
        // keeping one row.
        final String _sql = "select id from Animation order by id desc limit 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                // An empty table yields 0, the same value as a table whose highest id is 0.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insert(final Animation animation) {
        this.database.assertNotSuspendingTransaction();
        // Each single insert opens its own transaction; when called from bulkInsert it nests
        // inside the outer one and commits only with it.
        this.database.beginTransaction();
        try {
            this.insertionAdapterOfAnimation.insert(animation);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
