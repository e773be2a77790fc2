/*
 * Default callback for InteractiveImageSetAdapter clicks: invoke forwards the set, null included,
 * to onItemSelected, which ignores it.
 */
package com.zenvovan.keyboard.sdk.fragment.theme

import com.zenvovan.keyboard.sdk.model.InteractiveImageSet

internal object InteractiveImageSetNoOpListener : (InteractiveImageSet?) -> Unit {
    override fun invoke(interactiveImageSet: InteractiveImageSet?) = onItemSelected(interactiveImageSet)

    fun onItemSelected(interactiveImageSet: InteractiveImageSet?) {}
}
