/*
 * Downloads suggested keywords page by page and keeps the local keyword table in step with the
 * server. download checks the stored user info and refuses to start while the shared
 * isDownloadStarted flag is set. It then reads the largest stored id and calls downloadRecursive.
 * Each response is a MessagePack map: its "d" entry lists ids to delete and its "k" entry holds
 * keyword rows. A page of 1000 or more rows leads, once inserted, to a new max-id lookup and
 * another request with the continue flag set. A short page, or one with no rows, saves the run's
 * start time, clears the flag and calls onSuccess; any error clears the flag and calls onFailed.
 */
package com.norbemex.sdk.downloader

import android.content.Context
import com.fasterxml.jackson.databind.ObjectMapper
import com.norbemex.sdk.DataManager
import com.norbemex.sdk.db.SuggestKeyword
import com.norbemex.sdk.manipulator.DataManipulator
import com.norbemex.sdk.model.AdUserInfo
import com.norbemex.sdk.net.API
import com.norbemex.sdk.net.HTTPClient
import com.norbemex.sdk.pref.AdNetworkPreferences_
import com.norbemex.sdk.util.Logger
import java.io.IOException
import java.util.Date
import org.msgpack.core.MessageInsufficientBufferException
import org.msgpack.core.MessageTypeCastException
import org.msgpack.core.MessagePack

