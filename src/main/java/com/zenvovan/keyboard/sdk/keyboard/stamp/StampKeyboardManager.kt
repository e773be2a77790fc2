/*
 * Drives a Mozc-based software keyboard shown in the stamp screen, and owns the keyboard model,
 * the factory, a key-event handler and a SessionExecutor. The KeyboardView and CandidateView are
 * handed in later through setKeyboardView. Saved client preferences for the effective orientation
 * set the model's layout and input style and the keyboard and menu bar heights, and
 * applyKeyboardLayout then sizes the view's parent and builds a keyboard for the screen width. Key
 * presses go from StampKeyEventHandler to StampKeyboardActionListener, which sends them to the
 * session, updates the candidate view and tells keyboardEventListener when the candidate row's
 * visibility changes. setKeyboardView must come before reset or onConfigurationChanged, because
 * applyKeyboardLayout dereferences the view.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.inputmethod.EditorInfo
import com.google.common.base.Optional
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.mozc.CandidateView
import com.zenvovan.keyboard.sdk.mozc.KeycodeConverter
import com.zenvovan.keyboard.sdk.mozc.PrimaryKeyCodeConverter
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyEventHandler
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardActionListener
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardFactory
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView
import com.zenvovan.keyboard.sdk.mozc.model.JapaneseSoftwareKeyboardModel
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands
import com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor
import com.zenvovan.keyboard.sdk.mozc.view.Skin
import kotlin.math.ceil

class StampKeyboardManager constructor(private val context: Context) {
    private var keyboardView: KeyboardView? = null
    /**
     * This stays null until setKeyboardView supplies it, so every use checks for null.
     */
    internal var candidateView: CandidateView? = null

    /**
     * キーボード高さを取得.
     */
    var keyboardHeight = 0
        private set

    /**
     * メニューバーの高さを取得.
     */
    var menuBarHeight = 0
        private set
    /**
     * The listener is told when the frame height may have changed and when the symbol key asks to
     * hide the keyboard.
     */
    var keyboardEventListener: StampKeyboardEventListener? = null

    private val keyboardFactory: KeyboardFactory
    private val keyEventHandler: KeyEventHandler
    private val keyboardModel: JapaneseSoftwareKeyboardModel
    private val primaryKeyCodeConverter: PrimaryKeyCodeConverter
    private val sharedPreferences: SharedPreferences
    private val sessionExecutor: SessionExecutor

    /**
     * sharedPreferences must be assigned before updateLayoutForOrientation reads it, and because
     * keyboardView is still null here, only the model and the heights are updated.
     */
    init {
        this.keyboardFactory = KeyboardFactory()
        this.keyboardModel = JapaneseSoftwareKeyboardModel()
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.context)
        // The handler runs on the main looper and takes its repeat and long-press timings from
        // integer resources.
        this.keyEventHandler = StampKeyEventHandler(
            StampKeyboardActionListener(),
            getInteger(R.integer.config_repeat_key_delay),
            getInteger(R.integer.config_repeat_key_interval),
            getInteger(R.integer.config_long_press_key_delay)
        )
        this.primaryKeyCodeConverter = PrimaryKeyCodeConverter(this.context)
        sessionExecutor = SessionExecutor.createInstance(this.context)
        // The keyboard starts in kana mode, and reset returns to it.
        keyboardModel.keyboardMode = JapaneseSoftwareKeyboardModel.KeyboardMode.KANA

        val configuration = this.context.resources.configuration
        updateLayoutForOrientation(configuration)
    }

    private fun getDimension(resId: Int) = this.context.resources.getDimension(resId)

    private fun getInteger(resId: Int) = this.context.resources.getInteger(resId)

    /**
     * 横向き時に縦向きのキーボードを使用するかを判定します.
     * @return 横向き時に縦向きのキーボードを使用する場合はtrue
     */
    private fun usePortraitSettingsForLandscape(): Boolean {
        return sharedPreferences.getBoolean("pref_use_portrait_keyboard_settings_for_landscape_key", false)
    }

    /**
     * 画面の向きに応じたレイアウトを設定します.
     */
    private fun applyKeyboardLayout() {
        val screenWidth = screenWidth
        val keyboardHeight = this.keyboardHeight
        // This throws if no keyboard view has been set yet, and the view's parent must already
        // have layout params.
        val parent = keyboardView!!.parent as View
        val params = parent.layoutParams
        params.width = screenWidth
        params.height = keyboardHeight
        parent.layoutParams = params
        // The factory builds the keyboard for the current specification at exactly the size just
        // given to the parent.
        val keyboard = keyboardFactory.get(context.resources, keyboardModel.keyboardSpecification, screenWidth, keyboardHeight)
        keyboardView?.keyboard = keyboard

        keyboardView?.isGlobeButtonEnabled = false
    }

    /**
     * Preferences are re-read first, so the layout below uses heights for the new orientation.
     */
    fun onConfigurationChanged(newConfig: Configuration) {
        updateLayoutForOrientation(newConfig)
        applyKeyboardLayout()
    }

    /**
     * Resets this view.
     */
    fun reset() {
        // reset returns to kana mode, re-reads the layout for the current configuration, rebuilds
        // the keyboard and then refreshes the candidates from the session.
        keyboardModel.keyboardMode = JapaneseSoftwareKeyboardModel.KeyboardMode.KANA
        val configuration = context.resources.configuration
        updateLayoutForOrientation(configuration)
        applyKeyboardLayout()
        updateCandidates()
    }

    /**
     * Set keyboard view and candidate view instances.
     */
    fun setKeyboardView(keyboardView: KeyboardView?, candidateView: CandidateView?) {
        this.keyboardView = keyboardView
        this.candidateView = candidateView

        keyboardView?.isGlobeButtonEnabled = false

        // A fresh EditorInfo requesting the search action is passed, so the action key follows
        // IME_ACTION_SEARCH and not any editor's options.
        val editorInfo = EditorInfo()
        editorInfo.imeOptions = EditorInfo.IME_ACTION_SEARCH

        keyboardView?.setEditorInfo(editorInfo)
        keyboardView?.setKeyEventHandler(keyEventHandler)

        // The layout is applied before the listener is notified, so the listener reads the new
        // keyboardHeight and menuBarHeight.
        val configuration = context.resources.configuration
        updateLayoutForOrientation(configuration)
        applyKeyboardLayout()
        keyboardEventListener?.onKeyboardFrameHeightChanged()

        // Candidate text sizes come from dimension resources and are not scaled by the height
        // ratio.
        candidateView?.setCandidateTextDimension(
            getDimension(R.dimen.candidate_text_size),
            getDimension(R.dimen.candidate_description_text_size)
        )
    }

    /**
     * キーボードと候補ビューにスキンを設定します.
     */
    fun setSkin(skin: Skin?) {
        // The skin is passed to both views, and a view that has not been set yet is skipped.
        keyboardView?.setSkin(skin)
        candidateView?.setSkin(skin)
    }

    /**
     * 向きに応じたキーボードレイアウトの設定を反映.
     */
    private fun updateLayoutForOrientation(
        configuration: Configuration
    ) {
        // Landscape settings are used only when this preference is off and the device is in
        // landscape. In every other case portrait settings are used.
        if (!usePortraitSettingsForLandscape()) {
            if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyClientPreference(Configuration.ORIENTATION_LANDSCAPE)
            } else {
                applyClientPreference(Configuration.ORIENTATION_PORTRAIT)
            }
        } else {
            applyClientPreference(Configuration.ORIENTATION_PORTRAIT)
        }
    }

    /**
     * 画面幅を返します.
     */
    private val screenWidth: Int
        get() {
            // This is the full display width in pixels, which becomes the keyboard's width.
            val displayMetrics = this.context.resources.displayMetrics
            return displayMetrics.widthPixels
        }

    /**
     * 保存されたレイアウト設定を反映.
     * 自動判別モードの場合に画面の向きに応じた設定をする場合があるので、向きは明示的に指定します.
     */
    private fun applyClientPreference(orientationMode: Int) {
        // The orientation is passed explicitly, so a preference in automatic mode resolves to the
        // orientation chosen by the caller.
        val preference = ClientSidePreference(sharedPreferences, context.resources, orientationMode)
        keyboardModel.setKeyboardLayout(preference.keyboardLayout)
        keyboardModel.setInputStyle(preference.inputStyle)
        keyboardModel.isQwertyLayoutForAlphabet = preference.isQwertyLayoutForAlphabet

        // The saved ratio is a percentage, so 100 keeps the dimension as is. With a ratio of 85
        // and an input frame of 201 px, ceil(170.85) gives a keyboardHeight of 171.
        val ratio = (preference.keyboardHeightRatio.toFloat() / 100.0f).toDouble()
        keyboardHeight = ceil(this.getDimension(R.dimen.input_frame_height) * ratio).toInt()
        ceil(this.getDimension(R.dimen.narrow_frame_height) * ratio)
        ceil(this.getDimension(R.dimen.narrow_candidate_window_height) * ratio)
        // The menu bar is scaled by the same ratio and is also rounded up.
        menuBarHeight = ceil(this.getDimension(R.dimen.button_frame_height) * ratio).toInt()

        // These settings reach the view only once it is set, so the call from init changes nothing
        // on screen.
        keyboardView?.setFlickSensitivity(preference.flickSensitivity)
        keyboardView?.setPopupEnabled(preference.isPopupFeedbackEnabled)
    }

    /**
     * 候補を更新します.
     * 確定後の出力を候補ビューに反映してセッションのコンテキストをリセットします.
     */
    private fun updateCandidates() {
        // Evaluation runs through the session executor, and the callback below receives the
        // resulting command.
        sessionExecutor.submit(object : SessionExecutor.EvaluationCallback {
            override fun onCompleted(
                command: Optional<ProtoCommands.Command>?,
                keyEvent: Optional<KeycodeConverter.KeyEventInterface>?
            ) {
                // An absent command clears the candidate view and returns without resetting the
                // session context.
                if (command == null || !command.isPresent) {
                    if (candidateView != null) {
                        candidateView!!.update(null)
                    }
                    return
                } else {
                    // A command without output is treated like an absent one and also clears the
                    // candidates.
                    if (command.get()?.output == null) {
                        if (candidateView != null) {
                            candidateView!!.update(null)
                        }
                        return
                    }
                }
                // The view shows what the submit left, and the session context is reset.
                if (candidateView != null) {
                    candidateView!!.update(command.get())
                }
                sessionExecutor.resetContext()
            }
        })
    }

    /**
     * キーボードのイベントリスナー.
     */
    internal inner class StampKeyboardActionListener : KeyboardActionListener {
        /**
         * Key codes come from integer resources, so the branches below compare against configured
         * values and not against constants.
         */
        private val symbolPunctuationKey = getInteger(R.integer.key_symbol_punctuation)
        private val capsLockKey = getInteger(R.integer.key_capslock)
        private val altKey = getInteger(R.integer.key_alt)

        /**
         * Listener for virtual keyboard events.
         * @param primaryCode key code
         * @param touchEvents touch event information
         */
        override fun onKey(
            primaryCode: Int, touchEvents: List<ProtoCommands.Input.TouchEvent>?
        ) {
            // Caps lock and alt are swallowed and the symbol key hides the keyboard, and if the
            // resources give two of these keys the same code, the earlier branch wins.
            when (primaryCode) {
                capsLockKey, altKey -> {
                }

                symbolPunctuationKey ->
                    keyboardEventListener?.onClickHide()

                else -> {
                    // A code the converter cannot map yields an absent Optional, which becomes
                    // null here.
                    val keyEvent =
                        primaryKeyCodeConverter.createMozcKeyEvent(primaryCode, touchEvents).orNull()
                    val logicalKeyEvent =
                        primaryKeyCodeConverter.getPrimaryCodeKeyEvent(
                            primaryCode
                        )
                    // An unmapped code is logged and dropped before anything reaches the session.
                    if (keyEvent == null) {
                        Logger.warn("unknown key code: $primaryCode")
                        return
                    }

                    // The key is evaluated asynchronously, and the candidate view is updated only
                    // in the callback.
                    sessionExecutor.sendKey(keyEvent,
                        logicalKeyEvent,
                        touchEvents,
                        object : SessionExecutor.EvaluationCallback {
                            override fun onCompleted(
                                command: Optional<ProtoCommands.Command>?,
                                keyEvent: Optional<KeycodeConverter.KeyEventInterface>?
                            ) {
                                // With no command, the candidate view and its visibility stay as
                                // they were.
                                if (command == null || !command.isPresent) {
                                    return
                                }
                                candidateView?.update(command.get())
                                val output = command.get()?.output
                                // The previous visibility is kept so the listener is called only
                                // on an actual change.
                                val oldCandidateVisibility: Int? = candidateView?.visibility
                                // The row is shown only when the output carries an
                                // all-candidate-words list, and any other output hides it.
                                if (output?.hasAllCandidateWords() == true) {
                                    candidateView?.visibility = View.VISIBLE
                                } else {
                                    candidateView?.visibility = View.INVISIBLE
                                }
                                // For example, going from VISIBLE to INVISIBLE notifies the
                                // listener once, while staying INVISIBLE across keys does not
                                // notify it.
                                if (oldCandidateVisibility != candidateView?.visibility) {
                                    keyboardEventListener?.onKeyboardFrameHeightChanged()
                                }
                            }
                        })
                }
            }
        }

        /**
         * Cancel, press and release need no action here, because all work happens in onKey.
         */
        override fun onCancel() {
        }

        /**
         * キーが押されたとき.
         */
        override fun onPress(primaryCode: Int) {
        }

        /**
         * キーが離れたとき.
         */
        override fun onRelease(primaryCode: Int) {
        }
    }

    /**
     * キーボードのイベントハンドラ.
     */
    internal inner class StampKeyEventHandler(listener: KeyboardActionListener,
                                              repeatKeyDelay: Int,
                                              repeatKeyInterval: Int,
                                              longPressKeyDelay: Int) : KeyEventHandler(Looper.getMainLooper(), listener, repeatKeyDelay, repeatKeyInterval, longPressKeyDelay)
}
