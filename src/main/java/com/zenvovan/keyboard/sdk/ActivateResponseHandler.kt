/*
 * Turns the HTTP response to a keyboard activation request into one outcome on the optional
 * callback; the handler itself is the function value that receives the response. A missing or
 * failed response reports failure, while a 204 reply or a decoded MessagePack map first marks
 * activation done through the database manager.
 */
package com.zenvovan.keyboard.sdk

import com.zenvovan.keyboard.sdk.callback.FirstKeyboardActivateCallback
import com.zenvovan.keyboard.sdk.http.HttpResponse
import java.net.HttpURLConnection
import org.msgpack.core.MessagePack

internal class ActivateResponseHandler(
    private val callback: FirstKeyboardActivateCallback?,
    private val sdk: KeyboardSDK
) : (HttpResponse?) -> Unit {

    private fun handleActivateResponse(response: HttpResponse?) {
        if (response == null || response.isFailure()) {
            callback?.onFailure()
            return
        }

        // No content: the keyboard had already been activated
        if (response.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            sdk.databaseManager?.doneActivateKeyboard()
            callback?.onAlreadyDone()
            return
        }

        try {
            val unpacker = MessagePack.newDefaultUnpacker(response.data)
            // Stays 0 when the map has no "get_point" key, so success is then reported with zero
            // points.
            var pointGranted = 0
            // The last "get_point" entry of the response map holds the granted points
            unpacker.unpackValue()
                .asMapValue()
                .map()
                .forEach { (key, value) ->
                    val keyString = key.asStringValue().asString()
                    if (keyString == "get_point") {
                        pointGranted = value.asIntegerValue().toInt()
                    }
                }
            unpacker.close()
            // Reached only after the whole map decodes, so a malformed body leaves activation
            // unrecorded.
            sdk.databaseManager?.doneActivateKeyboard()
            callback?.onSuccess(pointGranted)
        } catch (e: Exception) {
            // Any decode error, such as a body that is not a map, ends in onFailure rather than
            // propagating.
            e.printStackTrace()
            callback?.onFailure()
        }
    }

    /**
     * Lets the handler be passed directly wherever a (HttpResponse?) -> Unit callback is expected.
     */
    override fun invoke(response: HttpResponse?) {
        handleActivateResponse(response)
    }
}
