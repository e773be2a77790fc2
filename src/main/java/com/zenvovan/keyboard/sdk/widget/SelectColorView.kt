/*
 * Draws a color swatch: a filled circle of the current color with a thin outline, a checkerboard
 * behind it when the color is not fully opaque, and a red ring around it while selected. onMeasure
 * fixes the center and both radii from the measured size and padding, and both the color setter
 * and setSelected invalidate so draw repaints with the new state.
 */
package com.zenvovan.keyboard.sdk.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt

@SuppressLint("ViewConstructor")
class SelectColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val center = PointF()
    private var fillRadius: Float = 0.toFloat()
    private var ringRadius: Float = 0.toFloat()
    private val ringPadding: Float
    private val strokeWidth: Float
    /**
     * Side of one checker square in pixels; at density 2 this is 10, so squares sit every 20 px
     * along a row.
     */
    private val checkerSize: Float

    private val fillPaint: Paint
    private val ringPaint: Paint
    private val checkerPaint: Paint

    var color: Int = 0
        set(@ColorInt value) {
            field = value
            invalidate()
        }

    init {
        setLayerType(View.LAYER_TYPE_SOFTWARE, Paint(Paint.ANTI_ALIAS_FLAG))

        val density = resources.displayMetrics.density
            ringPadding = 4 * density
            strokeWidth = 1 * density
            checkerSize = 5 * density

            fillPaint = Paint()
            fillPaint.isAntiAlias = true
            fillPaint.strokeWidth = strokeWidth

            ringPaint = Paint()
            ringPaint.isAntiAlias = true
            ringPaint.style = Paint.Style.STROKE
            ringPaint.strokeWidth = 2 * density
            ringPaint.color = Color.RED

            checkerPaint = Paint()
            checkerPaint.isAntiAlias = true
            checkerPaint.style = Paint.Style.FILL

            color = Color.TRANSPARENT
        }

    private fun drawRing(canvas: Canvas) {
        canvas.drawCircle(center.x, center.y, ringRadius, ringPaint)
    }

    private fun drawColorCircle(canvas: Canvas) {
        fillPaint.color = color
        fillPaint.style = Paint.Style.FILL
        canvas.drawCircle(center.x, center.y, fillRadius, fillPaint)

        fillPaint.color = outlineColor
        fillPaint.style = Paint.Style.STROKE
        canvas.drawCircle(center.x, center.y, fillRadius, fillPaint)
    }

    private fun drawCheckerboard(canvas: Canvas) {
        // The squares are composed in a separate layer so SRC_IN clips them against the white
        // circle only, not against what is already on the canvas.
        val layer = canvas.saveLayer(
            0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(),
            checkerPaint, Canvas.ALL_SAVE_FLAG
        )

        checkerPaint.color = Color.WHITE
        canvas.drawCircle(center.x, center.y, fillRadius, checkerPaint)

        // SRC_IN keeps each square only where the white circle was drawn, so the pattern appears
        // inside the circle alone.
        checkerPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        checkerPaint.color = transparencyColor
        val rect = RectF(0f, 0f, checkerSize, checkerSize)
        var shiftNextRow = true
        while (rect.top <= canvas.height) {
            while (rect.left <= canvas.width) {
                canvas.drawRect(rect, checkerPaint)
                rect.offset(checkerSize * 2, 0f)
            }
            // Alternate rows start one square to the right, e.g. 0, 20, 40 then 10, 30, 50 for 10
            // px squares, which gives the checker pattern.
            if (shiftNextRow) {
                rect.offsetTo(checkerSize, rect.top + checkerSize)
                shiftNextRow = false
            } else {
                rect.offsetTo(0f, rect.top + checkerSize)
                shiftNextRow = true
            }
        }

        // Reset because the paint is reused on the next draw, where the white circle must paint
        // normally.
        checkerPaint.xfermode = null
        canvas.restoreToCount(layer)
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        // The checkerboard is drawn only for colors with alpha below 255, so it shows through the
        // translucent fill drawn next.
        if (Color.alpha(color) < 255) {
            drawCheckerboard(canvas)
        }
        drawColorCircle(canvas)
        if (isSelected) {
            drawRing(canvas)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(width, height)
        center.set(width / 2f, height / 2f)

        // Radius of the padded content box; e.g. 100 x 80 with no padding at density 2 gives 40,
        // so fillRadius is 32 and ringRadius is 38.
        val radius = Math.min(
            width - paddingLeft - paddingRight,
            height - paddingTop - paddingBottom
        ) / 2f
        fillRadius = radius - ringPadding
        ringRadius = radius - strokeWidth
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        invalidate()
    }

    companion object {
        private val outlineColor = Color.parseColor("#88DDDDDD")
        private val transparencyColor = Color.parseColor("#CCCCCC")
    }
}
