/*
 * Sends HTTP requests asynchronously and delivers each outcome to a callback as an HttpResponse.
 * connect starts a request with a retry count of 0. sendRequest then runs a background task that
 * builds the URL (GET parameters go into the query string) and adds headers. It writes the
 * parameters as a JSON body for POST, or as an encrypted JSON body for ENCRYPT, then reads the
 * whole response into a byte array and decrypts it for ENCRYPT. A failure other than
 * FileNotFoundException schedules another attempt 500 ms later, up to three retries. The ENCRYPT
 * path reads the key and IV stored by setKeys, so setKeys must be called before such requests run.
 */
package com.zenvovan.keyboard.sdk.http

import android.content.Context
import android.content.pm.PackageManager
import com.google.common.base.Strings
import com.zenvovan.keyboard.sdk.util.ThreadUtil
import com.norbemex.sdk.util.CryptUtil
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import org.json.JSONObject

open class HttpClient(val context: Context?) {

        /**
         * retryCount is the number of attempts already made for this request. The callback is
         * invoked at most once per request: on success, or when a failure is not retried.
         */
        internal fun sendRequest(method: Method,
                             url: String?,
                             headers: Map<String, String>?,
                             params: MutableMap<String, Any>?,
                             retryCount: Int,
                             callback: ((HttpResponse) -> Unit)?) {
                // A null url throws IllegalStateException on the calling thread, before any
                // background work starts. After this check, url is known to be non-null for
                // buildUrl.
                checkNotNull(url)

                ThreadUtil.callInBackground(
                        object : ThreadUtil.Task<ByteArray> {
                                // Stays -1 if the attempt fails before a response code is read,
                                // and that -1 is what a failure response then carries.
                                private var statusCode = -1

                                @Throws(IOException::class)
                                override fun call(): ByteArray {
                                        // Building the URL happens inside the task, so a
                                        // MalformedURLException reaches onFailure and is retried
                                        // like any other error.
                                        val connection = buildUrl(method, url, params).openConnection() as HttpURLConnection
                                        connection.requestMethod = method.method
                                        connection.doInput = true
                                        connection.useCaches = false
                                        connection.instanceFollowRedirects = true
                                        // Together with useCaches = false, this asks for a fresh
                                        // response on every attempt.
                                        connection.setRequestProperty("Cache-Control", "no-cache")

                                        // addRequestProperty adds values rather than replacing
                                        // them, so a caller's Cache-Control header is sent
                                        // alongside the no-cache one.
                                        if (headers != null && headers.isNotEmpty()) {
                                                for ((key, value) in headers) {
                                                        connection.addRequestProperty(key, value)
                                                }
                                        }
                                        if (params != null)
                                                Logger.INSTANCE.debug("HTTP POST: $url, params: $params")
                                        else
                                                Logger.INSTANCE.debug("$url" + "HTTP POST: ")


                                        when (method) {
                                                Method.POST -> {
                                                        if (params != null) {
                                                                // toJson returns null for an empty map, so an empty
                                                                // POST sends no body and no Content-Type header; the
                                                                // connection then opens when responseCode is read.
                                                                val output = toJson(params)?.toByteArray()
                                                                if (output != null) {
                                                                        connection.setRequestProperty(
                                                                                "Content-Type",
                                                                                "application/json; charset=utf-8"
                                                                        )
                                                                        connection.doOutput = true
                                                                        // The fixed length is the UTF-8 byte count, which
                                                                        // matches the charset in the header. For example, a
                                                                        // 40-character ASCII body declares 40 bytes.
                                                                        connection.setFixedLengthStreamingMode(output.size)
                                                                        connection.connect()
                                                                        val out = BufferedOutputStream(connection.outputStream)
                                                                        out.write(output)
                                                                        out.flush()
                                                                }
                                                        }
                                                }
                                                Method.ENCRYPT -> {
                                                        if (params != null) {
                                                                // This writes into the caller's map: it adds an "et"
                                                                // entry holding a random double in [0, 1). A retry
                                                                // passes the same map and overwrites it with a fresh
                                                                // value.
                                                                params["et"] = Math.random()
                                                                connection.doOutput = true
                                                                connection.connect()

                                                                val postData = toJson(params)

                                                                val out = connection.outputStream
                                                                val printStream = PrintStream(out)

                                                                // The JSON text is encrypted with the key and IV
                                                                // held at the moment the task runs, not when the
                                                                // request was queued.
                                                                val enc = CryptUtil.INSTANCE.encrypt(postData, encryptionKey, encryptionIv)!!

                                                                printStream.write(enc, 0, enc.size)
                                                                // Closing the print stream also closes the
                                                                // connection's output stream, which ends the body
                                                                // before the response is read.
                                                                printStream.close()
                                                        }
                                                }
                                                else -> connection.connect()
                                        }

                                        // The status is stored before the body is read.
                                        // HttpURLConnection throws on reading the body of an error
                                        // status (FileNotFoundException for 404), and the failure
                                        // path can then still report the real code.
                                        statusCode = connection.responseCode
                                        val os = ByteArrayOutputStream()
                                        // The default buffer is 1024 bytes. A Content-Length from
                                        // 1 to 1023 shrinks it to that size: 200 gives a 200-byte
                                        // buffer, while 5000, 0 or a missing header keeps 1024. A
                                        // non-numeric length makes parseInt throw, which goes to
                                        // onFailure.
                                        var buffer = ByteArray(1024)
                                        val rawContentLength = connection.getHeaderField("Content-Length")
                                        if (!Strings.isNullOrEmpty(rawContentLength)) {
                                                val contentLength = Integer.parseInt(rawContentLength)
                                                if (contentLength in 1 until buffer.size) {
                                                        buffer = ByteArray(contentLength)
                                                }
                                        }
                                        var length: Int
                                        val inp = connection.inputStream
                                        // Reading stops when read returns -1 at the end of the
                                        // stream (or 0), and each chunk is appended to the output
                                        // stream.
                                        while (inp.read(buffer).also { length = it } > 0) {
                                                os.write(buffer, 0, length)
                                        }
                                        inp.close()
                                        connection.disconnect()

                                        // Only a non-empty ENCRYPT response is decrypted. An empty
                                        // body comes back as an empty array, and every other
                                        // method returns the raw bytes.
                                        return if (method == Method.ENCRYPT && os.size() > 0) CryptUtil.INSTANCE.decrypt(os.toByteArray(), encryptionKey, encryptionIv)!!
                                        else os.toByteArray()
                                }

                                // statusCode here is the code read by this attempt's call().
                                override fun onSuccess(result: ByteArray) {
                                        callback?.invoke(HttpResponse(url, statusCode, result))
                                }

                                override fun onFailure(cause: Exception) {
                                        // retry is disabled when the specified url responds with 404 error.
                                        if (cause !is FileNotFoundException && retryCount + 1 <= 3) {
                                                val request = { sendRequest(method, url, headers, params, retryCount + 1, callback) }
                                                // Each retry runs as a new task, so statusCode
                                                // starts again at -1; headers, params and callback
                                                // are passed on unchanged.
                                                ThreadUtil.callDelayed(request, 500L)
                                        } else {
                                                Logger.INSTANCE.warn(
                                                        "Connection failure\nurl: $url\nmethod: $method\ndata: $params", cause
                                                )

                                                // The failure response carries the exception and the
                                                // last status code read, or -1 if none was read.
                                                callback?.invoke(
                                                        HttpResponse(
                                                                url, statusCode, cause
                                                        )
                                                )


                                        }
                                }
                        }
                )
        }

