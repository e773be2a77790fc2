/*
 * Holds a fixed, immutable list of key background sets. Each set pairs an id with a preview
 * drawable and the drawables for regular and function keys. Only the ten entries built here exist,
 * and each id equals its index in set.
 */
package com.zenvovan.keyboard.sdk.model

import com.zenvovan.keyboard.sdk.R

class KeyBackgroundSet private constructor(
    val id: Int,
    //此布景的图片预览资源 ID。
    val previewResId: Int,
    //常规按键的背景资源 ID。
    val regularKeyResId: Int,
    //功能按键的背景资源 ID。
    val functionKeyResId: Int
) {

    companion object {
        @JvmField
        val set: List<KeyBackgroundSet>

        init {
            // Entry 0 stores -1 for both key drawables. Entry 1 is the only one whose preview
            // (button1_1_waku) differs from its key drawable (button1_1). From entry 2 onward, one
            // drawable fills all three roles.
            set = listOf(
                KeyBackgroundSet(0, R.drawable.button0_waku, -1, -1),
                KeyBackgroundSet(1 , R.drawable.button1_1_waku,R.drawable.button1_1, R.drawable.button1_1),
                KeyBackgroundSet(2 , R.drawable.button1,R.drawable.button1, R.drawable.button1),
                KeyBackgroundSet(3 , R.drawable.button2,R.drawable.button2, R.drawable.button2),
                KeyBackgroundSet(4 , R.drawable.button3,R.drawable.button3, R.drawable.button3),
                KeyBackgroundSet(5 , R.drawable.button4,R.drawable.button4, R.drawable.button4),
                KeyBackgroundSet(6 , R.drawable.button5,R.drawable.button5, R.drawable.button5),
                KeyBackgroundSet(7 , R.drawable.button6,R.drawable.button6, R.drawable.button6),
                KeyBackgroundSet(8 , R.drawable.button7,R.drawable.button7, R.drawable.button7),
                KeyBackgroundSet(9 , R.drawable.button8,R.drawable.button8, R.drawable.button8),
            )
        }
    }
}
