package com.norbemex.sdk.db;

import android.content.Context;

import androidx.room.a0_2;
import androidx.room.b0_2;
import androidx.room.c0_2;
import androidx.room.h_2;
import androidx.room.q_2;
import androidx.sqlite.db.framework.f_2;

import e4.g_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jb.a;

import q3.d_2;
import q3.e_2;

import r3.b_2;

/**
 * Holds the Keyword and SuggestKeyword tables. Schema creation, schema checks and DAO access are
 * all defined here.
 */
public final class AppDatabaseKeyword_Impl extends AppDatabaseKeyword {
    /**
     * The DAO fields are volatile so the unlocked first read in the accessors sees a fully built
     * instance.
     */
    private volatile KeywordDao _keywordDao;

    private volatile SuggestKeywordDao _suggestKeywordDao;

    @Override
    public r3.f_2 createOpenHelper(h_2 config) {
        c0_2 _openCallback = new c0_2(config, new a0_2(2) {
            @Override
            public void createAllTables(b_2 db) {
                // Because of IF NOT EXISTS, these statements do nothing harmful when a table or
                // index is already there.
                db.n("CREATE TABLE IF NOT EXISTS `Keyword` (`id` INTEGER NOT NULL, `hash` BLOB, PRIMARY KEY(`id`))");
                // The unique index rejects a second row with the same non-null hash. SQLite lets
                // any number of NULL hashes coexist.
                db.n("CREATE UNIQUE INDEX IF NOT EXISTS `index_Keyword_hash` ON `Keyword` (`hash`)");
                db.n("CREATE TABLE IF NOT EXISTS `SuggestKeyword` (`id` INTEGER NOT NULL, `keyword` TEXT, `normalized_keyword` TEXT, PRIMARY KEY(`id`))");
                // Keyword text is unique, but normalized_keyword is not, so several keywords can
                // share one normalized form.
                db.n("CREATE UNIQUE INDEX IF NOT EXISTS `index_SuggestKeyword_keyword` ON `SuggestKeyword` (`keyword`)");
                db.n("CREATE INDEX IF NOT EXISTS `index_SuggestKeyword_normalized_keyword` ON `SuggestKeyword` (`normalized_keyword`)");
                db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity string must match the first string passed to the callback below;
                // change both together.
                db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0e904d92d034ee4ebe731c1a81415cc5')");
            }

            @Override
            public void dropAllTables(b_2 db) {
                db.n("DROP TABLE IF EXISTS `Keyword`");
                db.n("DROP TABLE IF EXISTS `SuggestKeyword`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();

                    }
                }
            }

            @Override
            public void onCreate(b_2 db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();

                        a.q(db, "db");
                    }
                }
            }

