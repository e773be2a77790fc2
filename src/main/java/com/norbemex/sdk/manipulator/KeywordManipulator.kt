/*
 * Looks up, inserts and deletes keyword hashes in the keyword database, each call on its own new
 * thread. It also keeps a short in-memory list of previous ad keyword ids. findAsync posts its
 * result to the main looper, while the delete, insert and max-id callbacks run on the worker
 * thread.
 */
package com.norbemex.sdk.manipulator

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.collection.LongSparseArray
import com.norbemex.sdk.db.AppDatabaseSingleton
import com.norbemex.sdk.db.Keyword

/**
 * Keyword hashes in the keyword database, and the ids of the ads' previous keywords in memory.
 * Each DAO call runs on a fresh thread; find results arrive on the main thread, the others on the
 * worker thread.
 */
class KeywordManipulator(context: Context) : DataManipulator(context) {
    interface FindCallback {
        fun onComplete(keywords: List<Keyword>)
    }

    private val prevIds: MutableList<Long> = mutableListOf()

    /**
     * Returns a copy, never null, so callers can keep it while the list changes.
     */
    fun getPrevIds(): List<Long>? {
        return prevIds.toList()
    }

    fun insertPrevIds(id: Long) {
        // Removing first moves a repeated id to the end. Past 40 entries the oldest drops, so a
        // list of ids 1 to 40 plus a new 41 leaves ids 2 to 41.
        prevIds.remove(id)
        prevIds.add(id)
        if (prevIds.size > FIND_LIMIT) {
            prevIds.removeAt(0)
        }
    }

    fun clearPrevIds() {
        prevIds.clear()
    }

    fun findAsync(hashes: List<ByteArray>, callback: FindCallback) {
        Thread(Runnable {
            // An empty hash list skips the database and returns an empty list; otherwise at most
            // 40 rows come back.
            val keywords = if (hashes.isEmpty()) emptyList()
                else AppDatabaseSingleton.getKeywordInstance(context).keywordDao().findByHash(hashes, FIND_LIMIT)
            Handler(Looper.getMainLooper()).post { callback.onComplete(keywords) }
        }).start()
    }

    fun deleteAsync(ids: List<Long>, callback: DeleteCallback?) {
        Thread(Runnable {
            AppDatabaseSingleton.getKeywordInstance(context).keywordDao().bulkDelete(ids)
            callback?.onComplete()
        }).start()
    }

    fun insertAsync(keywords: LongSparseArray<ByteArray?>, callback: WriteCallback?) {
        Thread(Runnable {
            // LongSparseArray keeps its keys sorted, so rows are built in ascending id order, and
            // a null hash is stored as given.
            val list = ArrayList<Keyword>(keywords.size())
            for (i in 0 until keywords.size()) {
                val keyword = Keyword()
                keyword.id = keywords.keyAt(i)
                keyword.hash = keywords.valueAt(i)
                list.add(keyword)
            }
            AppDatabaseSingleton.getKeywordInstance(context).keywordDao().bulkInsert(list)
            callback?.onComplete()
        }).start()
    }

    fun getMaxIdAsync(callback: GetMaxIdAsyncCallback?) {
        // Without a callback the query would have no reader, so no thread is started.
        if (callback == null) {
            return
        }
        Thread(Runnable {
            callback.onComplete(AppDatabaseSingleton.getKeywordInstance(context).keywordDao().getMaxId())
        }).start()
    }

    companion object {
        private const val FIND_LIMIT = 40
    }
}
