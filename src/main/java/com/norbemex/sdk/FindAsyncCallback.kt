/*
 * Bridges a keyword id lookup that finishes on a worker thread back to the thread of the given
 * Handler, passing the found ids unchanged to the SuggestManager callback.
 */
package com.norbemex.sdk

import android.os.Handler

import com.norbemex.sdk.SuggestManager.FindKeywordIdsCallback
import com.norbemex.sdk.manipulator.SuggestKeywordManipulator

internal class FindAsyncCallback(
    private val handler: Handler,
    private val idsCallback: FindKeywordIdsCallback
) : SuggestKeywordManipulator.FindCallback {
    override fun onComplete(ids: MutableList<Long?>) {
        handler.post { notifyComplete(idsCallback, ids) }
    }

    private fun notifyComplete(callback: FindKeywordIdsCallback, ids: List<Long?>) {
        callback.onComplete(ids)
    }
}
