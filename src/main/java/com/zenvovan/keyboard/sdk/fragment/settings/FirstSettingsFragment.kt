/*
 * First-run settings screen of the keyboard tutorial: the user picks a portrait layout from a
 * ViewPager and can opt into QWERTY for the alphabet. onCreate and onDestroy advance a stored
 * tutorial step and log an action each time they do. onViewCreated wires up the pager, its page
 * description, the previous and next side views, the checkbox row and the next button. The button
 * writes the choice to default shared preferences, then finishes the activity with RESULT_OK;
 * every view lookup tolerates a missing view.
 */
package com.zenvovan.keyboard.sdk.fragment.settings

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.preference.PreferenceManager
import androidx.viewpager.widget.ViewPager

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.zenvovan.keyboard.sdk.KeyboardApplication
import com.zenvovan.keyboard.sdk.KeyboardSDK
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.app.Fragment
import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialActivateKeyboardFragment
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference
import com.zenvovan.keyboard.sdk.pref.KeyboardPreferences_
import com.zenvovan.keyboard.sdk.util.ColorUtil

class FirstSettingsFragment : Fragment() {
    /**
     * Created in onCreate and read again in onDestroy to finish the tutorial step.
     */
    private var preferences: KeyboardPreferences_? = null
    private var tag: String = "FirstSettingsFragment"
    private var sdk: KeyboardSDK? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("初期設定")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferences = KeyboardPreferences_(activity)
        sdk = KeyboardSDK.sharedInstance(context)
        // With FIRST_SETTING at ordinal n, a stored step of n or less (or none) is logged and
        // raised to n+1; a step already above n is left alone, so reopening the screen does not
        // log again.
        val step = preferences?.tutorialStep()?.get()
        if (step == null || step <= TutorialActivateKeyboardFragment.State.FIRST_SETTING.ordinal) {
            KeyboardSDK.sharedInstance(context)?.actionLog("open_tutorial_30_first_setting")
            preferences?.edit()?.tutorialStep()?.put(TutorialActivateKeyboardFragment.State.FIRST_SETTING.ordinal + 1)
                ?.apply()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When the base class supplies no view, the tutorial keyboard-setting layout is inflated
        // without attaching; the container attaches it.
        var view = super.onCreateView(inflater, container, savedInstanceState)
        if (null == view) {
            view =
                inflater.inflate(R.layout.fragment_tutorial_page_keyboard_setting, container, /* attachToRoot= */false)
        }
        return view
    }

    override fun onDestroy() {
        // Continues the sequence from onCreate: a step of n+1 or less becomes n+2, logging the end
        // of the tutorial, so leaving this screen marks the tutorial done.
        val step = preferences?.tutorialStep()?.get()
        if (step == null || step <= TutorialActivateKeyboardFragment.State.FIRST_SETTING.ordinal + 1) {
            KeyboardSDK.sharedInstance(context)?.actionLog("open_tutorial_40_end_tutorial")
            preferences?.edit()?.tutorialStep()?.put(TutorialActivateKeyboardFragment.State.FIRST_SETTING.ordinal + 2)
                ?.apply()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val inputStyleViewPager = findViewById(R.id.input_style_view_pager) as ViewPager?
        if (inputStyleViewPager != null) {
            inputStyleViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageScrollStateChanged(state: Int) {
                    // Refreshes the description only once scrolling settles, so it reflects the
                    // page landed on rather than pages passed over.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        showPageDescription(inputStyleViewPager.currentItem)
                    }
                }

                private fun showPageDescription(position: Int) {
                    val resId: Int
                    // Page 0 maps to the 12-key text and page 1 to the QWERTY text; any other page
                    // leaves the description unchanged.
                    when (position) {
                        0 -> resId = R.string.pref_keyboard_layout_description_12keys
                        1 -> resId = R.string.pref_keyboard_layout_description_qwerty
                        else -> return
                    }
                    // The flags overload of Html.fromHtml exists only from API 24; older devices
                    // use the one-argument form.
                    findViewById<TextView>(R.id.input_style_description)?.text = if (Build.VERSION.SDK_INT >= 24) {
                        Html.fromHtml(getString(resId), Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        @Suppress("DEPRECATION")
                        Html.fromHtml(getString(resId))
                    }
                }
            })
        }
        val adapter = InputStyleAdapter(context)
        inputStyleViewPager?.adapter = adapter

