package com.norbemex.sdk.manipulator

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.norbemex.sdk.db.Animation
import com.norbemex.sdk.db.AppDatabaseSingleton
import java.io.File

/**
 * Runs each DAO call on a fresh thread. A missing database gives empty lists or id 0 instead of an
 * error.
 */
class AnimationManipulator(context: Context) : DataManipulator(context) {
    interface FindCallback {
        fun onComplete(animations: List<Animation>)
    }

    interface FindPresetCallback {
        fun onComplete(animations: List<Animation>)
    }

    private fun find(text: String): List<Animation> {
        val db = AppDatabaseSingleton.getInstance(context)
        val animations = db?.animationDao()?.findByKeyword(text)
        return animations ?: ArrayList()
    }

    private fun findPreset(symbol: Long): List<Animation> {
        val db = AppDatabaseSingleton.getInstance(context)
        val animations = db?.animationDao()?.findPreset(symbol)
        return animations ?: ArrayList()
    }

    /**
     * Looks up the rows first, because their image URLs locate the files. Each file is the last
     * path segment in filesDir, e.g. "a/b/c.png" -> filesDir/c.png. The rows are removed only
     * after that.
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
     * The result is posted to the main looper, so the callback runs on the main thread.
     */
    fun findAsync(word: String, callback: FindCallback) {
        Thread(Runnable {
            val cursor = this.find(word)
            val handler = Handler(Looper.getMainLooper())
            handler.post { callback.onComplete(cursor) }
        }).start()
    }

    fun findPresetAsync(symbol: Long, callback: FindPresetCallback) {
        Thread(Runnable {
            val cursor = this.findPreset(symbol)
            val handler = Handler(Looper.getMainLooper())
            handler.post { callback.onComplete(cursor) }
        }).start()
    }

    /**
     * Unlike the find methods, this callback runs on the worker thread.
     */
    fun deleteAsync(ids: LongArray, callback: DeleteCallback?) {
        val t = Thread(Runnable {
            this.delete(ids)
            callback?.onComplete()
        })
        t.priority = Thread.MIN_PRIORITY
        t.start()
    }

    fun insertAsync(animations: List<Animation>, callback: WriteCallback?) {
        val t = Thread(Runnable {
            this.insert(animations)
            callback?.onComplete()
        })
        t.priority = Thread.MIN_PRIORITY
        t.start()
    }

    /**
     * With a null callback nothing is queried.
     */
    fun getMaxIdAsync(callback: GetMaxIdAsyncCallback?) {
        if (callback == null) {
            return
        }

        val t = Thread(Runnable {
            var id = 0L
            val db = AppDatabaseSingleton.getInstance(context)
            id = db?.animationDao()?.getMaxId() ?: 0
            callback.onComplete(id)
        })
        t.priority = Thread.MIN_PRIORITY
        t.start()
    }
}
