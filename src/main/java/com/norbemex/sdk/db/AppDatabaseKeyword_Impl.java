/*
 * Creates, checks and opens the SQLite schema of the keyword database, and hands out its two DAOs.
 * createOpenHelper wraps a RoomOpenHelper delegate whose callbacks create, drop, validate and open
 * the Keyword and SuggestKeyword tables, then passes that callback to the configured helper
 * factory. onOpen stores the opened database and starts the invalidation tracker that
 * createInvalidationTracker builds for the same two tables. clearAllTables empties both tables,
 * and each lazily built DAO receives this instance as its RoomDatabase.
 */
package com.norbemex.sdk.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

public final class AppDatabaseKeyword_Impl extends AppDatabaseKeyword {
    /**
     * Cached DAO, built at most once by keywordDao(). It is volatile so that a thread reading it
     * without the lock sees a fully constructed object.
     */
    private volatile KeywordDao _keywordDao;

    /**
     * Cached in the same way by suggestKeywordDao().
     */
    private volatile SuggestKeywordDao _suggestKeywordDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // Delegate(2) carries schema version 2. The callbacks below run on the database that the
        // helper creates or opens.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // hash may be NULL. The unique index below rejects a second row with the same
                // non-null hash, and the INSERT OR IGNORE in KeywordDao_Impl turns that rejection
                // into a silent skip.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Keyword` (`id` INTEGER NOT NULL, `hash` BLOB, PRIMARY KEY(`id`))");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Keyword_hash` ON `Keyword` (`hash`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `SuggestKeyword` (`id` INTEGER NOT NULL, `keyword` TEXT, `normalized_keyword` TEXT, PRIMARY KEY(`id`))");
                // keyword is unique across rows. normalized_keyword gets only a plain index, so
                // several keywords may share one normalized form.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SuggestKeyword_keyword` ON `SuggestKeyword` (`keyword`)");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_SuggestKeyword_normalized_keyword` ON `SuggestKeyword` (`normalized_keyword`)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity hash must stay equal to the first string passed to RoomOpenHelper
                // at the end of this method. RoomOpenHelper compares the stored value with that
                // string when the file is opened.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e904d92d034ee4ebe731c1a81415cc5')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Both tables are dropped before any callback hears onDestructiveMigration, so
                // each callback sees them already gone. room_master_table is left in place.
                db.execSQL("DROP TABLE IF EXISTS `Keyword`");
                db.execSQL("DROP TABLE IF EXISTS `SuggestKeyword`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Assigned before the tracker starts and before user callbacks run, so both work
                // against the database that was just opened.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before any migration step and clears the full-text sync triggers that
                // DBUtil finds in the file.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The expected layout is built in code and compared with what TableInfo.read finds
                // on disk. The Column arguments give name, type, not-null flag and primary-key
                // position, among others. For example, id is INTEGER, not null and at position 1
                // of the key, while hash is a nullable BLOB at position 0, meaning it is outside
                // the key.
                final HashMap<String, TableInfo.Column> _columnsKeyword = new HashMap<String, TableInfo.Column>(2);
                _columnsKeyword.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsKeyword.put("hash", new TableInfo.Column("hash", "BLOB", false, 0, null, 1));
                final HashSet _foreignKeysKeyword = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesKeyword = new HashSet<TableInfo.Index>(1);
                // The index must match in name, uniqueness, column list and ASC order, or
                // validation fails.
                _indicesKeyword.add(new TableInfo.Index("index_Keyword_hash", true, Arrays.asList("hash"), Arrays.asList("ASC")));
                final TableInfo _infoKeyword = new TableInfo("Keyword", _columnsKeyword, _foreignKeysKeyword, _indicesKeyword);
                final TableInfo _existingKeyword = TableInfo.read(db, "Keyword");
                // Any difference returns false with both layouts in the message, and the
                // SuggestKeyword check is never reached.
                if (!_infoKeyword.equals(_existingKeyword)) {
                    return new RoomOpenHelper.ValidationResult(false, "Keyword(com.norbemex.sdk.db.Keyword).\n"
                            + " Expected:\n" + _infoKeyword + "\n"
                            + " Found:\n" + _existingKeyword);
                }
                // The three columns are checked the same way: only id is not null and part of the
                // key.
                final HashMap<String, TableInfo.Column> _columnsSuggestKeyword = new HashMap<String, TableInfo.Column>(3);
                _columnsSuggestKeyword.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSuggestKeyword.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0, null, 1));
                _columnsSuggestKeyword.put("normalized_keyword", new TableInfo.Column("normalized_keyword", "TEXT", false, 0, null, 1));
                final HashSet _foreignKeysSuggestKeyword = new HashSet(0);
                final HashSet<TableInfo.Index> _indicesSuggestKeyword = new HashSet<TableInfo.Index>(2);
                // The first index is unique and the second is not, matching the CREATE statements
                // in createAllTables.
                _indicesSuggestKeyword.add(new TableInfo.Index("index_SuggestKeyword_keyword", true, Arrays.asList("keyword"), Arrays.asList("ASC")));
                _indicesSuggestKeyword.add(new TableInfo.Index("index_SuggestKeyword_normalized_keyword", false, Arrays.asList("normalized_keyword"), Arrays.asList("ASC")));
                final TableInfo _infoSuggestKeyword = new TableInfo("SuggestKeyword", _columnsSuggestKeyword, _foreignKeysSuggestKeyword, _indicesSuggestKeyword);
                final TableInfo _existingSuggestKeyword = TableInfo.read(db, "SuggestKeyword");
                if (!_infoSuggestKeyword.equals(_existingSuggestKeyword)) {
                    return new RoomOpenHelper.ValidationResult(false, "SuggestKeyword(com.norbemex.sdk.db.SuggestKeyword).\n"
                            + " Expected:\n" + _infoSuggestKeyword + "\n"
                            + " Found:\n" + _existingSuggestKeyword);
                }
                // Reached only when both tables match their expected layout.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "0e904d92d034ee4ebe731c1a81415cc5", "49d900d51128d6d2a0241a0a5220de02");
        final Context _context = config.context;
        // Throws at once if the configuration carries no context, before any helper is built.
        Intrinsics.checkNotNullParameter(_context, "context");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(config.name).callback(_openCallback).build();
        // The factory from Room's configuration chooses the concrete helper that will drive the
        // callback above.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty, so there are no shadow tables and no views, and only the two named
        // tables are observed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Keyword", "SuggestKeyword");
    }

    @Override
    public void clearAllTables() {
        // Rejects a call from the main thread before any write starts.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so a failure in either leaves neither committed.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Keyword`");
            _db.execSQL("DELETE FROM `SuggestKeyword`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM come after endTransaction, because VACUUM cannot run
            // inside a transaction. They run even when a delete threw, and VACUUM runs only while
            // inTransaction() is false.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO implementation reports the type converters it needs; KeywordDao_Impl reports
        // none.
        _typeConvertersMap.put(KeywordDao.class, KeywordDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SuggestKeywordDao.class, SuggestKeywordDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are declared, so an empty set is returned.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // Returns an empty list whatever specs are passed in.
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    @Override
    public KeywordDao keywordDao() {
        // Fast path without the lock. The synchronized block checks again, so two callers racing
        // here still share one instance.
        if (_keywordDao != null) {
            return _keywordDao;
        } else {
            synchronized (this) {
                if (_keywordDao == null) {
                    _keywordDao = new KeywordDao_Impl(this);
                }
                return _keywordDao;
            }
        }
    }

    @Override
    public SuggestKeywordDao suggestKeywordDao() {
        // Same double-checked creation for the suggest DAO, locked on this database instance.
        if (_suggestKeywordDao != null) {
            return _suggestKeywordDao;
        } else {
            synchronized (this) {
                if (_suggestKeywordDao == null) {
                    _suggestKeywordDao = new SuggestKeywordDao_Impl(this);
                }
                return _suggestKeywordDao;
            }
        }
    }
}
