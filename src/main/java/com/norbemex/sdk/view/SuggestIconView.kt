/*
 * Draws a small stroked chevron centred in the view, pointing down for OPEN and up for CLOSE, and
 * hides the view for NONE. setState stores the state, sets visibility and invalidates, so draw
 * picks the shape on its next pass. Sizes are converted from dp to pixels once in init.
 */
package com.norbemex.sdk.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.norbemex.sdk.SuggestState

class SuggestIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val markWidth: Float
    private val markHeight: Float
    private val markPaint: Paint
    private var state: SuggestState = SuggestState.NONE

    /**
     * Example at density 2: the mark is 30 × 10 px with a 4 px stroke.
     */
    init {
        val displayMetrics = context.resources.displayMetrics
        val density = displayMetrics.density
        markWidth = (MARK_WIDTH_DP * density)
        markHeight = (MARK_HEIGHT_DP * density)

        // set mark paint
        markPaint = Paint().apply {
            isAntiAlias = true
            color = MARK_COLOR
            style = Paint.Style.STROKE
            strokeWidth = (MARK_STROKE_WIDTH_DP * density)
        }
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val centerX = width / 2f
        val centerY = height / 2f
        val halfW = markWidth / 2f
        val halfH = markHeight / 2f

        // A new path each draw; for any other state it stays empty and nothing is drawn.
        val path = Path()
        when (state) {
            SuggestState.OPEN -> {
                // downward chevron
                path.apply {
                    // Top-left of the mark down to its bottom centre, then up to top-right,
                    // forming a V.
                    moveTo(centerX - halfW, centerY - halfH)
                    lineTo(centerX, centerY + halfH)
                    lineTo(centerX + halfW, centerY - halfH)
                }
            }
            SuggestState.CLOSE -> {
                // upward chevron
                path.apply {
                    // Mirror of OPEN: bottom-left up to top centre, then down to bottom-right.
                    moveTo(centerX - halfW,  centerY + halfH)
                    lineTo(centerX, centerY - halfH)
                    // height - centerY equals centerY, so both ends sit on the same lower line.
                    lineTo(centerX + halfW,  height - centerY + halfH)
                }
            }
            else -> {}
        }
        if (!path.isEmpty) {
            // draw mark
            canvas.drawPath(path, markPaint)
        }
    }

    /**
     * invalidate forces a redraw even when the visibility does not change, e.g. switching OPEN to
     * CLOSE.
     */
    fun setState(state: SuggestState) {
        this.state = state
        this.visibility = when (state) {
            SuggestState.NONE -> View.GONE
            else -> View.VISIBLE
        }
        invalidate()
    }

    companion object {
        private const val MARK_WIDTH_DP = 15
        private const val MARK_HEIGHT_DP = 5
        private const val MARK_STROKE_WIDTH_DP = 2
        private val MARK_COLOR = Color.parseColor("#55000000")
    }
}
