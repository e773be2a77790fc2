/*
 * Helpers for copying a file, closing a stream while swallowing errors, and saving a bitmap to a
 * temp file. saveToTempFile hands its work to ThreadUtil.callDelayed. It writes the compressed
 * bitmap into a new temp file, reports the outcome through SaveToTempFileCallback, and always
 * closes the stream with closeQuietly.
 */
package com.zenvovan.keyboard.sdk.util

import android.graphics.Bitmap
import android.os.Build
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

object FileUtil {

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun copy(from: File, to: File) {
        // The use blocks close both streams even if a read or write throws. The loop copies 1024
        // bytes at a time and stops on the first read that returns zero or less, such as -1 at end
        // of stream.
        FileInputStream(from).use { `in` ->
            FileOutputStream(to).use { out ->
                val buffer = ByteArray(1024)
                var read: Int
                while (true) {
                    read = `in`.read(buffer)
                    if (read > 0) {
                        out.write(buffer, 0, read)
                    } else break
                }
            }
        }
    }

    /**
     * A null argument is ignored and any Throwable from close is swallowed, so a close failure
     * inside a finally block cannot replace the original outcome.
     */
    fun closeQuietly(c: Closeable?) {
        if (c == null) return
        try {
            c.close()
        } catch (ignored: Throwable) {
        }
    }

    @JvmOverloads
    fun saveToTempFile(
        bitmap: Bitmap?, dir: File?,
        callback: SaveToTempFileCallback,
        format: Bitmap.CompressFormat? = Bitmap.CompressFormat.JPEG,
        quality: Int = 90,
    ) {
        // A null bitmap returns without ever invoking the callback.
        if (bitmap == null) return
        ThreadUtil.callDelayed({
            var os: FileOutputStream? = null
            try {
                // A null dir makes createTempFile use the default temporary directory. The
                // callback receives only the generated file name, not its full path.
                val file: File = File.createTempFile("bitmap", ".jpg", dir)
                val resultFileName: String = file.name
                os = FileOutputStream(file)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    bitmap.compress(format, quality, os)
                } else {
                    // Older API levels compress a slightly downscaled copy
                    var scaleWidth: Int = (bitmap.width / 1.1).toInt()
                    // createScaledBitmap rejects sizes of zero, so tiny sizes are clamped: a width
                    // of 1 gives 1/1.1 = 0, which becomes 1, while a 1000x500 bitmap becomes
                    // 909x454.
                    if (scaleWidth <= 0) scaleWidth = 1
                    var scaleHeight: Int = (bitmap.height / 1.1).toInt()
                    if (scaleHeight <= 0) scaleHeight = 1
                    val newBitmap: Bitmap = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, false)
                    newBitmap.compress(format, quality, os)
                }
                callback.onTempFileSaved(resultFileName)
            } catch (e: IOException) {
                callback.onTempFileSaved(null)
            } finally {
                closeQuietly(os)
            }
        }, 100)
    }

    interface SaveToTempFileCallback {
        fun onTempFileSaved(path: String?)
    }
}
