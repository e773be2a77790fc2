/*
 * Preview cell for a KeyBackgroundSet: every draw applies the set's preview drawable as the
 * background and toggles the parent's indicator view to match isSelected. The setter and
 * setSelected both invalidate so a fresh draw reflects the change.
 */
package com.zenvovan.keyboard.sdk.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PointF
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet

@SuppressLint("ViewConstructor")
class SelectKeyBackgroundSetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val center = PointF()

    var keyBackgroundSet: KeyBackgroundSet? = null
        set(set) {
            field = set
            invalidate()
        }

    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, Paint(Paint.ANTI_ALIAS_FLAG))
        keyBackgroundSet = null
    }

    private fun applyPreview() {
        val set = keyBackgroundSet
        // A null set or a previewResId of zero or below clears the background instead of loading a
        // resource.
        if (set != null && set.previewResId > 0) {
            setBackgroundResource(set.previewResId)
        } else {
            background = null
        }
    }

    private fun setIndicator(show: Boolean) {
        val parentView = parent as View
        // The indicator is searched for from the parent down, not from this view.
        val indicator = parentView.findViewById<View>(R.id.indicator)
        indicator.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        // update key background set effect
        applyPreview()

        // update indicator
        setIndicator(isSelected)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // Measured size is exactly the spec sizes, whatever their mode, so WRAP_CONTENT fills the
        // space offered.
        setMeasuredDimension(width, height)
        center.set(width / 2f, height / 2f)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }
}