            @Override
            public void onOpen(b_2 db) {
                // mDatabase is assigned before the tracker setup and the callbacks run, so they
                // see the opened handle.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).getClass();
                        g_2.a(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(b_2 db) {
                androidx.credentials.f_2.l(db);
            }

            @Override
            public void onPostMigrate(b_2 db) {
            }

            @Override
            public b0_2 onValidateSchema(b_2 db) {
                // Each entry must mirror the CREATE TABLE statement above, or validation fails and
                // reports both the expected and found shapes.
                final HashMap<String, q3.a> _columnsKeyword = new HashMap<String, q3.a>(2);
                _columnsKeyword.put("id", new q3.a(1, "id", "INTEGER", null, true, 1));
                _columnsKeyword.put("hash", new q3.a(0, "hash", "BLOB", null, false, 1));
                final HashSet _foreignKeysKeyword = new HashSet(0);
                final HashSet<d_2> _indicesKeyword = new HashSet<d_2>(1);
                _indicesKeyword.add(new d_2("index_Keyword_hash", true, Arrays.asList("hash"), Arrays.asList("ASC")));
                final e_2 _infoKeyword = new e_2("Keyword", _columnsKeyword, _foreignKeysKeyword, _indicesKeyword);
                final e_2 _existingKeyword = e_2.a(db, "Keyword");
                // The first mismatching table ends validation, so SuggestKeyword is only checked
                // once Keyword matches.
                if (!_infoKeyword.equals(_existingKeyword)) {
                    return new b0_2(false, "Keyword(com.norbemex.sdk.db.Keyword).\n"
                            + " Expected:\n" + _infoKeyword + "\n"
                            + " Found:\n" + _existingKeyword);
                }
                final HashMap<String, q3.a> _columnsSuggestKeyword = new HashMap<String, q3.a>(3);
                _columnsSuggestKeyword.put("id", new q3.a(1, "id", "INTEGER", null, true, 1));
                _columnsSuggestKeyword.put("keyword", new q3.a(0, "keyword", "TEXT", null, false, 1));
                _columnsSuggestKeyword.put("normalized_keyword", new q3.a(0, "normalized_keyword", "TEXT", null, false, 1));
                final HashSet _foreignKeysSuggestKeyword = new HashSet(0);
                final HashSet<d_2> _indicesSuggestKeyword = new HashSet<d_2>(2);
                _indicesSuggestKeyword.add(new d_2("index_SuggestKeyword_keyword", true, Arrays.asList("keyword"), Arrays.asList("ASC")));
                // Uniqueness matters here: the normalized_keyword index must be recorded as
                // non-unique to match the CREATE INDEX above.
                _indicesSuggestKeyword.add(new d_2("index_SuggestKeyword_normalized_keyword", false, Arrays.asList("normalized_keyword"), Arrays.asList("ASC")));
                final e_2 _infoSuggestKeyword = new e_2("SuggestKeyword", _columnsSuggestKeyword, _foreignKeysSuggestKeyword, _indicesSuggestKeyword);
                final e_2 _existingSuggestKeyword = e_2.a(db, "SuggestKeyword");
                if (!_infoSuggestKeyword.equals(_existingSuggestKeyword)) {
                    return new b0_2(false, "SuggestKeyword(com.norbemex.sdk.db.SuggestKeyword).\n"
                            + " Expected:\n" + _infoSuggestKeyword + "\n"
                            + " Found:\n" + _existingSuggestKeyword);
                }
                // Both tables matched their expected columns and indices.
                return new b0_2(true, null);
            }
        }, "0e904d92d034ee4ebe731c1a81415cc5", "49d900d51128d6d2a0241a0a5220de02");
        final Context _context = config.a_3;
        a.q(_context, "context");
        final r3.d_2 _sqliteConfig = new r3.d_2(_context, config.b, _openCallback, false);
        return config.c.s(_sqliteConfig);
    }

    @Override
    public q_2 createInvalidationTracker() {
        // There are no shadow tables or views, so only the two named tables are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new q_2(this, _shadowTablesMap, _viewTables, "Keyword", "SuggestKeyword");
    }

    @Override
    public void clearAllTables() {
        // Deleting and vacuuming can be slow, so this is refused on the main thread.
        super.assertNotMainThread();
        final b_2 _db = ((f_2) super.getOpenHelper()).a();
        try {
            // Both deletes share one transaction, so either both tables are emptied or neither is.
            super.beginTransaction();
            _db.n("DELETE FROM `Keyword`");
            _db.n("DELETE FROM `SuggestKeyword`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM come after endTransaction, because VACUUM cannot run
            // inside a transaction. They run even when a delete threw, and VACUUM runs only while
            // Y() is false.
            _db.N("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.Y()) {
                _db.n("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(KeywordDao.class, KeywordDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SuggestKeywordDao.class, SuggestKeywordDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<p3.a> getAutoMigrations(
            final Map<Class<Object>, Object> autoMigrationSpecs) {
        // There are no automatic migrations; the result is an empty fixed-size list.
        final List<p3.a> _autoMigrations = Arrays.asList(new p3.a[0]);
        return _autoMigrations;
    }

    @Override
    public KeywordDao keywordDao() {
        // Double-checked lazy creation: the lock is taken only until the DAO exists, and the
        // re-check ensures one instance per database.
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
