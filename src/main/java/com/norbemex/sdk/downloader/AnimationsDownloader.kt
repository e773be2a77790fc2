/*
 * Pulls animation rows from the server page by page and mirrors them into the local store, and
 * separately fetches image files for preset animations. download reads the stored user info and
 * the last update epoch, asks the store for its highest animation id and hands off to
 * downloadRecursive. downloadRecursive posts that id and decodes a MessagePack map: ids under "d"
 * are deleted and rows under "k" are inserted. A page of 1000 or more rows triggers another
 * request from the new highest id, and a smaller page ends the run and saves the time the run
 * began. Two companion flags let only one data run and one image run proceed at a time, and each
 * run clears its flag before it reports its end.
 */
package com.norbemex.sdk.downloader

import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.norbemex.sdk.DataManager
import com.norbemex.sdk.db.Animation
import com.norbemex.sdk.manipulator.AnimationManipulator
import com.norbemex.sdk.manipulator.DataManipulator
import com.norbemex.sdk.model.AdUserInfo
import com.norbemex.sdk.net.API
import com.norbemex.sdk.net.HTTPClient
import com.norbemex.sdk.pref.AdNetworkPreferences_
import com.norbemex.sdk.util.Logger
import org.msgpack.core.MessageInsufficientBufferException
import org.msgpack.core.MessagePack
import org.msgpack.core.MessageTypeCastException
import java.io.IOException
import java.util.Date

