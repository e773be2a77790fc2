/*
 * Runs as an AsyncTask. doInBackground fetches files one at a time on a background thread, and
 * publishProgress hands each finished id to onProgressUpdate on the main thread. onPostExecute
 * turns the Boolean result into onSuccess or onFailed on callback, and fileDir and callback are
 * set before execute.
 */
package com.norbemex.sdk.downloader

import android.os.AsyncTask
import android.os.Process
import android.util.Log
import com.norbemex.sdk.db.Animation
import java.io.BufferedInputStream
import java.io.FileOutputStream
import java.net.URL

/**
 * Downloads every image of the given animations into fileDir and reports each animation id once
 * its images have been saved; the first image that fails ends the task as failed.
 */
class DownloadFileFromURLTask : AsyncTask<Array<Animation>, Long, Boolean>() {
    var fileDir: String? = null
    var callback: TaskCallback? = null

    /**
     * Returns false instead of throwing, so doInBackground sees a bad URL as a result and stops
     * the whole task.
     */
    private fun download(url: String, savePath: String): Boolean {
        var count: Int
        try {
            val fileUrl = URL(url)
            val connection = fileUrl.openConnection()
            connection.connect()
            // input stream to read file - with 8k buffer
            val input = BufferedInputStream(fileUrl.openStream(), 8192)
            // Output stream to write file
            val output = FileOutputStream(savePath)
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            val data = ByteArray(1024)
            while (true) {
                count = input.read(data)
                if (count == -1) {
                    break
                }
                output.write(data, 0, count)
            }

            // flushing output
            output.flush()
            // closing streams
            output.close()
            input.close()
            return true
        } catch (e: Exception) {
            if (e.message != null) Log.e("Error: ", e.message!!)
            return false
        }
    }

    override fun doInBackground(vararg params: Array<Animation>): Boolean {
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST)

        // Only the first argument is read; AnimationsDownloader passes a single array.
        val animations = params[0]
        for (animation in animations) {
            for (file in animation.imageUrls) {
                // The last segment becomes the file name, e.g. a/b/c.png is saved as
                // fileDir/c.png.
                val segments = file.split("/").toTypedArray()
                if (segments.isNotEmpty()) {
                    // Returning early skips publishProgress for this animation, so its id is never
                    // reported.
                    if (!download(file, fileDir + '/' + segments[segments.size - 1])) return false
                }
            }

            // 画像のload後、idを保存(終了した際、次に起動したアクション時以降にはload済みのanimationは不要)
            publishProgress(animation.id)

        }
        return true
    }

    override fun onPostExecute(success: Boolean) {
        if (success) {
            callback?.onSuccess()
        } else {
            callback?.onFailed()
        }
    }

    override fun onProgressUpdate(vararg progress: Long?) {
        // Only the first value of each update is forwarded, and a null value is dropped.
        progress[0]?.let {
            callback?.onProgress(progress[0]!!)
        }
    }

    public interface TaskCallback {
        fun onSuccess()
        fun onFailed()
        fun onProgress(maxId: Long)
    }
}
