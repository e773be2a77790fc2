/*
 * Default font callback that ignores the entry it receives.
 */
package com.zenvovan.keyboard.sdk.fragment.theme

internal object FontNoOpListener : (List<String?>) -> Unit {
    override fun invoke(font: List<String?>) = onItemSelected(font)

    fun onItemSelected(font: List<String?>) {}
}
