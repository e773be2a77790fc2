/*
 * Wraps the animation DAO from AppDatabaseSingleton with background-thread variants of lookups,
 * inserts, deletes and max-id reads. The find methods post their results to the main looper.
 * deleteAsync, insertAsync and getMaxIdAsync call their callbacks on the low-priority worker
 * thread itself. Deleting also removes each animation's cached image files from filesDir, matched
 * by the last path segment of each URL. When the database is missing, queries return empty lists
 * or 0 and nothing is written.
 */
package com.norbemex.sdk.manipulator

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.norbemex.sdk.db.Animation
import com.norbemex.sdk.db.AppDatabaseSingleton
import java.io.File

class AnimationManipulator(context: Context) : DataManipulator(context) {
    interface FindCallback {
        fun onComplete(animations: List<Animation>)
    }

    interface FindPresetCallback {
        fun onComplete(animations: List<Animation>)
    }

    /**
     * Falls back to an empty list when the database or DAO is missing, so callers never get null.
     */
    private fun find(text: String): List<Animation> {
        val db = AppDatabaseSingleton.getInstance(context)
        val animations = db?.animationDao()?.findByKeyword(text)
        return animations ?: ArrayList()
    }

    private fun findPreset(lastId: Long): List<Animation> {
        val db = AppDatabaseSingleton.getInstance(context)
        val animations = db?.animationDao()?.findPreset(lastId)
        return animations ?: ArrayList()
    }

    /**
     * Image files are removed before the rows, because the rows hold the URLs needed to find them.
     * For example, "x/y/b.png" splits to "b.png", so filesDir/b.png is deleted; a failed file
     * delete is ignored.
     */
    private fun delete(ids: LongArray) {
        val db = AppDatabaseSingleton.getInstance(context)
        val animations = db?.animationDao()?.findPresetWithId(ids)
        if (animations != null) {
            for (animation in animations) {
                for (url in animation.imageUrls) {
                    val names: Array<String> = url.split("/").toTypedArray()
                    val filesDir = context.filesDir
                    if (names.isNotEmpty()) {
                        val pictureFile = File(filesDir, names[names.size - 1])
                        pictureFile.delete()
                    }
                }
            }
        }
        db?.animationDao()?.bulkDelete(ids)
    }

    private fun insert(animations: List<Animation>) {
        val db = AppDatabaseSingleton.getInstance(context)
        db?.animationDao()?.bulkInsert(animations)
    }

    /**
     * The query runs on a new thread, and the Handler hands the result to the main thread so the
     * callback can update UI.
     */
    fun findAsync(word: String, callback: FindCallback) {
        Thread(Runnable {
            val animations = this.find(word)
            val handler = Handler(Looper.getMainLooper())
            handler.post { callback.onComplete(animations) }
        }).start()
    }

    fun findPresetAsync(lastId: Long, callback: FindPresetCallback) {
        Thread(Runnable {
            val animations = this.findPreset(lastId)
            val handler = Handler(Looper.getMainLooper())
            handler.post { callback.onComplete(animations) }
        }).start()
    }

    /**
     * Unlike the find methods, the callback runs on the worker thread, not the main thread.
     */
    fun deleteAsync(ids: LongArray, callback: DeleteCallback?) {
        val thread = Thread(Runnable {
            this.delete(ids)
            callback?.onComplete()
        })
        thread.priority = Thread.MIN_PRIORITY
        thread.start()
    }

    fun insertAsync(animations: List<Animation>, callback: WriteCallback?) {
        val thread = Thread(Runnable {
            this.insert(animations)
            callback?.onComplete()
        })
        thread.priority = Thread.MIN_PRIORITY
        thread.start()
    }

    fun getMaxIdAsync(callback: GetMaxIdAsyncCallback?) {
        // With no callback there is nowhere to report the id, so no query is run.
        if (callback == null) {
            return
        }

        val thread = Thread(Runnable {
            var id = 0L
            val db = AppDatabaseSingleton.getInstance(context)
            // An empty table or a missing database gives 0.
            id = db?.animationDao()?.getMaxId() ?: 0
            callback.onComplete(id)
        })
        thread.priority = Thread.MIN_PRIORITY
        thread.start()
    }
}
