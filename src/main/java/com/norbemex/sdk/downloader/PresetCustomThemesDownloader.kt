/*
 * Fetches the preset custom themes from the server and hands them back as JSON text. download
 * checks user setup and a companion flag shared by all instances, then downloadInternal posts the
 * request and converts the msgpack array reply to JSON. Results go to one stored callback, which
 * onSuccess and onFailed set to null before invoking it, so each stored callback is called at most
 * once.
 */
package com.norbemex.sdk.downloader

import android.content.Context
import com.norbemex.sdk.DataManager
import com.norbemex.sdk.model.AdUserInfo
import com.norbemex.sdk.net.API
import com.norbemex.sdk.net.HTTPClient
import com.norbemex.sdk.util.Logger
import java.io.IOException
import org.msgpack.core.MessageInsufficientBufferException
import org.msgpack.core.MessageTypeCastException
import org.msgpack.core.MessagePack

class PresetCustomThemesDownloader(context: Context, dataManager: DataManager?) : BaseDownloader(context, dataManager) {
  companion object {
    private var isDownloadStarted = false
  }

  /**
   * Holds the callback from the latest download call until a result is delivered to it.
   */
  private var themeCallback: GetPresetCustomThemeCallback? = null

  fun interface GetPresetCustomThemeCallback {
    fun onComplete(success: Boolean, json: String?)
  }

  private fun downloadInternal(userInfo: AdUserInfo) {
    val params = HashMap<String, Any?>()

    params["s"] = userInfo.symbol
    params["t"] = userInfo.token
    params["v"] = versionName
    params["p"] = "front"

    val url = API.PRESET_CUSTOM_THEME.getURL(context)
    HTTPClient.postAsBytes(url, key, iv, params, object : HTTPClient.AsBytesCallback {
      override fun onComplete(bytes: ByteArray?, exception: Exception?, code: Int) {
        if (exception != null) {
          isDownloadStarted = false
          onFailed()
          return
        }

        // An empty body counts as failure, like a network error.
        if (bytes == null || bytes.isEmpty()) {
          isDownloadStarted = false
          onFailed()
          return
        }

        try {
          // A reply whose root is not an array throws MessageTypeCastException and ends in
          // onFailed.
          val unpacker = MessagePack.newDefaultUnpacker(bytes)

          // The root array is turned into JSON text and handed to the callback as the theme
          // JSON.
          val jsonStr = unpacker.unpackValue().asArrayValue().toJson()

          unpacker.close()

          // Cleared before the callback runs, so the callback can start another download.
          isDownloadStarted = false

          onSuccess(jsonStr)
        } catch (ex: MessageTypeCastException) {
          ex.printStackTrace()
          isDownloadStarted = false
          onFailed()
        } catch (ex: MessageInsufficientBufferException) {
          ex.printStackTrace()
          isDownloadStarted = false
          onFailed()
        } catch (ex: IOException) {
          ex.printStackTrace()
          isDownloadStarted = false
          onFailed()
        }
      }
    })
  }

  private fun onSuccess(json: String) {
    this.themeCallback?.apply {
      this@PresetCustomThemesDownloader.themeCallback = null
      onComplete(true, json)
    }
  }

  /**
   * Reports failure through themeCallback with success false and null JSON, and does nothing if no
   * callback is stored.
   */
  public override fun onFailed() {
    themeCallback?.apply {
      this@PresetCustomThemesDownloader.themeCallback = null
      onComplete(false, null)
    }
  }

  /**
   * The callback is stored first, so the setup and busy checks below report their failures to it.
   */
  fun download(themeCallback: GetPresetCustomThemeCallback?) {
    this.themeCallback = themeCallback

    val userInfo = dataManager!!.adUserInfo.load()

    if (userInfo == null || !userInfo.isValid) {
      Logger.INSTANCE.applicationError("Must call AdManager.setup() first.")
      onFailed()
      return
    }

    // Overlapping downloads from any instance are rejected, because the flag is shared.
    if (isDownloadStarted) {
      onFailed()
      return
    }

    isDownloadStarted = true
    downloadInternal(userInfo)
  }
}
