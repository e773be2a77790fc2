/*
 * Separate Room database at version 2 for the Keyword and SuggestKeyword tables. Its single
 * migration builds both tables and their indexes when upgrading from version 1.
 */
package com.norbemex.sdk.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [Keyword::class, SuggestKeyword::class], version = 2)
abstract class AppDatabaseKeyword : RoomDatabase() {
    abstract fun keywordDao(): KeywordDao
    abstract fun suggestKeywordDao(): SuggestKeywordDao

    companion object {
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both tables use IF NOT EXISTS, so this works whether or not version 1 already
                // had them; Keyword.hash is a BLOB, unlike SuggestKeyword's TEXT.
                database.execSQL("CREATE TABLE IF NOT EXISTS `Keyword` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`hash` BLOB UNIQUE)")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Keyword_hash` ON `Keyword` (`hash`)")
                // SuggestKeyword is created here already including normalized_keyword, the column
                // that AppDatabase added with ALTER TABLE in its 3 to 4 step.
                database.execSQL("CREATE TABLE IF NOT EXISTS `SuggestKeyword` (`id` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,`keyword` TEXT UNIQUE,`normalized_keyword` TEXT)")
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SuggestKeyword_keyword` ON `SuggestKeyword` (`keyword`)")
                // This index is not unique, so several keywords may share one normalized form.
                database.execSQL("CREATE INDEX IF NOT EXISTS `index_SuggestKeyword_normalized_keyword` ON `SuggestKeyword` (`normalized_keyword`)")
            }
        }
    }
}
