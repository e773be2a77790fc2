/*
 * Passes only the first animation found to the AdView callback, or null when the list is empty.
 */
package com.norbemex.sdk

import com.norbemex.sdk.db.Animation
import com.norbemex.sdk.manipulator.AnimationManipulator

/**
 * アニメーションを1件見つけてコールバックに渡す。
 */
class AnimationFindCallback(
    private val callback: AdView.AnimationCallback
) : AnimationManipulator.FindCallback {
    override fun onComplete(animations: List<Animation>) {
        if (animations.isEmpty()) {
            callback.onComplete(null)
        } else {
            callback.onComplete(animations[0])
        }
    }
}
