/*
 * Shows a tutorial overlay that acts out switching a keyboard on. A hand image slides toward a
 * toggle, the toggle flips from off to on when the slide ends, and the overlay then asks its owner
 * to close. setupView inflates the layout once at construction, fills in the app name and icon,
 * and gives the root the host app's colorPrimary when that color exists. Attaching to a window
 * starts two timers and detaching cancels them. Closing is left to closeCallback, which the close
 * button, the close timer or a loss of window focus can reach.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial

import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.fragment.settings.DispatchClickListener
import com.zenvovan.keyboard.sdk.util.KeyboardUtil
import java.lang.ref.WeakReference

class TutorialEnableKeyboardOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {
    private val isKitKat = false

    private var toggleView: ImageView? = null

    private var handImageView: ImageView? = null

    private var handler: Handler = Handler()

    /**
     * Set by the owner. While it is null, every close path does nothing.
     */
    var closeCallback: EnableKeyboardOverlayCloseCallback? = null

    /**
     * Kotlin runs initializers in declaration order, so the runnable properties declared below are
     * still unset here. setupView must not use them. They are only read from onAttachedToWindow,
     * after construction ends.
     */
    init {
        setupView()
    }

    private fun setupView() {
        if (isKitKat) {
            LayoutInflater.from(context).inflate(R.layout.layout_tutorial_enable_keyboard_kitkat, this)
        } else {
            LayoutInflater.from(context).inflate(R.layout.layout_tutorial_enable_keyboard_lolipop, this)
        }

        val closeButtonImageView = findViewById<ImageView>(R.id.close_button_image_view)
        closeButtonImageView.setOnClickListener(DispatchClickListener(this, 3))

        toggleView = findViewById<ImageView>(R.id.toggle_view)
        handImageView = findViewById<ImageView>(R.id.hand_image_view)

        setAppIcon(findViewById<ImageView>(R.id.icon_image_view))

        val appName = KeyboardUtil.getAppName(context)

        val descriptionView = findViewById<TextView>(R.id.description_view)
        // The layout text holds a literal ${APP_NAME} placeholder, escaped so Kotlin does not
        // treat it as a template, and it is swapped for the app's name. Text without the
        // placeholder is left as it is.
        descriptionView.getText().toString().replace("\${APP_NAME}", appName).also { descriptionView.setText(it) }

        val appNameTextView = findViewById<TextView>(R.id.app_name_view)
        appNameTextView.getText().toString().replace("\${APP_NAME}", appName).also { appNameTextView.setText(it) }

        // getIdentifier returns 0 when the package defines no color named colorPrimary. In that
        // case the layout's own background stays.
        val resourceId: Int = getResourceId("colorPrimary", "color")
        if (resourceId != 0) {
            val enableKeyboardRootLayout = findViewById<RelativeLayout>(R.id.enable_keyboard_root)
            enableKeyboardRootLayout.setBackgroundResource(resourceId)
        }
    }

    private fun getResourceId(resourceName: String?, resourceType: String?): Int {
        // Names are resolved against the application's package name, so the lookup finds resources
        // defined under the host app's package.
        val context: Context = getContext().getApplicationContext()
        val resources: Resources = context.getResources()
        return resources.getIdentifier(resourceName, resourceType, context.getPackageName())
    }

    private fun setAppIcon(imageView: ImageView?) {
        if (imageView != null) {
            val packageManager = getContext().getPackageManager()
            val icon = packageManager.getApplicationIcon(context.applicationInfo)
            imageView.setImageDrawable(icon)
        }
    }

    private fun restartAnimation() {
        animateHand()
    }

    private fun animateHand() {
        // Converts -100dp to pixels: it adds 0.5, then toInt truncates toward zero. At density 2.0
        // that is -200 + 0.5 = -199.5, giving -199. So the hand starts about 100dp left of its
        // laid-out spot and slides back to it.
        val toX = (context.resources.displayMetrics.density * -100f + 0.5f).toInt()

        val translateAnimation = TranslateAnimation(
            if (isKitKat) -toX.toFloat() else toX.toFloat(),
            0f,
            0f,
            0f
        )

        translateAnimation.duration = 600L

        // Keeps the end position after the 600 ms run, so the hand stays resting on the toggle.
        translateAnimation.fillAfter = true

        // The toggle shows off while the hand moves and on once it arrives. This ties the image
        // swap to the animation itself rather than to a separate timer.
        translateAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                if (isKitKat) {
                    toggleView!!.setImageDrawable(context.resources.getDrawable(R.drawable.btn_toggle_off_kitkat))
                } else {
                    toggleView!!.setImageDrawable(context.resources.getDrawable(R.drawable.btn_toggle_off_lolipop))
                }
            }

            override fun onAnimationEnd(animation: Animation) {
                if (isKitKat) {
                    toggleView!!.setImageDrawable(context.resources.getDrawable(R.drawable.btn_toggle_on_kitkat))
                } else {
                    toggleView!!.setImageDrawable(context.resources.getDrawable(R.drawable.btn_toggle_on_lolipop))
                }
            }

            override fun onAnimationRepeat(animation: Animation) {
            }
        })

        handImageView!!.startAnimation(translateAnimation)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing before posting stops a repeated attach from queueing a second close or a second
        // animation.
        handler.removeCallbacks(this.scheduleCloseRunnable)
        handler.removeCallbacks(this.restartAnimationRunnable)

        // scheduleCloseRunnable only posts closeRunnable 1100 ms later, so the close is requested
        // about 1.1 s after attach. The hand animation is queued for 3.5 s after attach.
        handler.post(this.scheduleCloseRunnable)

        handler.postDelayed(this.restartAnimationRunnable, 3500L)
    }

    override fun onDetachedFromWindow() {
        // closeRunnable was posted with the view's own postDelayed, so it must be removed through
        // the view's removeCallbacks, not through handler.
        removeCallbacks(this.closeRunnable)
        handler.removeCallbacks(this.scheduleCloseRunnable)
        handler.removeCallbacks(this.restartAnimationRunnable)
        super.onDetachedFromWindow()
    }

    private val closeRunnable: Runnable = Runnable {
        // Reads closeCallback when the runnable runs, so a callback set or replaced after attach
        // is the one that gets invoked.
        val reference = WeakReference(closeCallback)
        if (reference.get() != null) {
            reference.get()?.onClose()
        }
    }

    private val scheduleCloseRunnable: Runnable = Runnable {
        postDelayed(this.closeRunnable, 1100L)
    }

    private val restartAnimationRunnable: Runnable = Runnable {
        restartAnimation()
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Losing focus closes the overlay at once. Together with the timer and the close button,
        // this means onClose can be called more than once.
        if (!hasWindowFocus) {
            closeCallback?.onClose()
        }
    }

    interface EnableKeyboardOverlayCloseCallback {
        fun onClose()
    }

    companion object {
        // Invoked by the close button's click listener.
        @JvmStatic
        fun onCloseButtonClick(overlayView: TutorialEnableKeyboardOverlayView, view: View?) {
            overlayView.closeCallback?.onClose()
        }
    }
}