        // Previous page
        findViewById<View>(R.id.input_style_left_side_view)?.setOnClickListener {
            // Stops at page 0; each tap moves one page with a smooth scroll.
            if (inputStyleViewPager != null && inputStyleViewPager.currentItem > 0) {
                inputStyleViewPager.setCurrentItem(inputStyleViewPager.currentItem - 1, true /* smoothScroll */)
            }
        }
        // Next page
        findViewById<View>(R.id.input_style_right_side_view)?.setOnClickListener {
            if (inputStyleViewPager != null && inputStyleViewPager.currentItem < 2) {
                inputStyleViewPager.setCurrentItem(inputStyleViewPager.currentItem + 1, true /* smoothScroll */)
            }
        }

        val isEnglishQwertyCheckbox =
            findViewById(R.id.is_english_qwerty_checkbox) as AppCompatCheckBox?

        findViewById<View>(R.id.english_qwerty_layout)?.setOnClickListener {
            if (isEnglishQwertyCheckbox != null) {
                isEnglishQwertyCheckbox.isChecked = !isEnglishQwertyCheckbox.isChecked
            }
        }

        val button = findViewById(R.id.next_button) as AppCompatButton?
        val resId = getStringId("keyboard_sdk_first_keyboard_setting_button_text")
        // The button keeps its layout text unless the lookup returns a nonzero id and the button
        // exists.
        if (resId != 0 && button != null) {
            button.setText(resId)
        }
        ColorUtil.setupButton(button, this)
        button?.setOnClickListener {
            // The tracking event and action log are sent only when KeyboardApplication.isPoiKey is
            // false.
            if (!KeyboardApplication.isPoiKey) {
                Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_TOKEN"))
                Log.i(tag, "Adjust sent event  チュートリアル突破")
                sdk?.actionLog("チュートリアル突破")
            }

            // Only pages 0 and 1 map to a layout; on any other page, or with no pager, the click
            // returns before saving or finishing, though the tracking above has already been sent.
            val keyboardLayout =
                when (inputStyleViewPager?.getCurrentItem()) {
                    0 -> ClientSidePreference.KeyboardLayout.TWELVE_KEYS
                    1 -> ClientSidePreference.KeyboardLayout.QWERTY
                    else -> return@setOnClickListener
                }
            sdk?.actionLog(keyboardLayout.name+"tutorial_keyboard_layout:");
            sdk?.actionLog(isEnglishQwertyCheckbox?.isChecked.toString()+"tutorial_keyboard_english:");


            // The input style is always TOGGLE_FLICK whatever page is chosen; the alphabet QWERTY
            // flag is false when the checkbox is absent or unchecked.
            PreferenceManager.getDefaultSharedPreferences(requireContext()).edit()
                .putString("pref_portrait_keyboard_layout_key", keyboardLayout.name)
                .putString("pref_portrait_input_style_key", "TOGGLE_FLICK")
                .putBoolean(
                    "pref_portrait_qwerty_layout_for_alphabet_key",
                    isEnglishQwertyCheckbox != null && isEnglishQwertyCheckbox.isChecked()
                )
                .apply()

            // RESULT_OK tells the launching activity that the choice was saved before this
            // activity closes.
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
    }

    companion object {
        /**
         * Attaches an empty arguments Bundle; the fragment reads nothing from it.
         */
        @JvmStatic
        fun newInstance(): FirstSettingsFragment {
            val fragment = FirstSettingsFragment()
            val args = Bundle()

            fragment.setArguments(args)
            return fragment
        }
    }
}