        /**
         * Connects to a web server.
         *
         * @param method the HTTP method
         * @param url the target url
         * @param headers the HTTP headers
         * @param params the request parameters
         * @param callback the callback indicating whether the request is success
         */
        fun connect(method: Method,
                    url: String?,
                    headers: Map<String, String>?,
                    params: MutableMap<String, Any>?,
                    callback: ((HttpResponse) -> Unit)?
        ) {
                // Public entry point: the request starts with no attempts counted.
                sendRequest(method, url, headers, params, 0, callback)
        }

        /**
         * Computed on every access: null when context is null, and "Unknown version" when the
         * package manager cannot find this package.
         */
        val versionName: String? get() {
                var versionName: String? = null
                val packageManager = context?.getPackageManager()
                try {
                        val packageInfo = context?.getPackageName()?.let {
                                packageManager?.getPackageInfo(it, 0)
                        }
                        versionName = packageInfo?.versionName
                } catch (exception: PackageManager.NameNotFoundException) {
                        com.norbemex.sdk.util.Logger.INSTANCE.debug(exception.toString())
                        versionName = "Unknown version"
                }
                return versionName
        }

        /**
         * Both fields are read inside the background task when an ENCRYPT request runs, so
         * changing them with setKeys affects requests that have not run yet.
         */
        private var encryptionKey: String? = null
        private var encryptionIv: String? = null

        fun setKeys(key:String?,iv:String?){
                encryptionKey = key
                encryptionIv = iv
        }



        @Throws(MalformedURLException::class)
        private fun buildUrl(method: Method,
                             url: String,
                             params: Map<String, Any>?): URL {
                var url = url
                // Parameters go into the URL only for GET; POST and ENCRYPT send them in the body,
                // and other methods do not send them at all.
                if (method === Method.GET && params != null && !params.isEmpty()) {
                        url = buildQueryString(url, params)
                }
                return URL(url)
        }


