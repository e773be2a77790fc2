/*
 * Gives every store subclass plain-text records, one file per DataInfo entry, all in one
 * directory, along with the callback interfaces their async methods report through. Reads, writes
 * and deletes all hold one lock shared by every instance, so no two stores touch their files at
 * the same moment.
 */
package com.norbemex.sdk.manipulator

import android.content.Context
import java.io.File

/**
 * Base of the SDK's stores. Small records are kept as text files under filesDir/norbemex.
 */
open class DataManipulator(protected val context: Context) {
    interface WriteCallback {
        fun onComplete()
    }

    interface DeleteCallback {
        fun onComplete()
    }

    interface GetMaxIdAsyncCallback {
        fun onComplete(maxId: Long)
    }

    enum class DataInfo(val fileName: String) {
        AD_USER_INFO("ad_user_info.json"),
        POIKEY_INFO("poikey_info.json"),
        STOCK_KEYWORDS("stock_keywords.json")
    }

    private fun file(dataInfo: DataInfo): File {
        return File(File(context.filesDir, "norbemex"), dataInfo.fileName)
    }

    protected fun fileExist(dataInfo: DataInfo): Boolean {
        return file(dataInfo).exists()
    }

    protected fun load(dataInfo: DataInfo): String? {
        synchronized(LOCK) {
            val file = file(dataInfo)
            // A missing file gives null.
            return if (file.exists()) file.readText() else null
        }
    }

    /**
     * A null text removes the record.
     */
    protected fun write(text: String?, dataInfo: DataInfo) {
        synchronized(LOCK) {
            val file = file(dataInfo)
            if (text == null) {
                file.delete()
                return
            }
            // The directory is created on the first write; writeText then replaces the whole file.
            file.parentFile?.mkdirs()
            file.writeText(text)
        }
    }

    protected fun delete(dataInfo: DataInfo) {
        synchronized(LOCK) {
            file(dataInfo).delete()
        }
    }

    companion object {
        /**
         * Kept in the companion, so every instance of every subclass shares it.
         */
        private val LOCK = Any()
    }
}
