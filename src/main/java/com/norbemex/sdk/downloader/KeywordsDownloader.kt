/*
 * Keeps a local keyword store in step with the server. download either fetches a whole dictionary
 * file into the database path, or starts an incremental sync. In the sync, it reads the local max
 * id, and downloadRecursive posts that id with the last sync epoch. downloadRecursive then applies
 * the deletions and inserts in the msgpack reply and calls itself again while full batches arrive.
 * A companion flag shared by all instances makes a second run fail while one is active, and the
 * finish and failure paths clear it before reporting through onSuccess or onFailed.
 */
package com.norbemex.sdk.downloader

import android.content.Context
import com.google.common.base.Strings
import com.norbemex.sdk.DataManager
import com.norbemex.sdk.manipulator.DataManipulator
import com.norbemex.sdk.model.AdUserInfo
import com.norbemex.sdk.net.API
import com.norbemex.sdk.net.HTTPClient
import com.norbemex.sdk.pref.AdNetworkPreferences_
import com.norbemex.sdk.util.Logger
import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Date
import org.msgpack.core.MessageInsufficientBufferException
import org.msgpack.core.MessageTypeCastException
import androidx.collection.LongSparseArray
import org.msgpack.core.MessagePack

class KeywordsDownloader(context: Context, dataManager: DataManager?) : BaseDownloader(context, dataManager) {
  companion object {
    /**
     * Lives in the companion object, so it is shared by every instance, and both the initial file
     * download and the incremental sync check and set it.
     */
    private var isDownloadStarted = false
  }

  /**
   * Writes the whole dictionary to file, then records keywordDictionaryEpoch as the latest update
   * epoch, so the next download takes the incremental path from that point.
   */
  private fun downloadInitialDictionary(url: String, keywordDictionaryEpoch: Long, file: File) {
    if (isDownloadStarted) {
      onFailed()
      return
    }

    isDownloadStarted = true

    HTTPClient.getAsFile(url, file, object : HTTPClient.AsFileCallback {
      override fun onComplete(exception: Exception?, code: Int) {
        if (exception != null) {
          isDownloadStarted = false
          onFailed()
          return
        }

        // Saved only after the file download reports no exception, so a failed download leaves the
        // previous epoch in place.
        AdNetworkPreferences_(context).edit().latestKeywordUpdateEpoch().put(keywordDictionaryEpoch).apply()

        isDownloadStarted = false

        onSuccess()
      }
    })
  }

