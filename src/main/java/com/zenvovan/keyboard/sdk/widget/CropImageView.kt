/*
 * Keeps the crop frame as a RectF in bitmap pixels, sized by resetFrame whenever the image or
 * ratio changes and moved only by dragging, never resized. onDraw maps it through the image matrix
 * into view coordinates for the dimmed surround and outline, and startCrop copies it and cuts on a
 * worker thread.
 */
package com.zenvovan.keyboard.sdk.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows an image with a crop frame of a fixed ratio that the user drags over it. The frame is kept
 * in bitmap pixels, so cropping does not depend on layout; startCrop cuts the frame out and scales
 * it to the output size.
 */
class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    interface CropCallback {
        fun onCropped(success: Boolean, bitmap: Bitmap?)
    }

    private var bitmap: Bitmap? = null
    private var outputWidth = 0
    private var outputHeight = 0
    private var ratioX = 1f
    private var ratioY = 1f
    private val frame = RectF()
    private var lastX = 0f
    private var lastY = 0f
    private val dimPaint = Paint().apply { color = Color.argb(0x99, 0, 0, 0) }
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        super.setImageBitmap(bm)
        resetFrame()
    }

    /**
     * A zero or negative width or height keeps the crop at its own pixel size.
     */
    fun setOutputSize(width: Int, height: Int) {
        outputWidth = width
        outputHeight = height
    }

    fun setCustomRatio(x: Float, y: Float) {
        ratioX = x
        ratioY = y
        resetFrame()
    }

    /**
     * Crops off the main thread and reports on the main thread. Without an image, or on failure,
     * the callback gets false and null.
     */
    fun startCrop(callback: CropCallback) {
        val source = bitmap
        // The frame is copied so a drag during the crop cannot move the region being cut.
        val rect = RectF(frame)
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            val result = try {
                source?.let { crop(it, rect) }
            } catch (e: Exception) {
                null
            } catch (e: OutOfMemoryError) {
                null
            }
            mainHandler.post { callback.onCropped(result != null, result) }
        }.start()
    }

    private fun crop(source: Bitmap, rect: RectF): Bitmap {
        // Coordinates are truncated and clamped so at least one pixel stays inside the bitmap; a
        // frame at left 100.7 and 800.9 wide on a 1000-pixel image cuts from x 100 for 800 pixels.
        val x = rect.left.toInt().coerceIn(0, source.width - 1)
        val y = rect.top.toInt().coerceIn(0, source.height - 1)
        val w = rect.width().toInt().coerceIn(1, source.width - x)
        val h = rect.height().toInt().coerceIn(1, source.height - y)
        val cropped = Bitmap.createBitmap(source, x, y, w, h)
        if (outputWidth <= 0 || outputHeight <= 0) return cropped
        return Bitmap.createScaledBitmap(cropped, outputWidth, outputHeight, true)
    }

    /** The largest frame of the ratio that fits the image, centred. */
    private fun resetFrame() {
        val bm = bitmap ?: return frame.setEmpty()
        val width = bm.width.toFloat()
        val height = bm.height.toFloat()
        var frameWidth = width
        // Example: a 1000x800 image at 16:9 gives a 1000x562.5 frame offset down by 118.75; at 1:1
        // the 1000-high frame is too tall, so it becomes 800x800 offset right by 100.
        var frameHeight = width * ratioY / ratioX
        if (frameHeight > height) {
            frameHeight = height
            frameWidth = height * ratioX / ratioY
        }
        frame.set(0f, 0f, frameWidth, frameHeight)
        frame.offset((width - frameWidth) / 2, (height - frameHeight) / 2)
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without an image, touches go to the default handling; with one, returning true keeps the
        // MOVE events coming after DOWN.
        val bm = bitmap ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.x
                lastY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                // Screen distance is turned into bitmap pixels with the image's scale.
                val values = FloatArray(9)
                imageMatrix.getValues(values)
                // FIT_CENTER scales both axes alike, so the x scale serves for y too; a
                // non-positive scale falls back to 1.
                val scale = values[0].takeIf { it > 0 } ?: 1f
                // The clamp keeps the frame inside the bitmap: at scale 0.5 a 40-pixel drag is 80
                // bitmap pixels, cut to 50 when frame.right is 950 on a 1000-wide image.
                val dx = ((event.x - lastX) / scale).coerceIn(-frame.left, bm.width - frame.right)
                val dy = ((event.y - lastY) / scale).coerceIn(-frame.top, bm.height - frame.bottom)
                frame.offset(dx, dy)
                lastX = event.x
                lastY = event.y
                invalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap == null || frame.isEmpty) return
        val shown = RectF(frame)
        imageMatrix.mapRect(shown)
        // The image matrix leaves out the view's padding, so it is added to reach view
        // coordinates.
        shown.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        val w = width.toFloat()
        val h = height.toFloat()
        // Top and bottom bands span the full width; the side bands fill only between them, so no
        // corner is dimmed twice.
        canvas.drawRect(0f, 0f, w, shown.top, dimPaint)
        canvas.drawRect(0f, shown.bottom, w, h, dimPaint)
        canvas.drawRect(0f, shown.top, shown.left, shown.bottom, dimPaint)
        canvas.drawRect(shown.right, shown.top, w, shown.bottom, dimPaint)
        canvas.drawRect(shown, framePaint)
    }
}
