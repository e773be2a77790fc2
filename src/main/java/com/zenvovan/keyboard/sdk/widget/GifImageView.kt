/*
 * Plays a Gif inside an ImageView: when a Gif is set, onDraw hands it the canvas and schedules the
 * next redraw from the delay it returns, while setting a bitmap, drawable or resource clears the
 * Gif so normal image drawing takes over.
 */
package com.zenvovan.keyboard.sdk.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.zenvovan.keyboard.sdk.model.Gif

class GifImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var gif: Gif? = null

    override fun onDraw(canvas: Canvas) {
        val gif = gif
        if (gif == null) {
            super.onDraw(canvas)
            return
        }
        val delay = gif.draw(canvas)
        // A delay of zero or less ends the scheduled redraws.
        if (delay > 0) {
            postInvalidateDelayed(delay.toLong())
        }
    }

    override fun setImageBitmap(bm: Bitmap?) {
        gif = null
        super.setImageBitmap(bm)
    }

    override fun setImageDrawable(drawable: Drawable?) {
        gif = null
        super.setImageDrawable(drawable)
    }

    fun setImageGif(gif: Gif?) {
        // Must come before the assignment, because setImageBitmap clears the gif field.
        setImageBitmap(null)
        this.gif = gif
        postInvalidateOnAnimation()
    }

    override fun setImageResource(resId: Int) {
        gif = null
        super.setImageResource(resId)
    }
}
