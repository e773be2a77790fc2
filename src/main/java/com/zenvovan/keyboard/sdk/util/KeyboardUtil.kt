/*
 * Guides the user through turning on and choosing this app's own input method, and reports each
 * outcome once through callbacks. requestEnable opens the system input method settings and starts
 * a 250 ms poll that brings the calling activity back once the keyboard is enabled. Before Android
 * O it also adds a bottom overlay window. onActivityResult later stops the poll and reports
 * isEnabled. requestSelect opens the system picker, and the host must forward onWindowFocusChanged
 * so focusState can report isSelected once focus returns. One shared instance, built from the
 * application context, holds the pending callbacks, timer and overlay between these calls.
 */
package com.zenvovan.keyboard.sdk.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.Gravity
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.zenvovan.keyboard.sdk.config.RequestCode
import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialEnableKeyboardOverlayView

import java.util.Timer
import java.util.TimerTask

public class KeyboardUtil private constructor(context: Context?) {

    /**
     * NONE means no selection result is pending; requestSelect sets PICKING, the next focus change
     * moves to CHOSEN, and the one after that reads the result and returns to NONE.
     */
    public enum class FocusState {
        NONE,
        PICKING,
        CHOSEN
    }

    public interface RequestEnableCallback {
        public fun onEnabled(enabled: Boolean)
    }

    public interface RequestSelectCallback {
        public fun onSelected(selected: Boolean)
    }

    private val context = context
    /**
     * Null when the instance was built without a context; every lookup below then falls back to an
     * empty list.
     */
    private val inputMethodManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    private var pollTimer: Timer? = null
    private var focusState = FocusState.NONE
    /**
     * Held until onActivityResult delivers it, then cleared, so each enable request reports at
     * most once.
     */
    private var enableCallback: RequestEnableCallback? = null
    private var selectCallback: RequestSelectCallback? = null
    private var windowManager: WindowManager? = null
    private var layoutParams: WindowManager.LayoutParams? = null
    private var overlayView: TutorialEnableKeyboardOverlayView? = null

    private fun hideOverlay() {
        // Removes the overlay only while it is attached to a window; an overlay that was created
        // but never added keeps its reference.
        if (windowManager != null && overlayView != null && overlayView?.parent != null) {
            windowManager?.let {
                it.removeViewImmediate(overlayView)
                overlayView = null
            }
        }
    }

    private fun showOverlay() {
        hideOverlay()
        prepareWindowParams()
        // Reached only when hideOverlay left a detached overlay in place, which is then reused
        // instead of building a second one.
        if (overlayView != null) {
            return
        }
        overlayView = TutorialEnableKeyboardOverlayView(context!!)
        overlayView?.let {
            // The overlay's own close action detaches it through the same path used when the
            // settings screen returns.
            it.closeCallback = (object: TutorialEnableKeyboardOverlayView.EnableKeyboardOverlayCloseCallback {
                override fun onClose() {
                    hideOverlay()
                }
            })
        }
    }

