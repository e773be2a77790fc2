/*
 * Serves as the base for the theme-creation screens: it exposes the color lists passed in through
 * its intent, fixed tables of background and font choices, and a way to open the image editor.
 * Subclasses reach the editor by calling startEditImage once they have an image path.
 */
package com.zenvovan.keyboard.sdk.activity

import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.app.Activity
import com.zenvovan.keyboard.sdk.fragment.theme.EditImageFragment

open class CreateThemeActivity : Activity() {
    /**
     * Read from the intent on every access; the !! throws if the launcher put no integer list
     * under ARG_LINE_COLORS, and the same holds for ARG_TEXT_COLORS below.
     */
    val lineColors: List<Int>
        get() = intent.getIntegerArrayListExtra(ARG_LINE_COLORS)!!
    val textColors: List<Int>
        get() = intent.getIntegerArrayListExtra(ARG_TEXT_COLORS)!!

    /**
     * Each option is a two-element list, and the first option holds two nulls; a new list is built
     * on every read.
     */
    val backgroundResources: List<List<String?>>
        get() {
            return listOf(
                listOf(null, null),
                listOf("button_9slice", "button_9slice"),
                listOf("button_one", "button_one")
            )
        }

    /**
     * Each option pairs a compressed font asset path with a preview asset path, after a first
     * option of two nulls.
     */
    val fonts: List<List<String?>>
        get() {
            return listOf(
                listOf(null, null),
                listOf(
                    "fonts/amemuchi-cinderella-compressed.ttf",
                    "fonts/amemuchi-cinderella-preview.ttf"
                ),
                listOf(
                    "fonts/JKG-M_3-compressed.ttf",
                    "fonts/JKG-M_3-preview.ttf"
                ),
                listOf(
                    "fonts/Pomeranian-Regular-compressed.ttf",
                    "fonts/Pomeranian-Regular-preview.ttf"
                ),
                listOf(
                    "fonts/PopRumCute-compressed.ttf",
                    "fonts/PopRumCute-preview.ttf"
                ),
                listOf(
                    "fonts/HonyaJi-Re-compressed.ttf",
                    "fonts/HonyaJi-Re-preview.ttf"
                ),
                listOf(
                    "fonts/RiiTN_R-compressed.ttf",
                    "fonts/RiiTN_R-preview.ttf"
                ),
                listOf(
                    "fonts/TanukiMagic-compressed.ttf",
                    "fonts/TanukiMagic-preview.ttf"
                ),
                listOf(
                    "fonts/hanazomefont-compressed.ttf",
                    "fonts/hanazomefont-preview.ttf"
                ),
                listOf(
                    "fonts/PixelMplus12-Regular-compressed.ttf",
                    "fonts/PixelMplus12-Regular-preview.ttf"
                )
            )
        }

    fun startEditImage(imagePath: String?, isTempFile: Boolean) {
        // The !! throws on a null path; the editor is added into the container, tagged with its
        // class name, with no back stack entry.
        val fragment = EditImageFragment.newInstance(imagePath!!, isTempFile)
        supportFragmentManager.beginTransaction()
            .add(R.id.container, fragment, fragment::class.java.name)
            .commit()
    }

    companion object {
        const val ARG_LINE_COLORS = "arg_line_colors"
        const val ARG_TEXT_COLORS = "arg_text_colors"
    }
}
