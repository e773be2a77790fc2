/*
 * Default callback for KeyBackgroundSetAdapter clicks: invoke passes the set to onItemSelected,
 * which ignores it, null included.
 */
package com.zenvovan.keyboard.sdk.fragment.theme

import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet

internal object KeyBackgroundSetNoOpListener : (KeyBackgroundSet?) -> Unit {
    override fun invoke(keyBackgroundSet: KeyBackgroundSet?) = onItemSelected(keyBackgroundSet)

    fun onItemSelected(keyBackgroundSet: KeyBackgroundSet?) {}
}