  /**
   * maxId is the highest keyword id held locally, and lastUpdated is the epoch of the last
   * finished sync. lastUpdated and updateStarted stay fixed across recursive calls, while
   * isContinue is false on the first request and true on each follow-up page.
   */
  internal fun downloadRecursive(maxId: Long, userInfo: AdUserInfo, lastUpdated: Long, updateStarted: Long, isContinue: Boolean) {
    val params = HashMap<String, Any?>()

    params["s"] = userInfo.symbol
    params["t"] = userInfo.token
    params["v"] = versionName
    params["m"] = maxId
    params["l"] = lastUpdated
    params["c"] = isContinue

    val url = API.DOWNLOAD_DICTIONARY.getURL(context)
    HTTPClient.postAsBytes(url, key, iv, params, object : HTTPClient.AsBytesCallback {
      override fun onComplete(bytes: ByteArray?, exception: Exception?, code: Int) {
        if (exception != null) {
          isDownloadStarted = false
          onFailed()
          return
        }

        // An empty body is treated like a network error, not as a reply with no changes.
        if (bytes == null || bytes.isEmpty()) {
          isDownloadStarted = false
          onFailed()
          return
        }

        try {
          val keywordBatch = LongSparseArray<ByteArray?>()

          // Stays true only when the response has no "k" rows; then the run finishes below
          // without inserting anything.
          var noKeywordRows = true

          val unpacker = MessagePack.newDefaultUnpacker(bytes)

          // The reply is one map: key d lists ids to delete, key k lists keyword rows, and other
          // keys are ignored.
          for (entry in unpacker.unpackValue().asMapValue().map().entries) {
            val key = entry.key.asStringValue().asString()

            if (key == "d") {
              val deletedIds = entry.value.asArrayValue()

              val deleteIds = ArrayList<Long>()
              for (deletedId in deletedIds) {
                deleteIds.add(deletedId!!.asIntegerValue().asLong())
              }

              val keywordManipulator = dataManager?.keywords
              // Deletion is started without a callback, so it is not awaited before inserts or
              // onSuccess.
              keywordManipulator?.deleteAsync(deleteIds, null)
            } else if (key == "k") {
              val keywords = entry.value.asArrayValue()

              for (keyword in keywords) {
                // A row without a k field keeps id 0, and one without a v field stores a null
                // hash.
                var id = 0L
                var hash: ByteArray? = null

                for (keywordEntry in keyword!!.asMapValue().map().entries) {
                  val fieldName = keywordEntry.key.asStringValue().asString()

                  if (fieldName == "k") {
                    id = keywordEntry.value.asIntegerValue().toLong()
                  } else if (fieldName == "v") {
                    val hashBytes = keywordEntry.value.asBinaryValue().asByteArray()
                    hash = Arrays.copyOf(hashBytes, hashBytes.size)
                  }
                }

                // put replaces an existing entry, so duplicate ids in one reply collapse into one
                // row and lower the batch size tested below.
                keywordBatch.put(id, hash)
              }

              val callback: DataManipulator.WriteCallback

              // A full batch means more keywords may follow; continue from the new max id after inserting.
              if (keywordBatch.size() >= 1000) {
                callback = object : DataManipulator.WriteCallback {
                  override fun onComplete() {
                    try {
                      Thread.sleep(500)
                    } catch (ex: InterruptedException) {
                      ex.printStackTrace()
                    }

                    val keywordManipulator = dataManager?.keywords
                    keywordManipulator?.getMaxIdAsync(object : DataManipulator.GetMaxIdAsyncCallback {
                      override fun onComplete(maxId: Long) {
                        downloadRecursive(maxId, userInfo, lastUpdated, updateStarted, true)
                      }
                    })
                  }
                }
              } else {
                // On the last page the sync mark is saved as soon as the reply is parsed, before
                // its rows are inserted.
                AdNetworkPreferences_(context).edit().latestKeywordUpdateEpoch().put(updateStarted).apply()

                callback = object : DataManipulator.WriteCallback {
                  override fun onComplete() {
                    try {
                      Thread.sleep(500)
                    } catch (ex: InterruptedException) {
                      ex.printStackTrace()
                    }

                    // Cleared before onSuccess, so the success handler can start another download.
                    isDownloadStarted = false

                    onSuccess()
                  }
                }
              }

              if (keywordBatch.size() > 0) {
                val keywordManipulator = dataManager?.keywords
                keywordManipulator?.insertAsync(keywordBatch, callback)
              }

              // Set from the k entry; a k array with zero rows leaves it true, so the block below
              // finishes the run, because no insert and so no write callback takes place.
              noKeywordRows = keywordBatch.size() == 0
            }
          }

          unpacker.close()

          // Reached for replies with no k key or an empty k array; any deletion started from d may
          // still be running.
          if (noKeywordRows) {
            AdNetworkPreferences_(context).edit().latestKeywordUpdateEpoch().put(updateStarted).apply()

            try {
              Thread.sleep(500)
            } catch (ex: InterruptedException) {
              ex.printStackTrace()
            }

            isDownloadStarted = false

            onSuccess()
          }
        } catch (ex: IOException) {
          ex.printStackTrace()

          isDownloadStarted = false

          onFailed()
        } catch (ex: MessageInsufficientBufferException) {
          ex.printStackTrace()

          isDownloadStarted = false

          onFailed()
        } catch (ex: MessageTypeCastException) {
          ex.printStackTrace()

          isDownloadStarted = false

          onFailed()
        }
      }
    })
  }

  /**
   * dictUrl and maxEpoch are used only for the initial file download. The callback is stored
   * before any check, so the setup failure below also reaches it.
   */
  fun download(dictUrl: String?, maxEpoch: Long, callback: CompleteCallback?) {
    setCallback(callback)

    val userInfo = this.dataManager?.adUserInfo?.load()

    if (userInfo == null || !userInfo.isValid) {
      Logger.INSTANCE.applicationError("Must call AdManager.setup() first.")
      onFailed()
      return
    }

    val file = context.getDatabasePath("norbemex_keyword")

    // The full file is fetched only when dictUrl is non-empty and the database file does not exist
    // yet; otherwise the incremental sync runs.
    if (Strings.isNullOrEmpty(dictUrl).not() && file.exists().not()) {
      downloadInitialDictionary(dictUrl!!, maxEpoch, file)
      return
    } else {
      val lastUpdated = AdNetworkPreferences_(context).latestKeywordUpdateEpoch().get()

      // Seconds since the Unix epoch, taken before the first request, so the mark saved at the end
      // is the run's start time and not its end time.
      val updateStarted = Date().time / 1000

      if (isDownloadStarted) {
        onFailed()
        return
      }

      isDownloadStarted = true

      val keywordManipulator = dataManager?.keywords

      keywordManipulator?.getMaxIdAsync(object : DataManipulator.GetMaxIdAsyncCallback {
        override fun onComplete(maxId: Long) {
          downloadRecursive(maxId, userInfo, lastUpdated, updateStarted, false)
        }
      })

      return
    }
  }
}
