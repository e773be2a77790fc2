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
   * Cleared before it is invoked, so each download reports at most once.
   */
  private var callback1: GetPresetCustomThemeCallback? = null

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

        if (bytes == null || bytes.isEmpty()) {
          isDownloadStarted = false
          onFailed()
          return
        }

        try {
          val rootValue = MessagePack.newDefaultUnpacker(bytes)

          // The root value is read as a single string and handed to the callback as the theme
          // JSON.
          val jsonStr = rootValue.unpackValue().asArrayValue().toJson()

          rootValue.close()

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
    this.callback1?.apply {
      // Cleared first, so a download started from inside onComplete keeps its new callback.
      this@PresetCustomThemesDownloader.callback1 = null
      onComplete(true, json)
    }
  }

  public override fun onFailed() {
    callback1?.apply {
      this@PresetCustomThemesDownloader.callback1 = null
      onComplete(false, null)
    }
  }

  fun download(callback1: GetPresetCustomThemeCallback?) {
    // Stored before any check, so the setup and busy failures below still reach this caller.
    this.callback1 = callback1

    val userInfo = dataManager!!.adUserInfo.load()

    if (userInfo == null || !userInfo.isValid) {
      Logger.INSTANCE.applicationError("Must call AdManager.setup() first.")
      onFailed()
      return
    }

    // The flag is shared by all instances, so a call on any instance fails while another download
    // is running.
    if (isDownloadStarted) {
      onFailed()
      return
    }

    isDownloadStarted = true
    downloadInternal(userInfo)
  }
}