        /**
         * Merges the query already on argUrl with params and rebuilds the URL. For example,
         * "path?a=1&b" with params {c: "x y"} gives existing {a: "1", b: ""}, adds c = "x+y", and
         * returns "path?" followed by the three pairs. The order follows HashMap iteration, not
         * insertion.
         */
        private fun buildQueryString(argUrl: String,
                                     params: Map<String, Any>
        ): String {
                // When an argument url parameter has also parameters like "http://example.com?foo=bar",
                // update the parameter as a query string and return it.
                val existingQueryParams = HashMap<String, String>()
                var url = argUrl
                if (url.contains("?")) {
                        val pos = url.indexOf("?")
                        val queryString = url.substring(pos + 1)
                        url = url.substring(0, pos)
                        // Pairs with more than one "=" match neither branch below and are dropped.
                        // Existing keys and values are kept as they are, without encoding them
                        // again.
                        val tokens = queryString.split("&".toRegex()).toTypedArray()
                        for (queryParam in tokens) {
                                val keyValue = queryParam.split("=".toRegex()).toTypedArray()
                                if (keyValue.size == 1) {
                                        existingQueryParams[keyValue[0]] = ""
                                } else if (keyValue.size == 2) {
                                        existingQueryParams[keyValue[0]] = keyValue[1]
                                }
                        }
                }

                // Create the query string from parameters.
                val queryString = StringBuilder(url)
                var isFirst = true
                // An encoded key equal to an existing key replaces that existing value.
                for ((key, value) in params) {
                        try {
                                val encodedKey = URLEncoder.encode(key, "utf-8")
                                val encodedValue = URLEncoder.encode(value.toString(), "utf-8")
                                existingQueryParams[encodedKey] = encodedValue
                        } catch (exception: Exception) {
                                // An entry whose encoding fails is skipped, and the rest of the
                                // query is still built.
                                Logger.INSTANCE.warn("Cannot create parameter.", exception)
                        }
                }
                for ((key, value) in existingQueryParams) {
                        // If nothing is left to append, the URL is returned without "?", even when
                        // argUrl had one.
                        if (isFirst) {
                                queryString.append("?")
                                isFirst = false
                        } else {
                                queryString.append("&")
                        }
                        queryString.append(key).append("=").append(value)
                }
                return queryString.toString()
        }

        companion object {

                /**
                 * Converts bytes to lowercase hex with two characters per byte. Masking with 0xFF
                 * removes sign extension, so -1 becomes "ff", and a single digit gets a leading
                 * zero, so 10 becomes "0a".
                 */
                fun bin2hex(data: ByteArray): String {

                        val hex = StringBuffer()
                        for (b in data) {
                                val hexValue = Integer.toHexString(b.toInt() and 0xFF)
                                if (hexValue.length == 1) {
                                        hex.append("0")
                                }
                                hex.append(hexValue)
                        }
                        return hex.toString()
                }


                /**
                 * Builds JSON text by hand and returns null for a null or empty map. Strings are
                 * quoted with JSONObject.quote, numbers and booleans are written bare, and lists
                 * are written as arrays whose items may be strings, numbers, booleans or one level
                 * of maps holding those same scalar types.
                 */
                private fun toJson(params: Map<String, Any>?): String? {
                        var json: String? = null
                        if (params != null && !params.isEmpty()) {
                                val request = StringBuilder("{")
                                var isFirst = true
                                for ((key, value) in params) {
                                        if (isFirst) {
                                                isFirst = false
                                        } else {
                                                request.append(",")
                                        }
                                        // Keys are written between plain quotes, without passing
                                        // through JSONObject.quote.
                                        request.append("\"").append(key).append("\"").append(":")
                                        if (value is String) {
                                                request.append(JSONObject.quote(value))
                                        } else if (value is Number) {
                                                request.append(value)
                                        } else if (value is Boolean) {
                                                request.append(value)
                                        } else if (value is List<*>) {
                                                request.append("[")
                                                var nestIsFirst = true
                                                for (nestValue in value) {
                                                        if (nestIsFirst) {
                                                                nestIsFirst = false
                                                        } else {
                                                                request.append(",")
                                                        }
                                                        if (nestValue is String) {
                                                                request.append(JSONObject.quote(nestValue))
                                                        } else if (nestValue is Number) {
                                                                request.append(nestValue)
                                                        } else if (nestValue is Boolean) {
                                                                request.append(nestValue)
                                                        } else if (nestValue is Map<*, *>) {
                                                                request.append("{")
                                                                var nestIsFirst2 = true
                                                                for ((nestKey, value2) in nestValue) {
                                                                        if (nestIsFirst2) {
                                                                                nestIsFirst2 = false
                                                                        } else {
                                                                                request.append(",")
                                                                        }
                                                                        request.append("\"").append(nestKey).append("\"").append(":")
                                                                        if (value2 is String) {
                                                                                request.append(JSONObject.quote(value2))
                                                                        } else if (value2 is Number) {
                                                                                request.append(value2)
                                                                        } else if (value2 is Boolean) {
                                                                                request.append(value2)
                                                                        }
                                                                }
                                                                request.append("}")
                                                        }
                                                }
                                                request.append("]")
                                        }
                                }
                                request.append("}")
                                json = request.toString()
                        }
                        return json
                }
        }


}
