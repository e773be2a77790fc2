/*
 * Defines and verifies the schema-version-6 database that holds the Animation and SuggestAdInfo
 * tables, and lazily builds their DAOs. createOpenHelper hands a RoomOpenHelper delegate to the
 * configured factory. That delegate creates both tables with the identity row, drops them on
 * destructive migration, and on open stores the database and starts the invalidation tracker for
 * both tables. Schema validation rebuilds the expected column sets in code and fails on the first
 * table that differs. clearAllTables then wipes both tables in a single transaction.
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

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Lazily built by animationDao(). The volatile read lets the unlocked fast path see a complete
     * object.
     */
    private volatile AnimationDao _animationDao;

    /**
     * Lazily built by suggestAdInfoDao() under the same rule.
     */
    private volatile SuggestAdInfoDao _suggestAdInfoDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The 6 passed to the Delegate is the schema version this database opens at.
        RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(6) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // type and is_preset are NOT NULL while keyword and image_pathes accept NULL.
                // Validation below expects exactly these flags.
                db.execSQL("CREATE TABLE IF NOT EXISTS `Animation` (`id` INTEGER NOT NULL, `keyword` TEXT, `type` INTEGER NOT NULL, `image_pathes` TEXT, `is_preset` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Only id and isAd are NOT NULL. Every text column, including the three URL
                // columns, may be NULL, and no index is created on any of them.
                db.execSQL("CREATE TABLE IF NOT EXISTS `SuggestAdInfo` (`id` INTEGER NOT NULL, `clickUrl` TEXT, `impUrl` TEXT, `iconUrl` TEXT, `bundleId` TEXT, `showKeyword` TEXT, `inputKeyword` TEXT, `isAd` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The identity hash written here must equal the first string handed to
                // RoomOpenHelper after the delegate. Changing either one alone makes the stored
                // and expected values disagree.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0eb59ecb9708cdb83c84989e86965fa4')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Tables are dropped first and callbacks are told afterwards, so an
                // onDestructiveMigration handler never sees the old rows.
                db.execSQL("DROP TABLE IF EXISTS `Animation`");
                db.execSQL("DROP TABLE IF EXISTS `SuggestAdInfo`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Called once after createAllTables on a brand-new file, forwarding to every
                // registered callback in list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // Stored before the tracker is set up so that internalInitInvalidationTracker and
                // later callbacks use this open database.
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
                // Clears full-text sync triggers found by DBUtil before any migration step runs.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // The expected Animation layout has five columns. For example, type is INTEGER and
                // not null at key position 0, meaning it is outside the key, while id is the only
                // column at position 1.
                final HashMap<String, TableInfo.Column> _columnsAnimation = new HashMap<String, TableInfo.Column>(5);
                _columnsAnimation.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsAnimation.put("keyword", new TableInfo.Column("keyword", "TEXT", false, 0, null, 1));
                _columnsAnimation.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsAnimation.put("image_pathes", new TableInfo.Column("image_pathes", "TEXT", false, 0, null, 1));
                _columnsAnimation.put("is_preset", new TableInfo.Column("is_preset", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysAnimation = new HashSet(0);
                // No indices are declared, so any index on Animation found in the file makes
                // validation fail.
                final HashSet _indicesAnimation = new HashSet(0);
                final TableInfo _infoAnimation = new TableInfo("Animation", _columnsAnimation, _foreignKeysAnimation, _indicesAnimation);
                final TableInfo _existingAnimation = TableInfo.read(db, "Animation");
                // A mismatch, including a missing table whose read-back layout has no columns,
                // stops here with both layouts in the message.
                if (!_infoAnimation.equals(_existingAnimation)) {
                    return new RoomOpenHelper.ValidationResult(false, "Animation(com.norbemex.sdk.db.Animation).\n"
                            + " Expected:\n" + _infoAnimation + "\n"
                            + " Found:\n" + _existingAnimation);
                }
                // Eight expected columns, with isAd the only non-key column marked not null.
                final HashMap<String, TableInfo.Column> _columnsSuggestAdInfo = new HashMap<String, TableInfo.Column>(8);
                _columnsSuggestAdInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSuggestAdInfo.put("clickUrl", new TableInfo.Column("clickUrl", "TEXT", false, 0, null, 1));
                _columnsSuggestAdInfo.put("impUrl", new TableInfo.Column("impUrl", "TEXT", false, 0, null, 1));
                _columnsSuggestAdInfo.put("iconUrl", new TableInfo.Column("iconUrl", "TEXT", false, 0, null, 1));
                _columnsSuggestAdInfo.put("bundleId", new TableInfo.Column("bundleId", "TEXT", false, 0, null, 1));
                _columnsSuggestAdInfo.put("showKeyword", new TableInfo.Column("showKeyword", "TEXT", false, 0, null, 1));
                _columnsSuggestAdInfo.put("inputKeyword", new TableInfo.Column("inputKeyword", "TEXT", false, 0, null, 1));
                _columnsSuggestAdInfo.put("isAd", new TableInfo.Column("isAd", "INTEGER", true, 0, null, 1));
                final HashSet _foreignKeysSuggestAdInfo = new HashSet(0);
                // As with Animation, an extra index found on disk counts as a mismatch.
                final HashSet _indicesSuggestAdInfo = new HashSet(0);
                final TableInfo _infoSuggestAdInfo = new TableInfo("SuggestAdInfo", _columnsSuggestAdInfo, _foreignKeysSuggestAdInfo, _indicesSuggestAdInfo);
                final TableInfo _existingSuggestAdInfo = TableInfo.read(db, "SuggestAdInfo");
                if (!_infoSuggestAdInfo.equals(_existingSuggestAdInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "SuggestAdInfo(com.norbemex.sdk.db.SuggestAdInfo).\n"
                            + " Expected:\n" + _infoSuggestAdInfo + "\n"
                            + " Found:\n" + _existingSuggestAdInfo);
                }
                // Returned only after both tables compare equal.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "0eb59ecb9708cdb83c84989e86965fa4", "705210cbfe3911575fcca36be8eae983");
        final Context _context = config.context;
        // Fails fast when the configuration lacks a context.
        Intrinsics.checkNotNullParameter(_context, "context");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(config.name).callback(_openCallback).build();
        // The helper comes from the factory in Room's configuration, given this file name and the
        // callback above.
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // With no shadow tables or views, invalidation covers only Animation and SuggestAdInfo.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Animation", "SuggestAdInfo");
    }

    @Override
    public void clearAllTables() {
        // Throws before touching the database when called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // A single transaction wraps both deletes, so a failing delete rolls back the other as
            // well.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Animation`");
            _db.execSQL("DELETE FROM `SuggestAdInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // This step sits in finally after endTransaction, since VACUUM cannot run inside a
            // transaction. It runs even when a delete failed, and VACUUM is skipped while inTransaction() is
            // true.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO implementation supplies its own list of required converter classes.
        _typeConvertersMap.put(AnimationDao.class, AnimationDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SuggestAdInfoDao.class, SuggestAdInfoDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // The set stays empty because no auto-migration specs are declared.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // The specs argument is ignored and no migrations are returned.
        final List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    @Override
    public AnimationDao animationDao() {
        // Unlocked check first. The second check inside synchronized stops two threads from each
        // creating an AnimationDao_Impl.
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
        // Same pattern for the suggest ad DAO, with this database instance as the lock.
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
