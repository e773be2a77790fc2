/*
 * Font option cell: holds a font name and asset path, and on every draw applies the typeface
 * loaded from that path and shows the parent's indicator view only while selected. Changing the
 * font or the selection invalidates, so the next draw picks up the change.
 */
package com.zenvovan.keyboard.sdk.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.google.common.base.Strings
import com.zenvovan.keyboard.sdk.R

@SuppressLint("ViewConstructor")
class SelectFontView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val center = PointF()
    private var fontName: String? = null
    private var fontPath: String? = null

    /**
     * Exposed as a two-element list of name then path; the getter always returns two entries,
     * possibly null. A null list or one with fewer than two items, such as listOf("A"), clears
     * both.
     */
    var font: List<String?>?
        get() = listOf(fontName, fontPath)
        set(font) {
            if (font != null && (font.size) >= 2) {
                fontName = font[0]
                fontPath = font[1]
            } else {
                fontName = null
                fontPath = null
            }
            invalidate()
        }

    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, Paint(Paint.ANTI_ALIAS_FLAG))
        font = null
    }

    private fun applyTypeface() {
        // A null or empty path keeps Typeface.DEFAULT; otherwise the typeface is created from the
        // app's assets at that path.
        var typeface = Typeface.DEFAULT
        (fontPath)?.also {
            typeface = if (!Strings.isNullOrEmpty(it)) {
                typeface = Typeface.createFromAsset(context.assets, it)
                typeface
            } else {
                Typeface.DEFAULT
            }
        }

        setTypeface(typeface)
    }

    private fun setIndicator(show: Boolean) {
        val parentView = parent as View
        // The indicator is found by id inside the parent view, not inside this view.
        val indicator = parentView.findViewById<View>(R.id.indicator)
        indicator.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // update font
        applyTypeface()

        // update indicator
        setIndicator(isSelected)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        center.set(width / 2f, height / 2f)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }
}
