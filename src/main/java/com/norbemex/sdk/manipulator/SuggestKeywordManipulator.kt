/*
 * Searches, inserts and deletes suggest keywords in the keyword database, each call on its own new
 * thread, with its callback on that thread. findAsync runs up to four queries in a fixed order of
 * preference and stops asking once 40 ids are found.
 */
package com.norbemex.sdk.manipulator

import android.content.Context
import com.norbemex.sdk.db.AppDatabaseSingleton
import com.norbemex.sdk.db.SuggestKeyword

/**
 * Suggest keywords in the keyword database. Each DAO call runs on a fresh thread, and callbacks run
 * on that thread.
 */
class SuggestKeywordManipulator(context: Context) : DataManipulator(context) {
    interface FindCallback {
        fun onComplete(ids: MutableList<Long?>)
    }

    /**
     * Keywords starting with the text come first, then normalized forms starting with it, then
     * keywords and normalized forms containing it; at most 40 ids, none twice.
     */
    fun findAsync(keywords: String, callback: FindCallback) {
        Thread(Runnable {
            val dao = AppDatabaseSingleton.getKeywordInstance(context).suggestKeywordDao()
            // The first query takes no exclusions; each later one gets a snapshot of the ids found
            // so far to leave out.
            val ids: MutableList<Long> = ArrayList(dao.findIdsByKeywordForward(keywords))
            // One query can return many ids. For example, 30 from the first and 15 from the second
            // give 45, so the last two queries are skipped and take trims the result to 40.
            if (ids.size < FIND_LIMIT) ids.addAll(dao.findIdsByNormalizedKeywordForward(keywords, ids.toList()))
            if (ids.size < FIND_LIMIT) ids.addAll(dao.findIdsByKeyword(keywords, ids.toList()))
            if (ids.size < FIND_LIMIT) ids.addAll(dao.findIdsByNormalizedKeyword(keywords, ids.toList()))
            // Widened to nullable Longs only to match the callback's type.
            callback.onComplete(ids.take(FIND_LIMIT).toMutableList<Long?>())
        }).start()
    }

    fun deleteAsync(ids: List<Long>, callback: DeleteCallback?) {
        Thread(Runnable {
            AppDatabaseSingleton.getKeywordInstance(context).suggestKeywordDao().bulkDelete(ids)
            callback?.onComplete()
        }).start()
    }

    fun insertAsync(suggestKeywords: Array<SuggestKeyword>, callback: WriteCallback?) {
        Thread(Runnable {
            AppDatabaseSingleton.getKeywordInstance(context).suggestKeywordDao().bulkInsert(suggestKeywords)
            callback?.onComplete()
        }).start()
    }

    fun getMaxIdAsync(callback: GetMaxIdAsyncCallback?) {
        if (callback == null) {
            return
        }
        Thread(Runnable {
            callback.onComplete(AppDatabaseSingleton.getKeywordInstance(context).suggestKeywordDao().getMaxId())
        }).start()
    }

    companion object {
        private const val FIND_LIMIT = 40
    }
}