    private fun prepareWindowParams() {
        if (windowManager == null) {
            windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        // Built once and cached, so later overlays reuse the same parameters.
        if (layoutParams == null) {
            layoutParams = WindowManager.LayoutParams().also { params ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                } else {
                    @Suppress("DEPRECATION")
                    params.type = WindowManager.LayoutParams.TYPE_TOAST
                }
                params.format = PixelFormat.RGBA_8888
                // The overlay takes no key focus, so input keeps going to the window beneath it.
                params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                params.gravity = Gravity.BOTTOM
                params.x = 0
                params.y = 0
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }
    }

    private fun displayOverlay() {
        showOverlay()
        try {
            // Any failure to add the window is swallowed, and the overlay then does not appear.
            windowManager?.addView(overlayView, layoutParams)
        } catch (_: Exception) { }
    }

    public val isEnabled: Boolean
        get() {
            if (context == null) {
                return false
            }
            var result = false
            val packageName = context.packageName
            val list = inputMethodManager?.enabledInputMethodList ?: emptyList()
            // True when any enabled input method belongs to this app's package; the loop does not
            // stop at a match, but the result is the same.
            for (info in list) {
                if (info.packageName == packageName) {
                    result = true
                }
            }
            return result
        }

    public val isSelected: Boolean
        get() {
            if (context == null) {
                return false
            }
            val packageName = context.packageName
            var idName: String? = null
            // Searches all installed input methods, not only enabled ones, and takes the first id
            // from this package.
            val list = inputMethodManager?.inputMethodList ?: emptyList()
            for (info in list) {
                if (info.packageName == packageName) {
                    idName = info.id
                    break
                }
            }
            // No input method from this package means it cannot be the default.
            if (TextUtils.isEmpty(idName)) {
                return false
            }
            // The current default input method id lives in secure settings; a null setting never
            // equals a found id.
            val selectId = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
            return TextUtils.equals(idName, selectId)
        }

    public fun onActivityResult(requestCode: Int) {
        if (requestCode == REQUEST_ENABLE) {
            hideOverlay()
            // After a 250 ms delay the poll is stopped, so it no longer relaunches the activity,
            // and isEnabled is read and reported once; other request codes are ignored.
            ThreadUtil.callDelayed({
                if (pollTimer != null) {
                    pollTimer?.cancel()
                    pollTimer = null
                }
                val enabled = isEnabled
                if (enableCallback != null) {
                    enableCallback?.onEnabled(enabled)
                    enableCallback = null
                }
            }, 250L)
        }
    }

    public fun onWindowFocusChanged() {
        when (focusState) {
            FocusState.NONE -> {}
            FocusState.PICKING -> focusState = FocusState.CHOSEN
            FocusState.CHOSEN -> {
                focusState = FocusState.NONE
                val selected = isSelected
                if (selectCallback != null) {
                    selectCallback?.onSelected(selected)
                    selectCallback = null
                }
            }
        }
    }

    /**
     * Reports true at once without opening settings when the keyboard is already enabled;
     * otherwise the callback waits for onActivityResult.
     */
    public fun requestEnable(activity: Activity, callback: RequestEnableCallback?) {
        if (isEnabled) {
            callback?.onEnabled(true)
            return
        }
        enableCallback = callback
        restartWhenEnabled(activity)
        val intent = Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        activity.startActivityForResult(intent, REQUEST_ENABLE)
        // From Android O on, a toast naming the app is shown instead of the overlay window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appName = getAppName(activity)
            Toast.makeText(activity, "${appName}を選択してください", Toast.LENGTH_SHORT).show()
        } else {
            displayOverlay()
        }
    }

    public fun requestSelect(callback: RequestSelectCallback?) {
        if (isSelected) {
            callback?.onSelected(true)
            return
        }
        // Without a callback focusState stays NONE, so focus changes do nothing and the picker is
        // simply shown.
        if (callback != null) {
            focusState = FocusState.PICKING
        }
        selectCallback = callback
        inputMethodManager?.showInputMethodPicker()
    }

    // Polls until the keyboard is enabled, then brings the activity back to the front.
    private fun restartWhenEnabled(activity: Activity?) {
        // A new request replaces any running poll rather than adding a second timer.
        if (pollTimer != null) {
            pollTimer?.cancel()
            pollTimer = null
        }
        pollTimer = Timer()
        val task = object: TimerTask() {
            override fun run() {
                // Runs on the timer's own thread, first after 250 ms and then every 250 ms.
                if (isEnabled) {
                    if (pollTimer != null) {
                        pollTimer?.cancel()
                    }
                    pollTimer = null
                    // Throws here if no activity was given, as with a fragment that is not
                    // attached.
                    val context = activity!!.applicationContext
                    val intent = Intent(context, activity.javaClass)
                    // Together these bring an existing instance of the activity forward, clearing
                    // what sits above it, instead of stacking a new copy.
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    activity.startActivity(intent)
                }
            }
        }
        pollTimer?.scheduleAtFixedRate(task, 250L, 250L)
    }

    /**
     * Same flow as the activity variant, but the settings result goes to the fragment, which must
     * pass it to onActivityResult here.
     */
    public fun requestEnable(fragment: Fragment, callback: RequestEnableCallback?) {
        if (isEnabled) {
            callback?.onEnabled(true)
            return
        }
        enableCallback = callback
        restartWhenEnabled(fragment.activity)
        val intent = Intent(Settings.ACTION_INPUT_METHOD_SETTINGS)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        fragment.startActivityForResult(intent, REQUEST_ENABLE)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val appName = getAppName(fragment.context)
            Toast.makeText(fragment.context, "${appName}を選択してください", Toast.LENGTH_SHORT).show()
        } else {
            displayOverlay()
        }
    }

    public companion object {

        private const val REQUEST_ENABLE = RequestCode.IME_ENABLED
        /**
         * Created on first call from the application context; contexts passed to later calls are
         * ignored.
         */
        private var instance: KeyboardUtil? = null

        @JvmStatic
        public fun sharedInstance(context: Context?): KeyboardUtil? {
            if (instance == null) {
                instance = KeyboardUtil(context?.applicationContext)
            }
            return instance
        }

        @JvmStatic
        public fun getAppName(context: Context?): String {
            val pm = context?.packageManager ?: throw IllegalStateException("Required value was null.")
            val ai = context?.applicationContext?.applicationInfo
            return ai?.loadLabel(pm).toString()
        }
    }
}
