/*
 * Lists the SDK's preference screens and maps each one to the XML preference resources that make
 * it up. The when below is exhaustive, so adding a constant requires a matching branch.
 */
package com.zenvovan.keyboard.sdk.mozc.preference

import com.zenvovan.keyboard.sdk.R

enum class PreferencePage {
    SDK_MAIN,
    SDK_KEYBOARD,
    SDK_DICTIONARY,
    SDK_INPUT_SUPPORT;

    companion object {
        const val EXTRA_ARGUMENT_PREFERENCE_PAGE_NAME: String = "PREFERENCE_PAGE"

        @JvmStatic
        fun getResourceIdList(page: PreferencePage): List<Int> {
            // Each page currently maps to a one-element list. The return type is a List so that a
            // page could combine several resources.
            return when (page) {
                SDK_MAIN -> listOf(R.xml.pref_main)
                SDK_KEYBOARD -> listOf(R.xml.pref_keyboard)
                SDK_DICTIONARY -> listOf(R.xml.pref_dictionary)
                SDK_INPUT_SUPPORT -> listOf(R.xml.pref_input_support)
            }
        }

    }
}
