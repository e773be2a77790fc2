package com.zenvovan.keyboard.sdk.widget

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.view.View

/**
 * 自适应大小的 TextureView
 */
class AutoFitTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr) {

    var previewWidth: Int = 0
        private set

    var previewHeight: Int = 0
        private set

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        // With no ratio set (either side zero), the view takes the full size it is offered.
        if (0 == previewWidth || previewHeight == 0) {
            setMeasuredDimension(width, height)
        } else {
            // Width that keeps the ratio at full height, e.g. height 1000 at 3:4 gives 750.
            val fittedWidth = height * previewWidth / previewHeight
            // If that is wider than allowed, fit the width instead: width 600 at 3:4 gives height
            // 800.
            if (width < fittedWidth) {
                val fittedHeight = previewHeight * width / previewWidth
                setMeasuredDimension(width, fittedHeight)
            } else {
                setMeasuredDimension(fittedWidth, height)
            }
        }
    }

    /**
     * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
     * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
     * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
     *
     * @param previewWidth  Relative horizontal size
     * @param previewHeight Relative vertical size
     */
    fun setAspectRatio(previewWidth: Int, previewHeight: Int) {
        // Zero is allowed and makes onMeasure fall back to the offered size.
        require(previewWidth >= 0 && previewHeight >= 0) { "Size cannot be negative." }
        this.previewWidth = previewWidth
        this.previewHeight = previewHeight
        requestLayout()
    }

    fun setPreviewSize(width: Int, height: Int) {
        setAspectRatio(width, height)
    }
}
