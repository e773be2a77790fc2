/*
 * Lazily opens one instance of each Room database, under the object's lock, so that concurrent
 * callers share a single instance. Building the keyword database also starts a background
 * prepopulation through KeywordRepository.
 */
package com.norbemex.sdk.db

import android.content.Context

import androidx.room.Room

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppDatabaseSingleton {
    private var instance: AppDatabase? = null
    private var instanceKeyword: AppDatabaseKeyword? = null

    @Synchronized
    fun getKeywordInstance(context: Context): AppDatabaseKeyword {
        instanceKeyword?.let {
            return it
        }

        val room =
            Room.databaseBuilder(context, AppDatabaseKeyword::class.java, "norbemex_keyword").addMigrations(
                AppDatabaseKeyword.MIGRATION_1_2).build()
        // The instance is stored before prepopulation starts, so calls made while
        // prepopulateIfNeeded runs get this same instance.
        instanceKeyword = room

        // Trigger prepopulation if needed
        initializeAndPrepopulate(context, room)

        return room
    }

    private fun initializeAndPrepopulate(context: Context, room: AppDatabaseKeyword) {
        val keywordDao = room.keywordDao()
        val keywordRepository = KeywordRepository(context, keywordDao)

        // launch returns immediately, so the keyword tables may still be unpopulated when
        // getKeywordInstance returns.
        CoroutineScope(Dispatchers.Default).launch {
            keywordRepository.prepopulateIfNeeded()
        }
    }

    @Synchronized
    fun getInstance(context: Context): AppDatabase {
        instance?.let {
            return it
        }

        val room = Room.databaseBuilder(context, AppDatabase::class.java, "norbemex").addMigrations(
            AppDatabase.MIGRATION_1_2,
            AppDatabase.MIGRATION_2_3,
            AppDatabase.MIGRATION_3_4,
            AppDatabase.MIGRATION_4_5,
            AppDatabase.MIGRATION_5_6).build()
        instance = room

        return room
    }
}