class AnimationsDownloader(context: Context, dataManager: DataManager?) :
    BaseDownloader(context, dataManager) {
    /**
     * Kept in the companion, so both guards are shared by every instance of the class, not held
     * per object.
     */
    companion object {
        /**
         * True from the moment download accepts a run until that run reaches onSuccess or
         * onFailed; every end path of downloadRecursive sets it back to false.
         */
        var isDownloadStarted = false
        /**
         * Same guard for downloadPresetImages, cleared when the preset query finds nothing or when
         * the file task ends.
         */
        var isImageDownloadStarted = false
    }

    /**
     * maxId is the highest local id, sent as the paging cursor. lastUpdated and updateStarted pass
     * unchanged through every page, so the whole chain stores one start time. isContinue is false
     * for the first page and true for each follow-up.
     */
    fun downloadRecursive(maxId: Long, userInfo: AdUserInfo, lastUpdated: Long, updateStarted: Long, isContinue: Boolean) {
        // Single-letter keys name the request fields; the map is posted together with key and iv.
        val body: HashMap<String, Any?> = HashMap()
        body["s"] = userInfo.symbol
        body["t"] = userInfo.token
        body["v"] = versionName
        body["m"] = maxId
        body["l"] = lastUpdated
        body["c"] = isContinue
        val url = API.ANIMATION.getURL(context)
        HTTPClient.postAsBytes(
            url,
            key,
            iv,
            body,
            object : HTTPClient.AsBytesCallback {
                override fun onComplete(responseBytes: ByteArray?, error: Exception?, code: Int) {
                    // A transport error ends the whole chain, even on a follow-up page: rows from
                    // earlier pages stay stored, but the epoch is not advanced, so the next run
                    // sends the older lastUpdated again.
                    if (error != null) {
                        isDownloadStarted = false
                        onFailed()
                        return
                    }
                    if (responseBytes != null && responseBytes.isNotEmpty()) {
                        try {
                            var noAnimationRows = true
                            val animations: MutableList<Animation> = mutableListOf()
                            // The body is read as one MessagePack map; keys other than "d" and "k"
                            // are skipped.
                            val unpacker = MessagePack.newDefaultUnpacker(responseBytes)
                            for ((mapKey, mapValue) in unpacker.unpackValue().asMapValue().map()) {
                                val key = mapKey.asStringValue().asString()
                                // "d" holds ids removed on the server; they are deleted with no
                                // completion callback, so nothing waits for the delete.
                                if (key == "d") {
                                    val ids = mapValue.asArrayValue()
                                    // The array is sized from the list, and j fills it in the
                                    // order the ids are given; an empty list gives a zero-length
                                    // array.
                                    val removedIds = LongArray(ids.size())
                                    var j = 0
                                    for (id in ids) {
                                        removedIds[j] = id.asIntegerValue().asLong()
                                        j++
                                    }
                                    dataManager?.animations?.deleteAsync(removedIds, null)
                                } else if (key == "k") {
                                    // Each row is re-encoded as JSON and bound to Animation by
                                    // Jackson; a binding error is an IOException and ends the run
                                    // as failed.
                                    for (item in mapValue.asArrayValue()) {
                                        val json = item.asMapValue().toJson()
                                        val animation: Animation = ObjectMapper().readValue(json, Animation::class.java)
                                        animations.add(animation)
                                    }
                                    val callback: DataManipulator.WriteCallback
                                    // A page of 1000 rows is treated as full, so more may be
                                    // waiting. After the insert, the new highest id cursors the
                                    // next request, e.g. rows with ids 1 to 1000 make the next
                                    // request send m=1000.
                                    if (animations.size >= 1000) {
                                        callback = object : DataManipulator.WriteCallback {
                                            override fun onComplete() {
                                                try {
                                                    // The half-second pause runs on the thread that
                                                    // delivers the write callback, before the next
                                                    // request is sent.
                                                    Thread.sleep(500)
                                                } catch (e: InterruptedException) {
                                                    e.printStackTrace()
                                                }
                                                dataManager?.animations?.getMaxIdAsync(object : DataManipulator.GetMaxIdAsyncCallback {
                                                    override fun onComplete(maxId: Long) {
                                                        downloadRecursive(maxId, userInfo, lastUpdated, updateStarted, true)
                                                    }
                                                })
                                            }
                                        }
                                    } else {
                                        // A short page is the last one, so the epoch is written
                                        // now, before the insert finishes. It holds the time
                                        // download began, not when this page arrived, so server
                                        // changes made during the run are asked for again next
                                        // time.
                                        AdNetworkPreferences_(context).edit().latestAnimationUpdateEpoch().put(updateStarted).apply()
                                        callback = object : DataManipulator.WriteCallback {
                                            override fun onComplete() {
                                                try {
                                                    Thread.sleep(500)
                                                } catch (e: InterruptedException) {
                                                    e.printStackTrace()
                                                }
                                                isDownloadStarted = false
                                                onSuccess()
                                            }
                                        }
                                    }

                                    // An empty "k" list inserts nothing and leaves the callback
                                    // unused, so the noAnimationRows branch below ends the run.
                                    if (animations.size > 0) {
                                        dataManager?.animations?.insertAsync(animations, callback)
                                    }
                                    // Once "k" rows are inserted, completion comes from the insert
                                    // callback rather than from the code below.
                                    noAnimationRows = animations.isEmpty()
                                }
                            }
                            unpacker.close()
                            // This is reached only when the response has no "k" rows, so the run
                            // ends here and records its start time.
                            if (noAnimationRows) {
                                // Same end as the short-page callback, done inline because no
                                // insert will call back.
                                AdNetworkPreferences_(context).edit().latestAnimationUpdateEpoch().put(updateStarted).apply()
                                try {
                                    Thread.sleep(500)
                                } catch (e: InterruptedException) {
                                    e.printStackTrace()
                                }
                                isDownloadStarted = false
                                onSuccess()
                            }
                        } catch (e: IOException) {
                            // Malformed bodies surface here: Jackson errors as IOException, and
                            // truncated data or wrong value types as the MessagePack exceptions
                            // below; each ends the run as failed.
                            e.printStackTrace()
                            isDownloadStarted = false
                            onFailed()
                        } catch (e: MessageInsufficientBufferException) {
                            e.printStackTrace()
                            isDownloadStarted = false
                            onFailed()
                        } catch (e: MessageTypeCastException) {
                            e.printStackTrace()
                            isDownloadStarted = false
                            onFailed()
                        }
                    } else {
                        // A null or empty body counts as failure.
                        isDownloadStarted = false
                        onFailed()
                    }
                }
            })
    }

    fun download(callback: CompleteCallback) {
        // The callback is stored before any check, so the failure paths below report to it.
        this.callback = callback
        val userInfo = dataManager?.adUserInfo?.load()
        // Without valid user info the run fails without touching the guard flag.
        if (userInfo != null && userInfo.isValid) {
            val lastUpdated = AdNetworkPreferences_(context).latestAnimationUpdateEpoch().get()
            // Date().time is in milliseconds, so dividing by 1000 keeps whole seconds; 12,345 ms
            // becomes 12.
            val updateStarted = Date().time / 1000
            this.callback = callback
            // If a run is already active from any instance, this call fails at once while the
            // active run keeps going.
            if (isDownloadStarted) {
                onFailed()
                return
            }
            isDownloadStarted = true

            // The first page is cursored from the highest id already stored.
            dataManager?.animations?.getMaxIdAsync(object : DataManipulator.GetMaxIdAsyncCallback {
                override fun onComplete(maxId: Long) {
                    downloadRecursive(maxId, userInfo, lastUpdated, updateStarted, false)
                }
            })
        } else {
            Logger.INSTANCE.applicationError("Must call AdManager.setup() first.")
            onFailed()
        }
    }

    fun downloadPresetImages(callback: CompleteCallback) {
        this.callback = callback
        if (isImageDownloadStarted) {
            onFailed()
            return
        }
        isImageDownloadStarted = true
        // This holds the last animation id whose images were all saved. onProgress moves it
        // forward per animation, so a run that stops part-way keeps the last finished id for the
        // next call.
        val maxId = AdNetworkPreferences_(context).latestAnimationPresetDlId().get()
        dataManager?.animations?.findPresetAsync(maxId, object : AnimationManipulator.FindPresetCallback {
            override fun onComplete(animations: List<Animation>) {
                // Nothing to fetch counts as success.
                if (animations.isEmpty()) {
                    isImageDownloadStarted = false
                    onSuccess()
                    return
                }
                val task = DownloadFileFromURLTask()
                task.callback = object : DownloadFileFromURLTask.TaskCallback {
                    override fun onSuccess() {
                        isImageDownloadStarted = false
                        this@AnimationsDownloader.onSuccess()
                    }

                    override fun onFailed() {
                        isImageDownloadStarted = false
                        this@AnimationsDownloader.onFailed()
                    }

                    override fun onProgress(maxId: Long) {
                        // Called once per animation, in list order, after all its images are
                        // saved.
                        AdNetworkPreferences_(context).edit().latestAnimationPresetDlId().put(maxId).apply()
                    }
                }
                // Files go flat into the app's files directory, named by the last URL segment.
                task.fileDir = context.filesDir.toString()
                task.execute(animations.toTypedArray())
            }
        })
    }
}
