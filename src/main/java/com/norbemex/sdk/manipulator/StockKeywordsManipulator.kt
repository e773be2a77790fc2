/*
 * Keeps an in-memory map from an insertion Date to a list of Long ids, saved as JSON under
 * DataInfo.STOCK_KEYWORDS with the file helpers inherited from DataManipulator. loadAsync reads
 * the file on a background thread and drops entries outside the retention window. It stores the
 * result on the shared instance and posts it to the main thread. insert adds a list, getRandom
 * returns one, writeAsync trims to 100 entries and saves, and deleteAsync removes the file. The
 * map field is always replaced by a new map rather than changed in place.
 */
package com.norbemex.sdk.manipulator

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.norbemex.sdk.util.AdKeywordUtil
import java.util.Calendar
import java.util.Date
import java.util.Random

/**
 * 在庫キーワードの操作.
 */
class StockKeywordsManipulator(context: Context) : DataManipulator(context) {

    interface LoadCallback {
        fun onComplete(stockKeywordsMap: Map<Date, List<Long>>)
    }

    private var stockKeywords: Map<Date, List<Long>> = mutableMapOf()
    private var isWritingStockKeywords = false

    /**
     * Picks one date key with equal odds and returns its list, or null when nothing has been
     * loaded or inserted yet.
     */
    fun getRandom(): List<Long>? {
        if (this.stockKeywords.isEmpty()) {
            return null
        }

        val dateList = ArrayList(this.stockKeywords.keys)
        val random = Random()
        val index = random.nextInt(dateList.size)
        return this.stockKeywords[dateList[index]]
    }

    fun insert(ids: List<Long>) {
        val newStockKeywords = mutableMapOf<Date, List<Long>>()
        // List equality compares elements in order, so re-inserting the same ids drops the old
        // entry and keeps only the new timestamp, never a duplicate.
        for ((key, value) in this.stockKeywords) {
            if (ids == value) {
                continue
            }

            newStockKeywords[key] = value
        }

        // keywordsのみ新しく登録する
        newStockKeywords[Date()] = ids

        this.stockKeywords = newStockKeywords
    }

    fun deleteAsync(deleteCallback: DeleteCallback?) {
        val thread = Thread(Runnable {
            deleteStockKeywords()

            deleteCallback?.onComplete()
        })
        thread.start()
    }

    /**
     * The loaded map is assigned to the object returned by getInstance(context), which is not this
     * object if this one was built directly; the callback always runs on the main looper.
     */
    fun loadAsync(adRetentionDay: Int, loadCallback: LoadCallback?) {
        val context = context
        val thread = Thread(Runnable {
            val stockKeywordsMap = load(adRetentionDay)
            val manipulator = getInstance(context)
            manipulator?.stockKeywords = stockKeywordsMap

            val handler = Handler(Looper.getMainLooper())
            handler.post {
                loadCallback?.onComplete(stockKeywordsMap)
            }
        })
        thread.start()
    }

    private fun deleteStockKeywords() {
        delete(DataInfo.STOCK_KEYWORDS)
    }

    private fun load(adRetentionDay: Int): MutableMap<Date, List<Long>> {
        val dataInfo = DataInfo.STOCK_KEYWORDS
        if (!fileExist(dataInfo)) {
            return mutableMapOf()
        }

        val json = load(dataInfo)
        val stockKeywords = mutableMapOf<Date, List<Long>>()
        // If convertToMap returns null, an empty map is returned.
        val mapFromJson = AdKeywordUtil.INSTANCE.convertToMap(json) ?: return stockKeywords

        // adRetentionDay有効範囲外のキーワードは除外する
        val calendar = Calendar.getInstance()
        // With adRetentionDay 7, the cutoff is now minus seven days at the same time of day.
        calendar.add(Calendar.DATE, -adRetentionDay)

        val cutoff = calendar.time
        for ((key, value) in mapFromJson) {
            // Only dates strictly after the cutoff are kept; an entry stamped exactly at the
            // cutoff is dropped.
            if (cutoff.before(key)) {
                stockKeywords[key] = value
            }
        }

        return stockKeywords
    }

    fun writeAsync() {
        // The flag is set on the caller's thread and cleared by the worker, so a call made while a
        // write runs is skipped, not queued.
        if (this.isWritingStockKeywords) {
            return
        }

        this.isWritingStockKeywords = true
        val thread = Thread(Runnable {
            write()
            this.isWritingStockKeywords = false
        })
        thread.start()
    }

    private fun write() {
        val indexRange = 100
        val mapCount = stockKeywords.size
        if (mapCount > indexRange) {
            // Removes keys from the front in iteration order and shrinks the in-memory map too:
            // with 105 entries, indexes 0 to 4 go, the loop breaks at index 4 (4 >= 105 - 100 -
            // 1), and 100 remain.
            for ((index, removeKey) in stockKeywords.keys.toList().withIndex()) {
                stockKeywords = stockKeywords.minus(removeKey)
                if (index >= mapCount - indexRange - 1) {
                    break
                }
            }
        }

        val json = AdKeywordUtil.INSTANCE.convertToJson(this.stockKeywords)
        write(json, DataInfo.STOCK_KEYWORDS)
    }

    companion object {
        private var sharedInstance: StockKeywordsManipulator? = null
            private set

        /**
         * Creates the instance on the first call and keeps the first context passed; later
         * contexts are ignored.
         */
        fun getInstance(context: Context): StockKeywordsManipulator? {
            if (sharedInstance == null) {
                sharedInstance = StockKeywordsManipulator(context)
            }

            return sharedInstance
        }
    }
}
