/*
 * Shows the terms-of-use opt-in page of the keyboard tutorial and moves on to
 * TutorialActivateKeyboardFragment once the user agrees. onCreate skips straight there when the
 * agreement flag is already stored. Otherwise onCreateView builds the page: it fills the terms
 * text with the URLs passed through newInstance, lays a dimmed promotion banner with a close
 * button over the page, and animates the logo, background and buttons in. The companion's static
 * functions are the click entry points: hiding or following the banner, and, on agree, logging,
 * storing the flag and replacing the fragment.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial

import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.bumptech.glide.Glide
import com.zenvovan.keyboard.sdk.KeyboardSDK
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.fragment.settings.DispatchClickListener
import com.zenvovan.keyboard.sdk.fragment.settings.SettingsClickListener
import com.zenvovan.keyboard.sdk.pref.KeyboardPreferences_
import com.zenvovan.keyboard.sdk.util.ColorUtil

class TutorialOptInFragment : com.zenvovan.keyboard.sdk.app.Fragment() {
    private var prefs: KeyboardPreferences_? = null

    private var keyboardSDK: KeyboardSDK? = null

    private fun toSpanned(orig: String?): Spanned {
        // API 24 and above take a mode flag; legacy mode is passed there. Older versions use the
        // single-argument call.
        return if (Build.VERSION.SDK_INT >= 24)
            Html.fromHtml(orig, Html.FROM_HTML_MODE_LEGACY)
        else
            Html.fromHtml(orig)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("利用規約")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.prefs = KeyboardPreferences_(activity)
        this.keyboardSDK = KeyboardSDK.sharedInstance(context)

        // A missing prefs object or a null flag counts as not agreed. Only a stored true skips
        // this page.
        val isTermOfUseAgreed = prefs?.isTermOfUseAgreed()?.get()
        if (isTermOfUseAgreed != null && isTermOfUseAgreed) {
            navigateToActivateFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // When the base class supplies a view, that view is returned untouched and none of the
        // setup below runs.
        var rootView =  super.onCreateView(inflater, container, savedInstanceState)
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tutorial_page_opt_in, container, false);
            val rootLayout = rootView as RelativeLayout

            // 画像表示用のImageView
            val promoImageView = ImageView(context)
            val imgLayoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.CENTER_IN_PARENT)
            }
            promoImageView.layoutParams = imgLayoutParams
            promoImageView.visibility = View.GONE // 元画像は非表示

            // 背景半透明用View
            val foregroundView = View(context)
            val foregroundParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            foregroundView.layoutParams = foregroundParams
            // The ARGB alpha 0x99 is 153/255, so this is black at about 60% opacity over the page.
            foregroundView.setBackgroundColor(Color.parseColor("#99000000"))
            foregroundView.visibility = View.GONE

            // ×ボタン
            val closeButton = ImageButton(context)
            val buttonParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }

            closeButton.layoutParams = buttonParams
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
            closeButton.visibility = View.GONE


            // 閉じるボタンのクリックで画像を非表示
            closeButton.setOnClickListener(
                SettingsClickListener(
                    1, closeButton, foregroundView, promoImageView
            ))

            // Later children draw above earlier ones, so the stack from bottom to top is dim
            // layer, banner, then close button.
            rootLayout.addView(foregroundView)
            rootLayout.addView(promoImageView)
            rootLayout.addView(closeButton)

            // The banner address comes from the system property keyboard.sdk.banner.url, with a
            // built-in default. Glide loads the image asynchronously, so the banner area can be
            // empty briefly after the views are shown.
            Glide.with(this).load(System.getProperty("keyboard.sdk.banner.url", "https://assets.example/banner.png")).into(promoImageView)

            promoImageView.visibility = View.VISIBLE
            foregroundView.visibility = View.VISIBLE
            closeButton.visibility = View.VISIBLE

            // Tapping the banner goes through OptInFragmentClickListener. openPromotionUrl in the
            // companion takes these same three views.
            promoImageView.setOnClickListener(OptInFragmentClickListener(this, promoImageView, foregroundView, closeButton))


            val logoImageView = rootView.findViewById<ImageView>(R.id.logo_image_view)
            val drawableId = this.getDrawableId("splash")
            // A 0 id, or no logo view in the layout, leaves the layout's logo as it is.
            if (drawableId != 0 && logoImageView != null) {
                logoImageView.setImageResource(drawableId)
            }


            val agreeBodyTextView: TextView = rootView.findViewById(R.id.text_term_body);
            val defaultBodyResourceId = getStringId("keyboard_sdk_agree_body")
            if (defaultBodyResourceId != 0) {
                // Missing arguments become empty strings, so the placeholders disappear rather
                // than showing literally. Replacement order does not matter: "${URL}" needs "}"
                // right after "L", so it never matches inside "${URL2}".
                val modifiedText = getString(defaultBodyResourceId).replace("\${URL}", (getArguments()?.getString("term_of_use_url") ?: "")).replace("\${URL2}", (getArguments()?.getString("privacy_policy_url") ?: ""));
                agreeBodyTextView.text = toSpanned(modifiedText)
                // Makes the links produced from the HTML respond to taps.
                agreeBodyTextView.setMovementMethod(LinkMovementMethod.getInstance())
            }

            val agreeButton: AppCompatButton = rootView.findViewById(R.id.agree_button)
            val defaultAgreeButtonTextResourceId = getStringId("keyboard_sdk_agree_button_text")
            // A 0 id keeps the button text defined in the layout.
            if (defaultAgreeButtonTextResourceId != 0) {
                agreeButton.setText(defaultAgreeButtonTextResourceId)
            }

            agreeButton.setOnClickListener(DispatchClickListener(this, 4));
            ColorUtil.setupButton(agreeButton, this);

            if (this.keyboardSDK != null) {
                // Logged each time this method builds a new view.
                this.keyboardSDK!!.actionLog("open_tutorial_03_show_option")
            }

            // The logo fades from 0 to 1 and rises from 200px below its place over 700 ms, slowing
            // as it lands.
            val logoAlphaAnimator = ObjectAnimator.ofFloat(logoImageView, View.ALPHA, 0.0f, 1.0f).setDuration(700)
            logoAlphaAnimator.start()
            val logoTranslationAnimator = ObjectAnimator.ofFloat(logoImageView, View.TRANSLATION_Y, 200f, 0f).setDuration(700)
            logoTranslationAnimator.setInterpolator(DecelerateInterpolator())
            logoTranslationAnimator.start()
            val backgroundAnimator = ObjectAnimator.ofFloat(rootView.findViewById<View?>(R.id.background_view), View.ALPHA, 0.0f, 1.0f).setDuration(700)
            backgroundAnimator.start()
            val buttonContainer = rootView.findViewById<View>(R.id.button_container)
            // Alpha is set to 0 first so the buttons stay invisible during the 350 ms delay. Their
            // fade-in then ends at about 1050 ms after the view is built.
            buttonContainer.setAlpha(0.0f)
            Handler().postDelayed(
                { animateButtonContainer(buttonContainer) },
                350
            )
        }
        return rootView
    }

    private fun navigateToActivateFragment() {
        val fragment: com.zenvovan.keyboard.sdk.app.Fragment =
            TutorialActivateKeyboardFragment.newInstance()
        val activity: FragmentActivity? = getActivity()
        if (activity != null) {
            val transaction: FragmentTransaction = activity.getSupportFragmentManager().beginTransaction()
            // The fragment is tagged with its class name. Without an attached activity, nothing
            // happens.
            transaction.replace(R.id.container, fragment, fragment.javaClass.getName())
            transaction.commit()
        }
    }

    companion object {
        /**
         * These values match the literal keys used in newInstance and onCreateView. Changing one
         * means changing the others.
         */
        const val ARG_TERM_OF_USE_URL: String = "term_of_use_url"
        const val ARG_PRIVACY_POLICY_URL: String = "privacy_policy_url"

        fun newInstance(termOfUseUrl: String, privacyPolicyUrl: String?): TutorialOptInFragment {
            val tutorialOptInFragment = TutorialOptInFragment()
            val args = Bundle()
            args.putString("term_of_use_url", termOfUseUrl)
            // privacyPolicyUrl may be null; onCreateView then reads it as an empty string.
            args.putString("privacy_policy_url", privacyPolicyUrl)
            tutorialOptInFragment.setArguments(args)
            return tutorialOptInFragment
        }

        // Invoked by the close button's click listener.
        @JvmStatic
        fun hidePromotionViews(promoImageView: ImageView, closeButton: ImageButton, foregroundView: View, view: View?) {
            // Hides the dim layer, banner and close button together. Nothing else on the page
            // changes.
            promoImageView.visibility = View.GONE
            closeButton.visibility = View.GONE
            foregroundView.visibility = View.GONE
        }

        // Invoked by the promotion image's click listener.
        @JvmStatic
        fun openPromotionUrl(
            clickUrl: String,
            fragment: TutorialOptInFragment,
            promoImageView: ImageView,
            foregroundView: View,
            closeButton: ImageButton,
            view: View?
        ) {
            fragment.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(clickUrl)
                )
            )
            if (fragment.keyboardSDK != null) {
                fragment.keyboardSDK!!.actionLog("poikey_promotion_first")
            }
            // The overlay is hidden after the launch, so when the user returns, the opt-in page
            // shows without the banner.
            promoImageView.visibility = View.GONE
            foregroundView.visibility = View.GONE
            closeButton.visibility = View.GONE
        }


        // Invoked by the agree button's click listener.
        @JvmStatic
        fun onAgreeButtonClick(fragment: TutorialOptInFragment, view: View?) {
            if (fragment.keyboardSDK != null) {
                fragment.keyboardSDK!!.actionLog("open_tutorial_06_option_agreed")
            }
            val preferences = fragment.prefs
            if (preferences != null) {
                // The flag is saved only when the editor and its field are both present. apply
                // writes in the background without blocking the click.
                val editor: KeyboardPreferences_.KeyboardPreferencesEditor_? = preferences.edit()
                val isTermOfUseAgreed =
                    if (editor != null) editor.isTermOfUseAgreed() else null
                if (isTermOfUseAgreed != null) {
                    isTermOfUseAgreed.put(true)
                    if (editor != null) {
                        editor.apply()
                    }
                }
            }
            // Navigation happens even when nothing was saved, in which case the opt-in page can
            // appear again on a later visit.
            fragment.navigateToActivateFragment()
        }

        private fun animateButtonContainer(buttonContainer: View) {
            // The container fades in and slides up from 50px below over 700 ms, slowing at the
            // end.
            ObjectAnimator.ofFloat(buttonContainer, View.ALPHA, 0.0f, 1.0f).setDuration(700).start()
            val translationAnimator =
                ObjectAnimator.ofFloat(buttonContainer, View.TRANSLATION_Y, 50f, 0f)
                    .setDuration(700)
            translationAnimator.setInterpolator(DecelerateInterpolator())
            translationAnimator.start()
        }
    }
}
