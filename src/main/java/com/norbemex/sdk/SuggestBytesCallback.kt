/*
 * Decodes the suggest response, whose body is a MessagePack string holding JSON that Jackson maps
 * to an array of SuggestAd. The outcome goes to the optional GetAdsCallback as a failure, a
 * success or an empty result.
 */
package com.norbemex.sdk

import com.fasterxml.jackson.databind.ObjectMapper
import com.norbemex.sdk.SuggestManager.GetAdsCallback
import com.norbemex.sdk.model.SuggestAd
import com.norbemex.sdk.net.HTTPClient

import java.io.IOException

import org.msgpack.core.MessageInsufficientBufferException
import org.msgpack.core.MessagePack

internal class SuggestBytesCallback(private val callback: GetAdsCallback?) :
    HTTPClient.AsBytesCallback {
    override fun onComplete(data: ByteArray?, e: Exception?, status: Int) {
        // A transport error takes precedence over any data and is reported together with the HTTP
        // status.
        if (e != null) {
            callback?.onFailure(status, e)
            return
        }

        var result: Array<SuggestAd>? = null
        // Null or zero-length data goes to onEmpty, while any non-empty body ends in onSuccess.
        if (data != null && data.isNotEmpty()) {
            try {
                val unpacker = MessagePack.newDefaultUnpacker(data)
                val json = unpacker.unpackValue().asStringValue().asString()
                val objectMapper = ObjectMapper()
                result = objectMapper.readValue(
                    json,
                    Array<SuggestAd>::class.java
                )
                unpacker.close()
            } catch (e2: IOException) {
                e2.printStackTrace()
            } catch (e2: MessageInsufficientBufferException) {
                e2.printStackTrace()
            }
            // A parse failure is only logged, so the caller still gets onSuccess, with an empty
            // array, rather than onFailure.
            if (null == result) {
                result = emptyArray()
            }
            callback?.onSuccess(result)
        } else {
            callback?.onEmpty()
        }
    }
}
