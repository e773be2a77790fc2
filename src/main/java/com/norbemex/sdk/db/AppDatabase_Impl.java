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

import q3.e_2;

import r3.b_2;
import r3.d_2;

/**
 * Holds the Animation and SuggestAdInfo tables, with schema creation, schema checks and DAO
 * access.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked null check in the accessors sees a fully built DAO.
     */
    private volatile AnimationDao _animationDao;

    private volatile SuggestAdInfoDao _suggestAdInfoDao;

    @Override
    public r3.f_2 createOpenHelper(h_2 config) {
        c0_2 _openCallback = new c0_2(config, new a0_2(6) {
            @Override
            public void createAllTables(b_2 db) {
                // Animation has no index besides the primary key, so duplicate keyword values are
                // allowed. type and is_preset are NOT NULL.
                db.n("CREATE TABLE IF NOT EXISTS `Animation` (`id` INTEGER NOT NULL, `keyword` TEXT, `type` INTEGER NOT NULL, `image_pathes` TEXT, `is_preset` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // SuggestAdInfo also has no secondary index. All text columns are nullable, and
                // only id and isAd are NOT NULL.
                db.n("CREATE TABLE IF NOT EXISTS `SuggestAdInfo` (`id` INTEGER NOT NULL, `clickUrl` TEXT, `impUrl` TEXT, `iconUrl` TEXT, `bundleId` TEXT, `showKeyword` TEXT, `inputKeyword` TEXT, `isAd` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.n("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This identity string must equal the first string handed to the callback below;
                // they change together.
                db.n("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0eb59ecb9708cdb83c84989e86965fa4')");
            }

            @Override
            public void dropAllTables(b_2 db) {
                db.n("DROP TABLE IF EXISTS `Animation`");
                db.n("DROP TABLE IF EXISTS `SuggestAdInfo`");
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
                // The handle is stored before the tracker setup and the callbacks run, so both see
                // the open database.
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
                // These entries must mirror the CREATE TABLE statements; any drift in type,
                // nullability or key makes validation fail with both descriptions.
                final HashMap<String, q3.a> _columnsAnimation = new HashMap<String, q3.a>(5);
                _columnsAnimation.put("id", new q3.a(1, "id", "INTEGER", null, true, 1));
                _columnsAnimation.put("keyword", new q3.a(0, "keyword", "TEXT", null, false, 1));
                _columnsAnimation.put("type", new q3.a(0, "type", "INTEGER", null, true, 1));
                _columnsAnimation.put("image_pathes", new q3.a(0, "image_pathes", "TEXT", null, false, 1));
                _columnsAnimation.put("is_preset", new q3.a(0, "is_preset", "INTEGER", null, true, 1));
                final HashSet _foreignKeysAnimation = new HashSet(0);
                // No indices are expected. An index added to the file without being added here
                // fails validation.
                final HashSet _indicesAnimation = new HashSet(0);
                final e_2 _infoAnimation = new e_2("Animation", _columnsAnimation, _foreignKeysAnimation, _indicesAnimation);
                final e_2 _existingAnimation = e_2.a(db, "Animation");
                // Validation stops at the first mismatching table, so SuggestAdInfo is checked
                // only after Animation passes.
                if (!_infoAnimation.equals(_existingAnimation)) {
                    return new b0_2(false, "Animation(com.norbemex.sdk.db.Animation).\n"
                            + " Expected:\n" + _infoAnimation + "\n"
                            + " Found:\n" + _existingAnimation);
                }
                final HashMap<String, q3.a> _columnsSuggestAdInfo = new HashMap<String, q3.a>(8);
                _columnsSuggestAdInfo.put("id", new q3.a(1, "id", "INTEGER", null, true, 1));
                _columnsSuggestAdInfo.put("clickUrl", new q3.a(0, "clickUrl", "TEXT", null, false, 1));
                _columnsSuggestAdInfo.put("impUrl", new q3.a(0, "impUrl", "TEXT", null, false, 1));
                _columnsSuggestAdInfo.put("iconUrl", new q3.a(0, "iconUrl", "TEXT", null, false, 1));
                _columnsSuggestAdInfo.put("bundleId", new q3.a(0, "bundleId", "TEXT", null, false, 1));
                _columnsSuggestAdInfo.put("showKeyword", new q3.a(0, "showKeyword", "TEXT", null, false, 1));
                _columnsSuggestAdInfo.put("inputKeyword", new q3.a(0, "inputKeyword", "TEXT", null, false, 1));
                _columnsSuggestAdInfo.put("isAd", new q3.a(0, "isAd", "INTEGER", null, true, 1));
                final HashSet _foreignKeysSuggestAdInfo = new HashSet(0);
                final HashSet _indicesSuggestAdInfo = new HashSet(0);
                final e_2 _infoSuggestAdInfo = new e_2("SuggestAdInfo", _columnsSuggestAdInfo, _foreignKeysSuggestAdInfo, _indicesSuggestAdInfo);
                final e_2 _existingSuggestAdInfo = e_2.a(db, "SuggestAdInfo");
                if (!_infoSuggestAdInfo.equals(_existingSuggestAdInfo)) {
                    return new b0_2(false, "SuggestAdInfo(com.norbemex.sdk.db.SuggestAdInfo).\n"
                            + " Expected:\n" + _infoSuggestAdInfo + "\n"
                            + " Found:\n" + _existingSuggestAdInfo);
                }
                // Both tables matched.
                return new b0_2(true, null);
            }
        }, "0eb59ecb9708cdb83c84989e86965fa4", "705210cbfe3911575fcca36be8eae983");
        final Context _context = config.a_3;
        a.q(_context, "context");
        final d_2 _sqliteConfig = new d_2(_context, config.b, _openCallback, false);
        return config.c.s(_sqliteConfig);
    }

    @Override
    public q_2 createInvalidationTracker() {
        // With no shadow tables or views, only Animation and SuggestAdInfo are tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new q_2(this, _shadowTablesMap, _viewTables, "Animation", "SuggestAdInfo");
    }

    @Override
    public void clearAllTables() {
        // Refused on the main thread because the deletes and VACUUM can take long.
        super.assertNotMainThread();
        final b_2 _db = ((f_2) super.getOpenHelper()).a();
        try {
            // One transaction covers both deletes, so a failure leaves both tables intact.
            super.beginTransaction();
            _db.n("DELETE FROM `Animation`");
            _db.n("DELETE FROM `SuggestAdInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This step sits in finally after endTransaction, since VACUUM cannot run inside a
            // transaction. It runs even when a delete failed, and VACUUM is skipped while Y() is
            // true.
            _db.N("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.Y()) {
                _db.n("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(AnimationDao.class, AnimationDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SuggestAdInfoDao.class, SuggestAdInfoDao_Impl.getRequiredConverters());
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
        // There are no automatic migrations, so the list is empty.
        final List<p3.a> _autoMigrations = Arrays.asList(new p3.a[0]);
        return _autoMigrations;
    }

    @Override
    public AnimationDao animationDao() {
        // Double-checked lazy creation: locks only until the DAO exists, and the inner re-check
        // keeps a single instance.
        if (_animationDao != null) {
            return _animationDao;
        } else {
            synchronized (this) {
                if (_animationDao == null) {
                    _animationDao = new AnimationDao_Impl(this);
                }
                return _animationDao;
            }
        }
    }

    @Override
    public SuggestAdInfoDao suggestAdInfoDao() {
        if (_suggestAdInfoDao != null) {
            return _suggestAdInfoDao;
        } else {
            synchronized (this) {
                if (_suggestAdInfoDao == null) {
                    _suggestAdInfoDao = new SuggestAdInfoDao_Impl(this);
                }
                return _suggestAdInfoDao;
            }
        }
    }
}
