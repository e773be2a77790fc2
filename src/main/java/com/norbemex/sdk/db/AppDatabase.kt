/*
 * Room database "norbemex" at schema version 6, with Animation and SuggestAdInfo tables. Its
 * companion holds one migration per version step from 1 onward. AppDatabaseSingleton registers
 * these migrations so that older installs upgrade step by step instead of failing to open.
 */
package com.norbemex.sdk.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(
    entities = [Animation::class, SuggestAdInfo::class],
    version = 6,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun animationDao(): AnimationDao
    abstract fun suggestAdInfoDao(): SuggestAdInfoDao

    companion object {
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE IF NOT EXISTS `SuggestKeyword` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`keyword` TEXT UNIQUE)")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SuggestKeyword_keyword` ON `SuggestKeyword` (`keyword`)")
            }
        }

        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column names and types must match the Animation entity, or Room's schema
                // check fails when the database is opened.
                database.execSQL("CREATE TABLE IF NOT EXISTS `Animation` (`id` INTEGER NOT NULL, `keyword` TEXT, `type` INTEGER NOT NULL, `image_pathes` TEXT, `is_preset` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            }
        }

        val MIGRATION_3_4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The new column starts null for existing rows, and those rows are then deleted,
                // so the table is empty at version 4.
                database.execSQL("ALTER TABLE SuggestKeyword ADD COLUMN normalized_keyword TEXT")
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_SuggestKeyword_normalized_keyword` ON `SuggestKeyword` (`normalized_keyword`)")
                database.execSQL("DELETE FROM SuggestKeyword")
            }
        }

        val MIGRATION_4_5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Removes the keyword tables from this database; AppDatabaseKeyword defines its
                // own Keyword and SuggestKeyword tables in the separate "norbemex_keyword" file.
                database.execSQL("DROP TABLE IF EXISTS Keyword")
                database.execSQL("DROP TABLE IF EXISTS SuggestKeyword")
            }
        }

        val MIGRATION_5_6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // isAd defaults to 0, so inserts that omit it still satisfy NOT NULL. id is an
                // INTEGER PRIMARY KEY without AUTOINCREMENT, so it acts as an alias for the SQLite
                // rowid.
                database.execSQL("""
            CREATE TABLE IF NOT EXISTS `SuggestAdInfo` (
                `id` INTEGER NOT NULL PRIMARY KEY,
                `clickUrl` TEXT,
                `impUrl` TEXT,
                `iconUrl` TEXT,
                `bundleId` TEXT,
                `showKeyword` TEXT,
                `inputKeyword` TEXT,
                `isAd` INTEGER NOT NULL DEFAULT 0
            )
        """)
            }
        }
    }
}