class SuggestKeywordsDownloader(context: Context, dataManager: DataManager?) : BaseDownloader(context, dataManager) {
    /**
     * Fetches one page of keywords above maxId. lastUpdated and updateStarted stay fixed across
     * every page of a run, so only the page that ends the run stores updateStarted.
     */
    private fun downloadRecursive(maxId: Long, userInfo: AdUserInfo, lastUpdated: Long, updateStarted: Long, isContinue: Boolean) {
        val params: HashMap<String, Any?> = HashMap()
        params["s"] = userInfo.symbol
        params["t"] = userInfo.token
        params["v"] = versionName
        params["m"] = maxId
        params["l"] = lastUpdated
        // False on the first request of a run and true on every follow-up page.
        params["c"] = isContinue
        val url = API.SUGGEST_DICTIONARY.getURL(context)

        HTTPClient.postAsBytes(url, key, iv, params, object : HTTPClient.AsBytesCallback {
            override fun onComplete(bytes: ByteArray?, error: Exception?, status: Int) {
                if (error != null) {
                    // Clearing the shared flag before reporting lets a later download start.
                    isDownloadStarted = false
                    this@SuggestKeywordsDownloader.onFailed()
                    return
                }

                // An empty body counts as a failure, not as "nothing to update".
                if (bytes == null || bytes.isEmpty()) {
                    isDownloadStarted = false
                    this@SuggestKeywordsDownloader.onFailed()
                    return
                }

                try {
                    val unpacker = MessagePack.newDefaultUnpacker(bytes)
                    // If the top-level value is not a map, asMapValue throws
                    // MessageTypeCastException, which the catch below handles.
                    val mapValue = unpacker.unpackValue().asMapValue().map()
                    // Stays true only when the response has no "k" entry; in that case the run
                    // ends after the loop.
                    var noKeywordRows = true
                    for ((mapKey, value) in mapValue.entries) {
                        val key = mapKey.asStringValue().asString()
                        if (key == "d") {
                            // delete
                            val deletedIds = value.asArrayValue()
                            val deletes: ArrayList<Long> = ArrayList()
                            for (item in deletedIds) {
                                deletes.add(item.asIntegerValue().asLong())
                            }
                            // Nothing waits for this deletion, so the next page or onSuccess can
                            // come before it finishes.
                            dataManager!!.suggestKeywords.deleteAsync(deletes, null)
                        } else if (key == "k") {
                            // insert
                            var objectMapper = ObjectMapper()
                            // The MessagePack rows are turned into JSON text so Jackson can map
                            // them onto SuggestKeyword objects.
                            val items: Array<SuggestKeyword> = objectMapper.readValue(value.toJson(),
                                    Array<SuggestKeyword>::class.java)
                            var writeCallback: DataManipulator.WriteCallback? = null
                            // A full page means more keywords remain: fetch the next page once this one is stored
                            if (items.size >= 1000) {
                                // The next request waits until the insert completes, so
                                // getMaxIdAsync already sees this page's rows and the following
                                // page continues after them.
                                writeCallback = object : DataManipulator.WriteCallback {
                                    override fun onComplete() {
                                        try {
                                            // This pause runs on the insert's worker thread,
                                            // before the next max-id read.
                                            Thread.sleep(500)
                                        } catch (e: InterruptedException) {
                                            e.printStackTrace()
                                        }
                                        dataManager?.suggestKeywords?.getMaxIdAsync(object : DataManipulator.GetMaxIdAsyncCallback {
                                            override fun onComplete(newMaxId: Long) {
                                                this@SuggestKeywordsDownloader.downloadRecursive(newMaxId, userInfo, lastUpdated, updateStarted, true)
                                            }
                                        })
                                    }
                                }
                            } else {
                                // A short page ends the run, and updateStarted becomes the
                                // lastUpdated value of the next download. onSuccess fires before
                                // the insert on the line below completes, because that insert gets
                                // a null callback here.
                                AdNetworkPreferences_(context).edit()
                                        .latestSuggestKeywordUpdateEpoch()
                                        .put(updateStarted)
                                        .apply();
                                isDownloadStarted = false
                                this@SuggestKeywordsDownloader.onSuccess()
                            }
                            // An empty array skips the insert; with 0 rows the branch above has
                            // already ended the run.
                            if (items.isNotEmpty()) {
                                dataManager?.suggestKeywords?.insertAsync(items, writeCallback)
                            }
                            noKeywordRows = false
                        }
                    }
                    unpacker.close()
                    // Reached when the response holds only "d" or no keys at all.
                    if (noKeywordRows) {
                        AdNetworkPreferences_(context).edit()
                                .latestSuggestKeywordUpdateEpoch()
                                .put(updateStarted)
                                .apply();
                        isDownloadStarted = false
                        this@SuggestKeywordsDownloader.onSuccess()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    isDownloadStarted = false
                    this@SuggestKeywordsDownloader.onFailed()
                } catch (e: MessageInsufficientBufferException) {
                    e.printStackTrace()
                    isDownloadStarted = false
                    this@SuggestKeywordsDownloader.onFailed()
                } catch (e: MessageTypeCastException) {
                    e.printStackTrace()
                    isDownloadStarted = false
                    this@SuggestKeywordsDownloader.onFailed()
                }

            }
        })
    }

    /**
     * The callback is stored first so the early failures below still reach it.
     */
    fun download(callback: CompleteCallback?) {
        this.setCallback(callback)

        val userInfo = dataManager?.adUserInfo?.load()
        if (userInfo == null || !userInfo.isValid) {
            Logger.INSTANCE.applicationError("Must call AdManager.setup() first.")
            this@SuggestKeywordsDownloader.onFailed()
            return
        }

        // Stored in seconds. updateStarted divides milliseconds by 1000, so 12345678 ms becomes
        // 12345.
        val lastUpdated = (AdNetworkPreferences_(context)).latestSuggestKeywordUpdateEpoch().get()
        val updateStarted = Date().time / 1000

        // This check comes after the user-info check. A second call fails at once and leaves the
        // running download alone.
        if (isDownloadStarted) {
            this@SuggestKeywordsDownloader.onFailed()
            return
        }
        isDownloadStarted = true

        // The first page starts from the highest id already stored, with the continue flag false.
        dataManager?.suggestKeywords?.getMaxIdAsync(object : DataManipulator.GetMaxIdAsyncCallback {
            override fun onComplete(newMaxId: Long) {
                this@SuggestKeywordsDownloader.downloadRecursive(newMaxId, userInfo, lastUpdated, updateStarted, false)
            }
        })
    }

    companion object {
        /**
         * Because it lives in the companion object, a run on one instance blocks download on every
         * other instance until that run ends.
         */
        private var isDownloadStarted = false
    }
}
