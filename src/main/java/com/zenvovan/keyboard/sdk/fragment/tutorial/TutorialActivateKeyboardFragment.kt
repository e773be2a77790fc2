/*
 * Runs a three-step keyboard setup tutorial: turning the keyboard on, selecting it, then opening
 * the first settings screen. The `state` field tracks the current step. `setupCurrentStepFragment`
 * redraws the step highlights and button states for that step. Delayed `Handler` posts and the
 * `KeyboardUtil` callbacks then move `state` forward and call `setupCurrentStepFragment` again, so
 * each finished step schedules the next. Two persisted preferences, `tutorialStep` and
 * `tutorialStepDetail`, record which screens were already shown, so each Adjust event and action
 * log fires once per screen across launches. Turning the keyboard on goes through
 * `TutorialDialogFragment` with request code 10_000, and `pendingCallback` carries the
 * continuation across that dialog.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.zenvovan.keyboard.sdk.KeyboardSDK
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.app.Fragment
import com.zenvovan.keyboard.sdk.database.DatabaseManager
import com.zenvovan.keyboard.sdk.fragment.settings.FirstSettingsFragment
import com.zenvovan.keyboard.sdk.pref.KeyboardPreferences_
import com.zenvovan.keyboard.sdk.util.ColorUtil
import com.zenvovan.keyboard.sdk.util.KeyboardUtil

class TutorialActivateKeyboardFragment : Fragment(), TutorialDialogFragment.Callback {
    /**
     * Current tutorial step; `onCreate` resets it to ENABLE, and only the delayed callbacks, the
     * transfer button and `onCreateView` move it forward.
     */
    private var state: State? = null
    private var keyboardUtil: KeyboardUtil? = null
    private var keyboardSdk: KeyboardSDK? = null
    /**
     * Continuation saved by `requestEnable` while the confirmation dialog is open;
     * `onTutorialDialogResult` calls it once with the enable result and then clears it.
     */
    private var pendingCallback: ((Boolean) -> Unit)? = null
    private var activateButton: AppCompatButton? = null
    private var selectButton: AppCompatButton? = null
    private var firstSettingButton: AppCompatButton? = null
    private var firstStep: TextView? = null
    private var secondStep: TextView? = null
    private var thirdStep: TextView? = null
    private var preferences: KeyboardPreferences_? = null
    private var databaseManager: DatabaseManager? = null
    /**
     * Wait in milliseconds before each automatic enable or select request is posted.
     */
    private val delayMillis = 1000.toLong()
    private val logTag = "keyboardSdk_tutorial"

    /**
     * Ordinals are written to the `tutorialStep` preference and compared against it, so reordering
     * or inserting entries changes what stored values mean.
     */
    enum class State {
        ENABLE,
        BEFORE_SELECT,
        SELECT,
        BEFORE_FIRST_SETTING,
        FIRST_SETTING
    }

    /**
     * Ordinals are persisted in `tutorialStepDetail`; a stored value of 1 means the dialog screen
     * was logged, and 2 means enabling finished through the dialog.
     */
    enum class StateDetail {
        ENABLE_SHOW_DIALOG,
        ENABLE_SHOW_ENABLE_KEYBOARD_VIEW
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("チュートリアル")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards only the request code to `KeyboardUtil`, which handles results of the screens
        // it launched.
        keyboardUtil?.onActivityResult(requestCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Every creation restarts at ENABLE; `onCreateView` advances to BEFORE_SELECT when the
        // keyboard is already on.
        state = State.ENABLE

        super.onCreate(savedInstanceState)

        databaseManager = DatabaseManager.sharedInstance(context)
        keyboardUtil = KeyboardUtil.sharedInstance(context)
        keyboardSdk = KeyboardSDK.sharedInstance(context)
        preferences = KeyboardPreferences_(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Setup below runs only when the base class supplies no view, so the listeners and the
        // delayed enable request are attached only when the layout is inflated here.
        var view = super.onCreateView(inflater, container, savedInstanceState)
        if (view == null) {
            view =
                inflater.inflate(R.layout.fragment_tutorial_page_activate_keyboard, container, false)
            if (keyboardUtil?.isEnabled == true) {
                state = State.BEFORE_SELECT
            }

            val imageView = view.findViewById(R.id.image_view) as AppCompatImageView
            val id = getDrawableId("logo_tutorial")
            // A resource id of 0 means the name was not found, so the layout's own image and texts
            // stay in place.
            if (id != 0) {
                imageView.setImageResource(id)
            }

            activateButton =
                view.findViewById<AppCompatButton>(R.id.activate_button)
            val textIdActivateButton = getStringId("keyboard_sdk_request_enable_button_text")
            if (textIdActivateButton != 0) {
                activateButton?.setText(textIdActivateButton)
            }
            // Clicking the activate button does nothing; enabling starts through the delayed post
            // instead.
            activateButton?.setOnClickListener { noOpClick(it) }
            // Enabling the keyboard is requested automatically after the delay
            Handler().postDelayed({ requestEnableForBeforeSelect() }, delayMillis)
            selectButton =
                view.findViewById<AppCompatButton>(R.id.select_button)
            selectButton?.setOnClickListener { onShowInputPickerClick(it) }
            val textIdSelectButton = getStringId("keyboard_sdk_request_select_button_text")
            if (textIdSelectButton != 0) {
                selectButton?.setText(textIdSelectButton)
            }
            firstSettingButton =
                view.findViewById<AppCompatButton>(R.id.first_setting_button)
            firstSettingButton?.setOnClickListener { onTransferClick(it) }

            val textIdFirstSettingButton = getStringId("keyboard_sdk_request_select_button_text")
            if (textIdFirstSettingButton != 0) {
                firstSettingButton?.setText(textIdFirstSettingButton)
            }
            firstStep = view.findViewById<TextView>(R.id.first_step)
            secondStep = view.findViewById<TextView>(R.id.second_step)
            thirdStep = view.findViewById<TextView>(R.id.third_step)

            ColorUtil.setupButton(activateButton, this)
            ColorUtil.setupButton(selectButton, this)
            ColorUtil.setupButton(firstSettingButton, this)

            val tutorialStep = preferences?.tutorialStep()?.get()
            if (tutorialStep == null || state == null || state == State.ENABLE) {

                firstStep?.setTextColor(Color.parseColor("#2D87BB"))

                activateButton?.isEnabled = true
                selectButton?.isEnabled = false
                firstSettingButton?.isEnabled = false

                // The elvis operator binds tighter than `<=`, so a missing step counts as 0 and
                // this block runs only while no later step is stored.
                if (tutorialStep ?: 0 <= State.ENABLE.ordinal) {
                    val sendAdjustLog = databaseManager!!.sendAdjustLog
                    val sentFlag = sendAdjustLog?.sendAdjustLog
                    // Adjust event and action log are sent at most once, guarded by the database
                    // flag rather than the preference; the step is then stored as 0, not
                    // ordinal+1.
                    if (sentFlag == null) {
                        val adjustEvent = AdjustEvent("1hluyt")
                        Adjust.trackEvent(adjustEvent)
                        databaseManager!!.setSendAdjustLog()
                        Log.i(logTag, "Adjust sent event 画面表示「目次①ANYTYPEをオンにする」")
                        keyboardSdk?.actionLog("画面表示「目次①ANYTYPEをオンにする」")
                    }
                    preferences?.edit()?.tutorialStep()?.put(State.ENABLE.ordinal)?.apply()
                }

            } else if (state == State.BEFORE_SELECT) {

                firstStep?.setTextColor(Color.parseColor("#2D87BB"))
                secondStep?.setTextColor(Color.parseColor("#2D87BB"))

                activateButton?.isEnabled = false
                selectButton?.isEnabled = true
                firstSettingButton?.isEnabled = false
                if (tutorialStep ?: 0 <= State.BEFORE_SELECT.ordinal) {
                    val adjustEvent = AdjustEvent("6x7uwo")
                    Adjust.trackEvent(adjustEvent)
                    Log.i(logTag, "Adjust sent event 画面表示「目次②ANYTYPEを選択する」")
                    keyboardSdk?.actionLog("画面表示「目次②ANYTYPEを選択する」")
                    // Stores 2, so on the next launch (for example with stored 2 against ordinal
                    // 1) this logging is skipped.
                    preferences?.edit()?.tutorialStep()?.put(State.BEFORE_SELECT.ordinal + 1)?.apply()
                }
            } else if (state == State.BEFORE_FIRST_SETTING) {
                firstStep?.setTextColor(Color.parseColor("#2D87BB"))
                secondStep?.setTextColor(Color.parseColor("#2D87BB"))
                thirdStep?.setTextColor(Color.parseColor("#2D87BB"))

                activateButton?.isEnabled = false
                selectButton?.isEnabled = false
                firstSettingButton?.isEnabled = true

                // Calls `transferToInputSettingPage` without `setupCurrentStepFragment`, so
                // `state` becomes FIRST_SETTING but the settings fragment is not added here.
                if (tutorialStep ?: 0 <= State.BEFORE_FIRST_SETTING.ordinal) {
                    transferToInputSettingPage()
                }
            }
        }
        return view
    }

    override fun onTutorialDialogResult(requestCode: Int, result: TutorialDialogFragment.Result) {
        // Reacts only to the positive answer of the dialog shown by `requestEnable`; any other
        // result leaves `pendingCallback` in place and the tutorial stays at its step.
        if (requestCode == 10_000 && result == TutorialDialogFragment.Result.POSITIVE) {
            keyboardUtil?.requestEnable(this, object : KeyboardUtil.RequestEnableCallback {
                override fun onEnabled(enabled: Boolean) {
                    val stepDetail = preferences!!.tutorialStepDetail().get()
                    // Raises the detail value to 2 only when it is not already higher, so it never
                    // moves backwards.
                    if (stepDetail <= StateDetail.ENABLE_SHOW_ENABLE_KEYBOARD_VIEW.ordinal) {
                        preferences?.edit()?.tutorialStepDetail()
                            ?.put(StateDetail.ENABLE_SHOW_ENABLE_KEYBOARD_VIEW.ordinal + 1)?.apply()
                    }

                    pendingCallback?.invoke(enabled)
                    pendingCallback = null
                }
            })
        }
    }

    /**
     * Not a lifecycle override: it runs only when the hosting code calls it, letting
     * `KeyboardUtil` see focus returning after system screens.
     */
    fun onWindowFocusChanged() {
        keyboardUtil?.onWindowFocusChanged()
    }


    companion object {
        @JvmStatic
        fun newInstance(): TutorialActivateKeyboardFragment {
            // Arguments are an empty bundle; the fragment reads nothing from it.
            val instance = TutorialActivateKeyboardFragment()
            val args = Bundle()
            instance.arguments = args
            return instance
        }
    }

    private fun noOpClick(v: View) {
    }

    private fun onTransferClick(v: View) {
        // Guards against repeating the transfer once the settings step is reached, which would add
        // another `FirstSettingsFragment`.
        if (state == State.FIRST_SETTING) return
        transferToInputSettingPage()
        setupCurrentStepFragment()
    }

    fun transferToInputSettingPage() {
        // Writes 3 (BEFORE_FIRST_SETTING). The following FIRST_SETTING setup then finds step 3 <=
        // 4, logs its screen and stores 5.
        preferences?.edit()?.tutorialStep()?.put(State.BEFORE_FIRST_SETTING.ordinal)?.apply()

        state = State.FIRST_SETTING
        // Enabled select button means the user is still on step two, so only then is the
        // step-three screen logged.
        if (selectButton?.isEnabled == true) {
            val adjustEvent = AdjustEvent("86p24z")
            Adjust.trackEvent(adjustEvent)
            Log.i(logTag, "Adjust sent event  画面表示「目次③入力方法を選択する」 transferToInputSettingPage")
            keyboardSdk?.actionLog("画面表示「目次③入力方法を選択する」")
        }
    }

    private fun onShowInputPickerClick(v: View) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showInputMethodPicker()
        // Unlocks the transfer button right after the picker opens, without waiting for a
        // selection result.
        firstSettingButton?.isEnabled = true
    }

    private fun setupCurrentStepFragment() {
        // Values stored here are ordinal+1, so each state's logging runs only while the stored
        // step is at or below its ordinal. Example: SELECT (2) with stored 2 logs and stores 3;
        // later visits see 3 > 2 and skip.
        val step = preferences!!.tutorialStep().get()
        if (state!!.ordinal < State.values().size) {
            when (state!!) {
                State.ENABLE -> {
                    firstStep?.setTextColor(Color.parseColor("#2D87BB"))

                    activateButton?.isEnabled = true
                    selectButton?.isEnabled = false
                    firstSettingButton?.isEnabled = false

                    if (step <= state!!.ordinal) {
                        val adjustEvent = AdjustEvent("1hluyt")
                        Adjust.trackEvent(adjustEvent)
                        Log.i(logTag, "Adjust sent event 画面表示「目次①ANYTYPEをオンにする」 setupCurrentStepFragment")
                        keyboardSdk?.actionLog("画面表示「目次①ANYTYPEをオンにする」")
                        preferences?.edit()?.tutorialStep()?.put(state!!.ordinal + 1)?.apply()
                    }
                }
                // Reached after enabling succeeds; after the delay, `requestSelectForSelect` moves
                // on to SELECT once the keyboard is selected.
                State.BEFORE_SELECT -> {
                    secondStep?.setTextColor(Color.parseColor("#2D87BB"))

                    activateButton?.isEnabled = false
                    selectButton?.isEnabled = true
                    firstSettingButton?.isEnabled = false
                    state = State.BEFORE_SELECT
                    Handler().postDelayed(
                        { requestSelectForSelect() },
                        delayMillis
                    )
                    if (step <= state!!.ordinal) {
                        val adjustEvent = AdjustEvent("6x7uwo")
                        Adjust.trackEvent(adjustEvent)
                        Log.i(logTag, "Adjust sent event 画面表示「目次②ANYTYPEを選択する」 setupCurrentStepFragment")
                        keyboardSdk?.actionLog("画面表示「目次②ANYTYPEを選択する」")
                        preferences?.edit()?.tutorialStep()?.put(state!!.ordinal + 1)?.apply()
                    }
                }


                State.SELECT -> {
                    secondStep?.setTextColor(Color.parseColor("#2D87BB"))

                    activateButton?.isEnabled = false
                    selectButton?.isEnabled = true
                    firstSettingButton?.isEnabled = false

                    // If the keyboard is already selected this runs synchronously and recurses
                    // straight into BEFORE_FIRST_SETTING; otherwise it waits for the
                    // `KeyboardUtil` callback.
                    requestSelect { selected ->
                        if (!selected) {
                            return@requestSelect
                        }
                        state = State.BEFORE_FIRST_SETTING
                        setupCurrentStepFragment()
                    }

                    // Because the callback above may already have changed `state`, this ordinal
                    // check and the stored value use whichever state is current at that point.
                    if (step <= state!!.ordinal) {
                        val adjustEvent = AdjustEvent("86p24z")
                        Adjust.trackEvent(adjustEvent)
                        Log.i(logTag, "Adjust sent event  画面表示「目次③入力方法を選択する」 setupCurrentStepFragment")
                        keyboardSdk?.actionLog("画面表示「目次③入力方法を選択する」")
                        preferences?.edit()?.tutorialStep()?.put(state!!.ordinal + 1)?.apply()
                    }
                }
                // Only stores the step; after the delay, `requestSelectForFirstSetting` moves to
                // FIRST_SETTING.
                State.BEFORE_FIRST_SETTING -> {
                    thirdStep?.setTextColor(Color.parseColor("#2D87BB"))

                    activateButton?.isEnabled = false
                    selectButton?.isEnabled = false
                    firstSettingButton?.isEnabled = true

                    Handler().postDelayed(
                        { requestSelectForFirstSetting() },
                        delayMillis
                    )
                    if (step <= state!!.ordinal) {
                        preferences?.edit()?.tutorialStep()?.put(state!!.ordinal + 1)?.apply()
                    }
                }
                State.FIRST_SETTING -> {
                    thirdStep?.setTextColor(Color.parseColor("#2D87BB"))

                    activateButton?.isEnabled = false
                    selectButton?.isEnabled = false
                    firstSettingButton?.isEnabled = true

                    // Adds the settings screen on top of `R.id.container`, tagged with its class
                    // name; nothing is added when the fragment is detached.
                    val fragment = FirstSettingsFragment.newInstance()
                    if (activity != null) {
                        activity?.supportFragmentManager?.beginTransaction()
                            ?.add(R.id.container, fragment, fragment::class.java.name)?.commit()
                    }

                    if (step <= state!!.ordinal) {
                        val adjustEvent = AdjustEvent("pb96ev")
                        Adjust.trackEvent(adjustEvent)
                        Log.i(logTag, "Adjust sent event 画面表示「入力方法を設定する」 setupCurrentStepFragment")
                        keyboardSdk?.actionLog("画面表示「入力方法を設定する」")
                        preferences?.edit()?.tutorialStep()?.put(state!!.ordinal + 1)?.apply()
                    }
                }
            }
        } else {
            // Marks the activity result as OK and closes it.
            finishWithResult(Activity.RESULT_OK)
        }
    }

    private fun requestEnableForBeforeSelect() {
        // A false result leaves `state` at ENABLE and nothing is rescheduled.
        requestEnable { enabled ->
            if (!enabled) {
                return@requestEnable
            }
            state = State.BEFORE_SELECT
            setupCurrentStepFragment()
        }
    }

    private fun requestSelectForFirstSetting() {
        requestSelect { selected ->
            if (!selected || state == State.FIRST_SETTING) {
                return@requestSelect
            }
            state = State.FIRST_SETTING
            setupCurrentStepFragment()
        }
    }

    private fun requestSelectForSelect() {
        requestSelect { selected ->
            if (!selected) {
                return@requestSelect
            }
            state = State.SELECT
            setupCurrentStepFragment()
        }
    }


    private fun requestEnable(callback: ((Boolean) -> Unit)?) {
        // Saved before the check so the dialog path can resume it later through
        // `onTutorialDialogResult`.
        pendingCallback = callback

        if (keyboardUtil?.isEnabled == true) {
            callback?.invoke(true)
        } else {
            val stepDetail = preferences!!.tutorialStepDetail().get()
            // Logs the dialog screen only the first time (detail 0), then stores 1 so later
            // attempts skip logging but still show the dialog.
            if (stepDetail <= StateDetail.ENABLE_SHOW_DIALOG.ordinal) {
                val adjustEvent = AdjustEvent("wog1m2")
                Adjust.trackEvent(adjustEvent)
                Log.i(logTag, "Adjust sent event 画面表示「安全にご利用できます」")
                keyboardSdk?.actionLog("画面表示「安全にご利用できます」")
                preferences?.edit()?.tutorialStepDetail()?.put(StateDetail.ENABLE_SHOW_DIALOG.ordinal + 1)
                    ?.apply()
            }
            // Request code 10_000 is the one `onTutorialDialogResult` checks.
            TutorialDialogFragment().show(this, 10_000)
        }
    }

    private fun requestSelect(callback: ((Boolean) -> Unit)?) {
        // Already selected means success is reported immediately and synchronously; otherwise
        // `KeyboardUtil` reports later, possibly with false.
        if (keyboardUtil?.isSelected == true) {
            callback?.invoke(true)
        } else {
            keyboardUtil?.requestSelect(object : KeyboardUtil.RequestSelectCallback {
                override fun onSelected(selected: Boolean) {
                    callback?.invoke(selected)
                }
            })
        }
    }

    private fun finishWithResult(resultCode: Int) {
        // Both calls are skipped when the fragment has no activity.
        activity?.setResult(resultCode)
        activity?.finish()
    }
}
