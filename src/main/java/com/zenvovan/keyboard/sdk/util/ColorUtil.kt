/*
 * Color helpers: two channel transforms, plus button styling that looks up optional color
 * resources by name in the application package and applies each only when it exists.
 */
package com.zenvovan.keyboard.sdk.util

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment

object ColorUtil {
    private fun getResourceId(fragment: Fragment, name: String, type: String): Int {
        val context = fragment.context!!.applicationContext
        // getIdentifier returns 0 when no resource of that name and type exists, which callers
        // treat as not set.
        return context.resources.getIdentifier(name, type, context.packageName)
    }

    fun complementaryColor(color: Int): Int {
        val alpha = Color.alpha(color)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        val hi = maxOf(red, green, blue)
        val lo = minOf(red, green, blue)
        // Adding the highest and lowest channel and subtracting each channel keeps the same
        // maximum and minimum channel values and keeps alpha. For (200, 100, 50) the sum is 250,
        // giving (50, 150, 200).
        val sum = hi + lo
        return Color.argb(alpha, sum - red, sum - green, sum - blue)
    }

    private fun applyBackground(view: View, fragment: Fragment) {
        val resId = getResourceId(fragment, "buttonBackground", "color")
        if (resId != 0) {
            val color = fragment.resources.getColor(resId, null)
            val drawable = GradientDrawable()
            drawable.setColor(color)
            drawable.cornerRadius = UnitUtil.INSTANCE.convertDp2Px(10f, fragment.context)
            view.background = drawable
        }
    }

    fun reverseColor(color: Int): Int {
        val alpha = Color.alpha(color)
        // Each channel becomes 255 minus itself, so (200, 100, 50) becomes (55, 155, 205); alpha
        // is kept.
        val red = 255 - Color.red(color)
        val green = 255 - Color.green(color)
        val blue = 255 - Color.blue(color)
        return Color.argb(alpha, red, green, blue)
    }

    fun setupButton(button: AppCompatButton?, fragment: Fragment) {
        applyBackground(button as View, fragment)
        val textResId = getResourceId(fragment, "buttonText", "color")
        val textDisabledResId = getResourceId(fragment, "buttonTextDisabled", "color")
        if (textResId != 0) {
            val color = fragment.resources.getColor(textResId, null)
            if (textDisabledResId == 0) {
                button.setTextColor(color)
            } else {
                val disabledColor = fragment.resources.getColor(textDisabledResId, null)
                val enabled = intArrayOf(color, disabledColor)
                // ColorStateList picks the first matching state set, so enabled buttons get the
                // normal text color and the negated attribute catches disabled ones.
                val states = arrayOf(
                    intArrayOf(android.R.attr.state_enabled),
                    intArrayOf(-android.R.attr.state_enabled)
                )
                val colorStateList = ColorStateList(states, enabled)
                button.setTextColor(colorStateList)
            }
        }
    }
}
