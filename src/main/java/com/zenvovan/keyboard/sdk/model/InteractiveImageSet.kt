/*
 * Defines a fixed catalogue of interactive key image sets, each pairing an id with a preview
 * drawable and the drawables for regular and function keys. The constructor is private, so the
 * only instances are the 26 built once in the companion's init block and exposed through the
 * shared set list. Each entry's id equals its index in that list. Entry 0 stores -1 for both key
 * drawables, and most other entries reuse one drawable for all three roles.
 */
package com.zenvovan.keyboard.sdk.model

import com.zenvovan.keyboard.sdk.R

/**
 * All four properties are vals fixed at construction, so an entry never changes after the list is
 * built.
 */
class InteractiveImageSet private constructor(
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
        val set: List<InteractiveImageSet>

        /**
         * The val is assigned here exactly once, when the companion is initialized. Because each
         * id matches its position, set[id] returns the entry with that id for ids 0 to 25, and any
         * other index makes List.get throw IndexOutOfBoundsException.
         */
        init {
            // Entry 0 holds -1 instead of real key drawables, so code that loads regularKeyResId
            // or functionKeyResId has to treat -1 separately before using it as a resource id.
            // Entries 4 and 11 are the only ones whose preview differs from their key drawables:
            // for example, entry 4 previews bubbles_0 but draws bubbles_2 on both key types.
            set = listOf(
                InteractiveImageSet(0, R.drawable.button0_waku, -1, -1),
                InteractiveImageSet(1 , R.drawable.interactive_balloons_2,R.drawable.interactive_balloons_2,R.drawable.interactive_balloons_2),
                InteractiveImageSet(2 , R.drawable.interactive_baseball_1,R.drawable.interactive_baseball_1,R.drawable.interactive_baseball_1),
                InteractiveImageSet(3 , R.drawable.interactive_bones_1,R.drawable.interactive_bones_1,R.drawable.interactive_bones_1),
                InteractiveImageSet(4 , R.drawable.interactive_bubbles_0,R.drawable.interactive_bubbles_2,R.drawable.interactive_bubbles_2),
                InteractiveImageSet(5 , R.drawable.interactive_cat_3,R.drawable.interactive_cat_3,R.drawable.interactive_cat_3),
                InteractiveImageSet(6 , R.drawable.interactive_citrus_1,R.drawable.interactive_citrus_1,R.drawable.interactive_citrus_1),
                InteractiveImageSet(7 , R.drawable.interactive_dogs_3,R.drawable.interactive_dogs_3,R.drawable.interactive_dogs_3),
                InteractiveImageSet(8 , R.drawable.interactive_feather_2,R.drawable.interactive_feather_2,R.drawable.interactive_feather_2),
                InteractiveImageSet(9 , R.drawable.interactive_flower_1,R.drawable.interactive_flower_1,R.drawable.interactive_flower_1),
                InteractiveImageSet(10 , R.drawable.interactive_glow_heart_2,R.drawable.interactive_glow_heart_2,R.drawable.interactive_glow_heart_2),
                InteractiveImageSet(11 , R.drawable.interactive_happy_0,R.drawable.interactive_happy_1,R.drawable.interactive_happy_1),
                InteractiveImageSet(12 , R.drawable.interactive_leaf_1,R.drawable.interactive_leaf_1,R.drawable.interactive_leaf_1),
                InteractiveImageSet(13 , R.drawable.interactive_music_1,R.drawable.interactive_music_1,R.drawable.interactive_music_1),
                InteractiveImageSet(14 , R.drawable.interactive_night_2,R.drawable.interactive_night_2,R.drawable.interactive_night_2),
                InteractiveImageSet(15 , R.drawable.interactive_orbs_2,R.drawable.interactive_orbs_2,R.drawable.interactive_orbs_2),

                InteractiveImageSet(16 , R.drawable.interactive_paw_1,R.drawable.interactive_paw_1,R.drawable.interactive_paw_1),
                InteractiveImageSet(17 , R.drawable.interactive_pop_butterfly_1,R.drawable.interactive_pop_butterfly_1,R.drawable.interactive_pop_butterfly_1),
                InteractiveImageSet(18 , R.drawable.interactive_pop_flower_4,R.drawable.interactive_pop_flower_4,R.drawable.interactive_pop_flower_4),
                InteractiveImageSet(19 , R.drawable.interactive_pop_heart_4,R.drawable.interactive_pop_heart_4,R.drawable.interactive_pop_heart_4),
                InteractiveImageSet(20 , R.drawable.interactive_pop_star_2,R.drawable.interactive_pop_star_2,R.drawable.interactive_pop_star_2),
                InteractiveImageSet(21 , R.drawable.interactive_snow_1,R.drawable.interactive_snow_1,R.drawable.interactive_snow_1),
                InteractiveImageSet(22 , R.drawable.interactive_sparkles_3,R.drawable.interactive_sparkles_3,R.drawable.interactive_sparkles_3),
                InteractiveImageSet(23 , R.drawable.interactive_sports_1,R.drawable.interactive_sports_1,R.drawable.interactive_sports_1),
                InteractiveImageSet(24 , R.drawable.interactive_strawberry_1,R.drawable.interactive_strawberry_1,R.drawable.interactive_strawberry_1),
                InteractiveImageSet(25 , R.drawable.interactive_sunflower_1,R.drawable.interactive_sunflower_1,R.drawable.interactive_sunflower_1),
            )
        }
    }
}
