/*
 * Runs HTTP requests on new background threads and delivers every result on the main thread: a GET
 * decoded into a Bitmap, a GET streamed into a file, and a POST whose JSON body is encrypted and
 * whose reply is decrypted with the caller's key and IV. Each public entry point starts at retry
 * count 0 and calls a private overload, which spawns a thread running the matching run*Request
 * method. On failure that method posts a delayed call back to the same overload with the count
 * raised by one, until MAX_RETRY_COUNT is passed, and then reports through the invoke* helpers.
 * Helpers also build query URLs, load tracking pages in a short-lived WebView and hex-encode
 * bytes.
 */
package com.norbemex.sdk.net

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

import com.fasterxml.jackson.databind.ObjectMapper
import com.norbemex.sdk.util.CryptUtil
import com.norbemex.sdk.util.Logger

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.io.PrintStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object HTTPClient {
    private const val REQUEST_IV = "YOUR_REQUEST_IV"
    private const val REQUEST_KEY = "YOUR_REQUEST_KEY"
    /**
     * A first attempt plus up to three retries: failures at retryCount 0, 1 and 2 schedule another
     * try, while a failure at 3 is reported because 3 + 1 exceeds this limit, so four attempts in
     * all.
     */
    private const val MAX_RETRY_COUNT = 3
    /**
     * Milliseconds the main-thread handler waits before a retry starts a new worker thread.
     */
    private const val RETRY_DELAY = 1000
    /**
     * Shared mapper used only inside createJsonParams to quote and escape strings and to serialize
     * values that are not numbers or booleans.
     */
    private val objectMapper = ObjectMapper()

    /**
     * Builds a JSON object by hand, one level of lists and maps inside lists deep; returns null
     * for a null or empty map, which runBytesRequest then replaces with "{}".
     */
    private fun createJsonParams(paramMap: Map<String, Any?>?): String? {
        if (paramMap == null || paramMap.isEmpty()) {
            return null
        }
        val sb = StringBuilder()
        sb.append("{")
        var isFirstValue = true
        for ((key, value) in paramMap) {
            if (isFirstValue) {
                isFirstValue = false
            } else {
                sb.append(",")
            }
            sb.append("\"").append(key).append("\":")
            // Strings go through the mapper so quotes and control characters are escaped; numbers
            // and booleans are appended with their toString form, e.g. 3 and true.
            if (value is String) {
                sb.append(objectMapper.writeValueAsString(value))
            } else if (value is Number) {
                sb.append(value)
            } else if (value is Boolean) {
                sb.append(value)
            } else if (value is List<*>) {
                sb.append("[")
                var isFirst = true
                for (item in value) {
                    if (isFirst) {
                        isFirst = false
                    } else {
                        sb.append(",")
                    }
                    if (item is String) {
                        sb.append(objectMapper.writeValueAsString(item))
                    } else if (item is Number) {
                        sb.append(item)
                    } else if (item is Boolean) {
                        sb.append(item)
                    } else if (item is Map<*, *>) {
                        sb.append("{")
                        var isFirstField = true
                        for ((fieldKey, fieldValue) in item) {
                            if (isFirstField) {
                                isFirstField = false
                            } else {
                                sb.append(",")
                            }
                            sb.append("\"").append(fieldKey).append("\":")
                            if (fieldValue is String) {
                                sb.append(objectMapper.writeValueAsString(fieldValue))
                            } else if (fieldValue is Number) {
                                sb.append(fieldValue)
                            } else if (fieldValue is Boolean) {
                                sb.append(fieldValue)
                            } else {
                                sb.append(objectMapper.writeValueAsString(fieldValue))
                            }
                        }
                        sb.append("}")
                    } else {
                        sb.append(objectMapper.writeValueAsString(item))
                    }
                }
                sb.append("]")
            } else {
                // Maps, nulls and other objects at the top level are left entirely to the mapper.
                sb.append(objectMapper.writeValueAsString(value))
            }
        }
        sb.append("}")
        return sb.toString()
    }

    /**
     * Returns baseURL unchanged when it is null, empty or there are no params; otherwise appends
     * the URL-encoded params, merging them into any query string already present.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun createGetURL(
        baseURL: String?,
        paramMap: Map<String, Any?>?
    ): String? {
        if (TextUtils.isEmpty(baseURL) || paramMap == null || paramMap.isEmpty()) {
            return baseURL
        }

        // 检查 baseURL 是否包含问号
        val queryStartIndex: Int
        val finalURL: String
        val queryString: String

        // Example: base "a?x=1&y" with params {y: 2} keeps x=1, stores the bare y as "" and then
        // overwrites it, giving "a?x=1&y=2".
        if (baseURL!!.contains("?")) {
            // 如果包含问号，获取问号后内容（查询字符串部分）
            queryStartIndex = baseURL.indexOf("?") + 1
            val baseURLWithQuestion = baseURL.substring(0, queryStartIndex)
            val builder = StringBuilder(baseURLWithQuestion)
            queryString = baseURL.substring(queryStartIndex)

            // 用LinkedHashMap来保持 key 顺序，并处理重复 key
            val paramMapFromURL = LinkedHashMap<String, String>()
            // Existing pairs are kept as written, not decoded; a piece with more than one '='
            // matches neither branch and is dropped, and a repeated key keeps its first position
            // but takes the later value.
            val paramsFromURL = queryString.split("&")
            for (param in paramsFromURL) {
                val keyValue = param.split("=")
                if (keyValue.size == 1) {
                    paramMapFromURL[keyValue[0]] = ""
                } else if (keyValue.size == 2) {
                    paramMapFromURL[keyValue[0]] = keyValue[1]
                }
            }

            // 合并现有的 paramMap 和从 URL 提取的 paramMapFromURL
            for ((k, v) in paramMap) {
                // The new key is encoded before merging, so it replaces a key already in the URL
                // only when their encoded forms are equal.
                val encodedKey = URLEncoder.encode(k, "utf-8")
                // Non-string values become text with toString, so a null value is sent as "null".
                val encodedValue = URLEncoder.encode(if (v is String) v else v.toString(), "utf-8")
                paramMapFromURL[encodedKey] = encodedValue
            }

            // 重新构建 URL 参数
            var isFirst = true
            for ((key, value) in paramMapFromURL) {
                if (isFirst) {
                    isFirst = false
                } else {
                    builder.append("&")
                }
                builder.append(key).append("=").append(value)
            }
            finalURL = builder.toString()
        } else {
            // 如果不包含问号，则直接将 paramMap 参数添加到 URL 后面
            val builder = StringBuilder(baseURL + "?")
            var isFirst = true

            // 遍历 paramMap 参数
            for ((key, value) in paramMap) {
                val encodedKey = URLEncoder.encode(key, "utf-8")
                val encodedValue = URLEncoder.encode(if (value is String) value else value.toString(), "utf-8")
                if (isFirst) {
                    isFirst = false
                } else {
                    builder.append("&")
                }
                builder.append(encodedKey).append("=").append(encodedValue)
            }
            finalURL = builder.toString()
        }
        return finalURL
    }

    /**
     * Results reach the callback on the main thread; a null callback simply drops them.
     */
    fun getAsBitmap(
        url: String?,
        callback: AsBitmapCallback?
    ) {
        getAsBitmap(url, 0, callback)
    }

    private fun getAsBitmap(
        url: String?,
        retryCount: Int,
        callback: AsBitmapCallback?
    ) {
        // The handler is tied to the main looper, so both results and delayed retries run there,
        // and each retry then starts a fresh worker thread.
        val handler = Handler(Looper.getMainLooper())
        Thread(Runnable { runBitmapRequest(url, handler, retryCount, callback) }).start()
    }

    fun getAsFile(
        url: String,
        file: File,
        callback: AsFileCallback?
    ) {
        getAsFile(url, file, 0, callback)
    }

    private fun getAsFile(
        url: String,
        saveFile: File,
        retryCount: Int,
        callback: AsFileCallback?
    ) {
        val handler = Handler(Looper.getMainLooper())
        Thread(Runnable {
            runFileRequest(
                url,
                saveFile,
                handler,
                retryCount,
                callback
            )
        }).start()
    }

    fun postAsBytes(
        url: String,
        secretKey: String?,
        secretIV: String?,
        paramMap: MutableMap<String, Any?>?,
        callback: AsBytesCallback?
    ) {
        postAsBytes(url, secretKey, secretIV, paramMap, 0, callback)
    }

    private fun postAsBytes(
        url: String,
        secretKey: String?,
        secretIV: String?,
        paramMap: MutableMap<String, Any?>?,
        retryCount: Int,
        callback: AsBytesCallback?
    ) {
        val handler = Handler(Looper.getMainLooper())
        Thread(Runnable {
            runBytesRequest(
                paramMap,
                url,
                secretKey,
                secretIV,
                handler,
                retryCount,
                callback
            )
        }).start()
    }


    @JvmOverloads
    fun trackInWebView(
        parent: ViewGroup,
        url: String?,
        paramMap: Map<String, Any?>? = null
    ) {
        var trackURL: String? = url
        if (paramMap != null && !paramMap.isEmpty()) {
            trackURL = null
            try {
                trackURL = createGetURL(url, paramMap)
            } catch (e: UnsupportedEncodingException) {
            }
        }
        if (TextUtils.isEmpty(trackURL)) {
            return
        }
        Logger.INSTANCE.debug("WebView: $url")
        val webView = WebView(parent.context)
        webView.settings.javaScriptEnabled = true
        // The client detaches the WebView from parent once a page finishes loading, so the page
        // runs its JavaScript without the view staying in the layout.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                parent.removeView(view)
            }
        }
        // The WebView fills parent while the page loads.
        parent.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webView.loadUrl(trackURL!!)
    }

    /**
     * Copies the response body into saveFile in 64 KiB chunks, then reads the response code and
     * posts success. Any exception, including the IOException getInputStream throws for an error
     * status, leads to a retry or, after the last attempt, an error callback whose status is still
     * -1 unless the code had already been read.
     */
    private fun runFileRequest(
        url: String,
        saveFile: File,
        handler: Handler,
        retryCount: Int,
        callback: AsFileCallback?
    ) {
        var status = -1
        try {
            Logger.INSTANCE.debug("HTTP GET: $url")
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.doInput = true
            conn.useCaches = false
            conn.instanceFollowRedirects = true
            conn.setRequestProperty("Cache-Control", "no-cache")
            conn.connect()
            val inputStream = conn.inputStream
            try {
                // The stream is flushed and closed in finally so a failed copy still releases the
                // file; FileOutputStream truncates, so the next attempt overwrites any partial
                // file.
                val fos = FileOutputStream(saveFile)
                try {
                    val buffer = ByteArray(1024 * 64)
                    var read = 0
                    while ((inputStream.read(buffer).also { read = it }) != -1) {
                        fos.write(buffer, 0, read)
                    }
                } finally {
                    fos.flush()
                    fos.close()
                }
            } catch (ioException: IOException) {
                ioException.printStackTrace()
                // Rethrowing hands the failure to the outer catch, which decides between retry and
                // error.
                throw ioException
            }
            status = conn.responseCode
            conn.disconnect()
            handler.post {
                invokeFileCallback(
                    callback,
                    status
                )
            }
        } catch (e: Exception) {
            Logger.INSTANCE.warn("HTTP GET FILE: $url, $e", e)
            if (retryCount + 1 <= MAX_RETRY_COUNT) {
                handler.postDelayed({
                    getAsFile(
                        url,
                        saveFile,
                        retryCount + 1,
                        callback
                    )
                }, RETRY_DELAY.toLong())
            } else {
                val finalStatus = status
                handler.post {
                    invokeFileError(
                        callback,
                        e,
                        finalStatus
                    )
                }
            }
        }
    }

    private fun runBitmapRequest(
        url: String?,
        handler: Handler,
        retryCount: Int,
        callback: AsBitmapCallback?
    ) {
        // -1 marks that no response code was read before a failure.
        var status = -1
        try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "GET"
            conn.doInput = true
            conn.useCaches = false
            conn.instanceFollowRedirects = true
            conn.setRequestProperty("Cache-Control", "no-cache")
            conn.connect()
            val inputStream = conn.inputStream
            // decodeStream returns null for data it cannot decode, and that null is delivered as a
            // normal completion, not as an error.
            val bitmap = BitmapFactory.decodeStream(inputStream)
            status = conn.responseCode
            conn.disconnect()
            handler.post {
                invokeBitmapCallback(
                    callback,
                    bitmap,
                    status
                )
            }
        } catch (e: Exception) {
            Logger.INSTANCE.warn("HTTP GET IMAGE: $url, $e", e)
            if (retryCount + 1 <= MAX_RETRY_COUNT) {
                handler.postDelayed({
                    getAsBitmap(
                        url,
                        retryCount + 1,
                        callback
                    )
                }, RETRY_DELAY.toLong())
            } else {
                val finalStatus = status
                handler.post {
                    invokeBitmapError(
                        callback,
                        e,
                        finalStatus
                    )
                }
            }
        }
    }

    /**
     * Adds a random "et" entry to the caller's map, serializes it, encrypts it with CryptUtil
     * using secretKey and secretIV and writes the bytes as the POST body. The reply, if any, is
     * decrypted with the same key and IV and passed on with the status code.
     */
    private fun runBytesRequest(
        paramMap: MutableMap<String, Any?>?, url: String, secretKey: String?, secretIV: String?,
        handler: Handler, retryCount: Int, callback: AsBytesCallback?
    ) {
        var status = -1
        try {
            // The map is changed in place; retries reuse it and put overwrites "et" with a new
            // number, so each attempt sends a different body.
            paramMap?.put("et", Math.random())
            val jsonParams = createJsonParams(paramMap)
            if (paramMap != null) {
                Logger.INSTANCE.debug("HTTP POST: $url, params: $jsonParams")
            } else {
                Logger.INSTANCE.debug("HTTP POST: $url")
            }
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.doInput = true
            conn.doOutput = true
            conn.useCaches = false
            conn.instanceFollowRedirects = true
            conn.setRequestProperty("Cache-Control", "no-cache")
            conn.connect()
            val outputStream: OutputStream = conn.outputStream
            val printStream = PrintStream(outputStream)
            // Only a null map reaches the "{}" fallback, since any map has "et" by now; the !!
            // turns a null encryption result into an exception that goes down the retry path.
            val requestBody = CryptUtil.INSTANCE.encrypt(
                jsonParams ?: "{}",
                secretKey,
                secretIV
            )!!
            printStream.write(requestBody, 0, requestBody.size)
            printStream.close()
            val inputStream = conn.inputStream
            var response: ByteArray? = null
            // A declared length of "0" skips reading and leaves response null. Otherwise the
            // buffer is sized from the header and clamped to 1..65536, with 64 KiB when the header
            // is missing or not a number: 200 gives a 200-byte buffer, 500000 gives 65536.
            val contentLength = conn.getHeaderField("Content-Length")
            if (contentLength != "0") {
                val lengthOfFile = contentLength?.toIntOrNull() ?: (1024 * 64)
                val buffer = ByteArray(lengthOfFile.coerceIn(1, 1024 * 64))
                val os = ByteArrayOutputStream()
                while (true) {
                    val read = inputStream.read(buffer)
                    if (-1 == read) {
                        break
                    }
                    os.write(buffer, 0, read)
                }
                // An empty body also leaves response null instead of decrypting zero bytes.
                if (os.size() > 0) {
                    response = CryptUtil.INSTANCE.decrypt(os.toByteArray(), secretKey, secretIV)
                }
            }
            status = conn.responseCode
            conn.disconnect()
            val finalResponse = response
            val finalStatus = status
            handler.post {
                invokeBytesCallback(
                    callback,
                    finalResponse,
                    finalStatus
                )
            }
        } catch (e: Exception) {
            Logger.INSTANCE.warn("HTTP POST: $url, $e", e)
            // A retry resends with the same key, IV and map, after RETRY_DELAY on the main looper.
            if (retryCount + 1 <= MAX_RETRY_COUNT) {
                handler.postDelayed({
                    postAsBytes(
                        url,
                        secretKey,
                        secretIV,
                        paramMap,
                        retryCount + 1,
                        callback
                    )
                }, RETRY_DELAY.toLong())
            } else {
                val finalStatus = status
                handler.post {
                    invokeBytesError(
                        callback,
                        e,
                        finalStatus
                    )
                }
            }
        }
    }

    /**
     * Each callback type has one onComplete shape: data with a null exception on success, or null
     * data with the exception on failure.
     */
    private fun invokeBitmapCallback(
        callback: AsBitmapCallback?,
        bitmap: Bitmap?,
        status: Int
    ) {
        callback?.onComplete(bitmap, null, status)
    }

    private fun invokeBitmapError(
        callback: AsBitmapCallback?,
        e: Exception,
        status: Int
    ) {
        callback?.onComplete(null, e, status)
    }

    private fun invokeBytesCallback(
        callback: AsBytesCallback?,
        response: ByteArray?,
        status: Int
    ) {
        callback?.onComplete(response, null, status)
    }

    private fun invokeBytesError(callback: AsBytesCallback?, e: Exception, status: Int) {
        callback?.onComplete(null, e, status)
    }

    /**
     * File success carries only a null exception; the data is already in saveFile.
     */
    private fun invokeFileCallback(callback: AsFileCallback?, status: Int) {
        callback?.onComplete(null, status)
    }

    private fun invokeFileError(callback: AsFileCallback?, e: Exception, status: Int) {
        callback?.onComplete(e, status)
    }

    /**
     * Lowercase hex, two characters per byte: masking with 0xFF stops sign extension, so byte -1
     * becomes "ff" and 10 becomes "0a" after the leading zero is added.
     */
    fun bin2hex(data: ByteArray): String {
        val sb = StringBuilder()
        for (b in data) {
            val hex = Integer.toHexString(0xFF and b.toInt())
            if (hex.length == 1) {
                sb.append("0")
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    /**
     * In every callback, status is the HTTP response code, or -1 when the failure came before it
     * was read.
     */
    interface AsFileCallback {
        fun onComplete(e: Exception?, status: Int)
    }

    interface AsBitmapCallback {
        fun onComplete(bitmap: Bitmap?, e: Exception?, status: Int)
    }

    interface AsBytesCallback {
        fun onComplete(response: ByteArray?, e: Exception?, status: Int)
    }
}
