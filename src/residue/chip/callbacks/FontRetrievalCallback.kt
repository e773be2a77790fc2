/*
 * Repaints a Chip or marks a TextMeasureHelper as dirty, depending on kind, which also fixes what
 * target is cast to. For kind 0 the chip's text is set again and its layout and drawing are
 * redone. For any other kind, the helper is flagged and its listener is notified if listenerRef
 * still yields one.
 */
package chip.callbacks

import android.graphics.Typeface
import com.google.android.material.chip.Chip
import kotlin.jvm.internal.m_2
import text.TextMeasureHelper

class FontRetrievalCallback(
    val target: Any,
    val kind: Int,
) : m_2()
{
    override fun e0(typeface: Typeface?, isSuccess: Boolean)
    {
        when (kind)
        {
            0 -> {
                val chip = target as Chip
                chip.setText(
                    if (chip.d.useDrawableText) chip.d.drawableText else chip.text
                )
                chip.requestLayout()
                chip.invalidate()
            }
            else -> {
                // Here a true isSuccess leaves the helper untouched; only a false one marks it
                // dirty.
                if (!isSuccess)
                {
                    val helper = target as TextMeasureHelper
                    helper.textDirty = true
                    val listener = helper.listenerRef.get()
                    listener?.onTextChanged()
                }
            }
        }
    }

    override fun d0(reason: Int) {
        when (kind) {
            // Kind 0 ignores this call, so a chip target is not changed.
            0 -> {}
            else -> {
                val helper = target as TextMeasureHelper
                helper.textDirty = true
                val listener = helper.listenerRef.get()
                listener?.onTextChanged()
            }
        }
    }
}
