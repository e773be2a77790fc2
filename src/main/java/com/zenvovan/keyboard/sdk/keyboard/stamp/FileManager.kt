/*
 * Keeps stamp image files for saving and sharing through one lazily created instance, which holds
 * the application context, a permission helper and a package helper. saveTempStampImage writes
 * image bytes under a stamp folder in the app cache, and getShareUriForFile turns such a file into
 * a FileProvider content URI. setTempFile with a package name grants that package read access and
 * records the pair, and reset later revokes each recorded grant, deletes the files and empties the
 * list. saveStampImage instead queues a DownloadManager request into the public Downloads folder
 * and returns the expected path without waiting for the download.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.DownloadManager
import android.content.Context
import android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
import android.net.Uri
import android.os.Environment
import androidx.core.content.FileProvider
import com.zenvovan.keyboard.sdk.model.ImageData
import com.zenvovan.keyboard.sdk.util.PackageUtil
import com.zenvovan.keyboard.sdk.util.PermissionUtil
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class FileManager private constructor(context: Context) {
    companion object {
        /**
         * Both permissions must be reported as granted before saveStampImage does anything.
         */
        private val permissions = arrayOf(
            READ_EXTERNAL_STORAGE,
            WRITE_EXTERNAL_STORAGE
        )

        private var instance: FileManager? = null

        /**
         * The first call builds the instance from its context, and later calls return that same
         * object and ignore their context argument.
         */
        fun sharedInstance(context: Context): FileManager? {
            if (instance == null) {
                instance = FileManager(context)
            }
            return instance
        }
    }

    /**
     * Holding the application context keeps the long-lived instance from retaining the Activity or
     * service that created it.
     */
    private val context = context.applicationContext
    /**
     * Files handed out for sharing stay here with their URIs until reset revokes and deletes them.
     */
    private val tempFiles: ArrayList<TempFile> = arrayListOf()

    private val permissionUtil = PermissionUtil.sharedInstance(context)
    private val packageUtil = PackageUtil.sharedInstance(context)

    /**
     * ダウンロード先のフォルダ指定用のFileオブジェクトを返す
     */
    private fun getDownloadDirectory(): File? {
        val dir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            packageUtil?.getApplicationName() + "/Stamp"
        )
        if (!dir.exists()) {
            // mkdirs also creates the missing parent folders, and a failure makes the caller give
            // up with null.
            if (!dir.mkdirs()) {
                Logger.warn("ディレクトリ作成失敗")
                return null
            }
        }
        return dir
    }

    /**
     * 一時フォルダ指定用のFileオブジェクトを返す
     */
    private fun getCacheStampDirectory(): File? {
        val dir = File(context?.cacheDir, "stamp")
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                Logger.warn("ディレクトリ作成失敗")
                return null
            }
        }
        return dir
    }

    /**
     * Fileに対してShare用のUriを取得する
     */
    fun getShareUriForFile(file: File?): Uri {
        // checkNotNull throws IllegalStateException if packageUtil or the file is null, and
        // FileProvider.getUriForFile throws if the file lies outside the paths configured for that
        // authority.
        val util = checkNotNull(packageUtil)
        val target = checkNotNull(file)
        return FileProvider.getUriForFile(
            context,
            util.getFileProviderAuthorities()!!,
            target
        )
    }

    /**
     * Shareの完了に伴い、生成したtempファイルのアクセス権及びFileオブジェクトを削除する
     */
    fun reset() {
        if (tempFiles.isEmpty()) return

        tempFiles.forEach {
            // This undoes the grant made in setTempFile for the same URI before the file itself is
            // removed.
            context?.revokeUriPermission(
                it.uri, FLAG_GRANT_READ_URI_PERMISSION
            )
            if (it.file.exists()) it.file.delete()
        }
        tempFiles.clear()
    }

    /**
     * スタンプのための画像ファイルを新規作成
     * DownloadManagerにリクエストを入れ、端末のKeyboardファイルに画像ファイルを生成する
     */
    fun saveStampImage(stamp: Stamp?, data: ImageData?): File? {
        // A null permission helper makes isPermit yield null, which also fails this check and
        // throws.
        if (permissionUtil?.isPermit(permissions) != true)
            throw SecurityException("Permission denied.")

        // When external storage is not mounted, nothing is queued and the method returns null.
        val isMounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        if (isMounted) {
            // This stops with null when the app-named Stamp folder under Downloads cannot be
            // created.
            getDownloadDirectory() ?: return null
            // The name is the current local time as 14 digits, year through seconds, so two saves
            // in the same second get the same name.
            val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
            val currentDate = Date(System.currentTimeMillis())
            val uri = Uri.parse(stamp?.imageURL)
            val request = DownloadManager.Request(uri)
            val extension = data?.format?.extension
            val fileName = dateFormat.format(currentDate)
            val downloadDir =
                File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS
                    ), "カスタムキーボード"
                )
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI)

            request.setTitle("ダウンロード中")
            request.setDescription("download manager")

            request.setDestinationInExternalPublicDir(
                Environment.DIRECTORY_DOWNLOADS,
                "カスタムキーボード/" + fileName + extension
            )

            // The subfolder is created before the download is queued, so the request's destination
            // path already exists.
            downloadDir.mkdirs()
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
            request.setVisibleInDownloadsUi(true)
            val manager =
                context?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
            manager?.enqueue(request)

            // The returned File names where DownloadManager is to write the image, and it exists
            // only after that download completes.
            return File(downloadDir, fileName + extension)
        }

        return null
    }

    /**
     * スタンプのための画像ファイルを新規作成
     * Shareのための一時ファイルを作成
     */
    fun saveTempStampImage(stamp: Stamp?, data: ImageData?): File? {
        val dir = getCacheStampDirectory() ?: return null
        // The name is the stamp id plus the format's extension, so sharing the same stamp again
        // overwrites its earlier temp file.
        val file = File(dir, "${stamp?.id}${data?.format?.extension}")
        // A failed write leaves no partial file behind, and the caller receives null.
        if (!writeFile(file, data?.data)) {
            if (file.exists()) file.delete()
            return null
        }
        return file
    }

    /**
     * 一時ファイルをリストへ保持
     */
    fun setTempFile(file: File, packageName: String?, uri: Uri?) {
        // The grant is recorded together with the file so that reset can revoke it.
        context?.grantUriPermission(packageName, uri, FLAG_GRANT_READ_URI_PERMISSION)
        tempFiles.add(TempFile(file, uri))
    }

    /**
     * 一時ファイルを終了時に削除するよう設定
     */
    fun setTempFile(file: File) {
        // This file is only removed when the VM exits normally, and because it is not added to
        // tempFiles, reset leaves it alone.
        file.deleteOnExit()
    }

    /**
     * Any exception is logged and turned into false, including the one write throws when data is
     * null.
     */
    private fun writeFile(file: File, data: ByteArray?): Boolean {
        try {
            val out = FileOutputStream(file)
            out.write(data)
            out.close()
        } catch (ex: Exception) {
            Logger.warn("ファイル保存完了失敗", ex)
            return false
        }
        return true
    }

    inner class TempFile(val file: File, val uri: Uri?)
}
