/*
 * Lets the user restyle a keyboard theme and shows every change live. The settings cover
 * background brightness and blur, text and line colors, font and font size, key background and
 * interactive image sets, and key transparency, drawn on a KeyboardPreviewDrawable over the
 * background image. onViewCreated reads the arguments and decodes the background.
 * onActivityCreated builds selection adapters whose listeners push each pick into the preview,
 * creates the preview, overlays an existing theme's values and then builds three tabs of seek bars
 * and lists. The create button saves through KeyboardSDK, then showResultDialog offers share or
 * close, and both finish the host activity with the theme id. The brightness, blur, fontSize and
 * transparency fields are shared by the seek bars, the preview and both save paths.
 */
package com.zenvovan.keyboard.sdk.fragment.theme

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TabHost
import android.widget.TabWidget
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.base.Strings
import com.zenvovan.keyboard.sdk.KeyboardApplication
import com.zenvovan.keyboard.sdk.KeyboardSDK
import com.zenvovan.keyboard.sdk.ProgressDialog
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.activity.CreateThemeActivity
import com.zenvovan.keyboard.sdk.app.Fragment
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.callback.UpdateThemeCallback
import com.zenvovan.keyboard.sdk.graphics.KeyboardPreviewDrawable
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.model.InteractiveImageSet
import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard
import com.zenvovan.keyboard.sdk.mozc.model.BubbleSparkleEjector
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference
import com.zenvovan.keyboard.sdk.mozc.preference.PreferenceUtil
import com.zenvovan.keyboard.sdk.util.ColorUtil
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil
import com.zenvovan.keyboard.sdk.util.FileUtil
import com.zenvovan.keyboard.sdk.util.SnsUtil

import java.io.File
import jp.wasabeef.blurry.Blurry
import kotlin.math.roundToInt

/**
 * Must be hosted by CreateThemeActivity, which supplies the color and font lists, and by a layout
 * that contains a TabHost, a tab widget, an indicator view, the preview and background image views
 * and a create button.
 */
class CustomizeThemeFragment : Fragment() {

    companion object {
        /**
         * Stores the File object itself as a Serializable, not a path string, and onViewCreated
         * reads it back with an `is File` check.
         */
        const val ARG_TEMP_IMG_FILE = "arg_temp_img_file_path"
        /**
         * A null or missing theme puts the fragment in create mode, where the button reads "つくる".
         * A theme puts it in edit mode, where the button reads "更新する" and its values pre-fill the
         * controls.
         */
        const val ARG_CUSTOM_THEME = "arg_custom_theme"

        /**
         * Either argument may be null; a value of any other type is ignored on read because of the
         * type checks in onViewCreated.
         */
        fun newInstance(tempImageFile: File?, customTheme: CustomTheme?) =
            CustomizeThemeFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_TEMP_IMG_FILE, tempImageFile)
                    putSerializable(ARG_CUSTOM_THEME, customTheme)
                }
            }

        /**
         * Builds the app name used as the format argument of the share text. It uses the label
         * resource when labelRes is nonzero and falls back to nonLocalizedLabel otherwise, and it
         * requires a non-null context.
         */
        private fun getApplicationName(context: Context?): String {

            val applicationInfo = context!!.applicationInfo
            val stringId = applicationInfo.labelRes
            return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else context.getString(
                stringId
            )
        }
    }

    /* fragment data */
    private var customTheme: CustomTheme? = null   //カスタムテーマ
    /**
     * Source of originalBitmap; onDestroy deletes it unless the activity is only changing
     * configuration.
     */
    private var tempImageFile: File? = null      //背景画像ファイル
    /**
     * Set only after the composed share image is saved to the external cache, cleared when there
     * is no background bitmap, and then read by shareResult and deleteTempFiles.
     */
    private var tempFileName: String? = null //生成テーマ画像ファイル file name
    /**
     * Returned to the caller as the "custom_theme_id" extra by both finish methods; stays null if
     * no save succeeded.
     */
    private var customThemeId: String? = null  //保存したカスタムテーマIDを一時的に持っておく

    /* view components */
    private var textColorAdapter: ColorAdapter? = null            //文字色選択用
    private var lineColorAdapter: ColorAdapter? = null            //線色選択用
    private var fontAdapter: FontAdapter? = null                //フォント選択用
    private var buttonImageAdapter: KeyBackgroundSetAdapter? = null     //ボタン画像選択用
    private var interactiveImageAdapter: InteractiveImageSetAdapter? = null   //インタラクティブ画像選択用
    //背景画像
    private var backgroundImageView: AppCompatImageView? = null    //背景編集画像
    //プレビュー
    private var previewImageView: AppCompatImageView? = null   //プレビュー
    /**
     * The single sink for all edits except background brightness and blur, which are applied to
     * backgroundImageView instead.
     */
    private var previewDrawable: KeyboardPreviewDrawable? = null

    private var keyboardSdk: KeyboardSDK? = null

    //タブ
    private var tabWidget: TabWidget? = null
    private var indicatorView: View? = null


    /* datas for processing */
    private var originalBitmap: Bitmap? = null  //元画像Bitmap（明るさ反映用
    /**
     * Turned true by the tab-change listener; when still false at create time, the user must
     * confirm in a dialog before the theme is made.
     */
    private var tabChanged: Boolean = false //保存時、タブで何かしら変更したかのフラグ

    private var brightnessText: AppCompatTextView? = null
    private var blurText: AppCompatTextView? = null
    private var fontSizeText: AppCompatTextView? = null

    /**
     * Blur radius from 0 to 22, set by the blur seek bar; 0 shows the unblurred bitmap.
     */
    private var blur: Int = 0
    /**
     * The brightness seek bar spans 0 to 2 × 80 = 160 and is shifted down by 80, so brightness
     * runs from -80 to +80.
     */
    private val brightnessRange = 80f
    /**
     * Also the divisor for the blur label: a blur of 11 shows (11 × 100) / 22 = 50.
     */
    private val blurRange = 22f
    /**
     * Top of the transparency seek bar and the initial transparency, so the default is the bar at
     * its maximum, 255.
     */
    private val maxTransparency = 0xFF

    /**
     * Offset added to each RGB channel. The default of 1 puts the seek bar at 81, and the label
     * reads (1 × 50) / 80 truncated to 0.
     */
    private var brightness: Float = 1f

    private var transparency: Int = maxTransparency
    /**
     * Runs from 50 to 150: the seek bar progress from 0 to 100 plus 50, so the default of 100 sits
     * mid-bar.
     */
    private var fontSize: Int = 100
    /**
     * A 4×5 ColorMatrix that starts as identity. applyBrightnessFilter writes only indices 4, 9
     * and 14, the red, green and blue offset column, so alpha is never changed.
     */
    private val colorMatrix = floatArrayOf(
        1f, 0f, 0f, 0f, 0f,
        0f, 1f, 0f, 0f, 0f,
        0f, 0f, 1f, 0f, 0f,
        0f, 0f, 0f, 1f, 0f
    )


    /**
     * The order of steps matters. The adapters come first because the preview is built from their
     * default selections; the stored theme then overrides adapters and preview; and initializeTabs
     * runs last so that its seek bars start from the theme's brightness, blur and font size.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setTitle("きせかえ編集")
        // Throws if the host is not a CreateThemeActivity, because the color and font lists come
        // from it.
        val activity = (activity as CreateThemeActivity?)!!

        // Every adapter listener below does the same thing: it updates the matching preview
        // property and logs a named action, except the interactive image listener, which logs
        // nothing.
        textColorAdapter = ColorAdapter(activity.textColors).apply {
            onItemSelectedListener = { color ->
                previewDrawable?.setTextColor(color)
                keyboardSdk?.actionLog(
                    "theme_text_color"
                )
            }
        }
        lineColorAdapter = ColorAdapter(activity.lineColors).apply {
            onItemSelectedListener = { color ->
                previewDrawable?.setLineColor(color)
                keyboardSdk?.actionLog(
                    "theme_line_color"
                )
            }
        }
        fontAdapter = FontAdapter(activity.fonts).apply {
            // Each font entry holds two typefaces. Index 0 is used when isPoiKey is set and index
            // 1 otherwise, while the initial preview and both save paths always take index 0.
            onItemSelectedListener = { fonts ->
                previewDrawable?.setFont(
                    if (KeyboardApplication.isPoiKey)
                        fonts[0] else fonts[1]
                )
                keyboardSdk?.actionLog(
                    "theme_font"
                )
            }
        }
        buttonImageAdapter = KeyBackgroundSetAdapter(
            KeyBackgroundSet.set
        ).apply {
            onItemSelectedListener = { keyBackgroundSet ->
                previewDrawable?.setKeyBackgroundSet(keyBackgroundSet)
                keyboardSdk?.actionLog(
                    "theme_button_image"
                )
            }
        }
        interactiveImageAdapter = InteractiveImageSetAdapter(
            InteractiveImageSet.set
        ).apply {
            // A null set counts as resource 0, and 0 or -1 means there is no effect to show, so
            // the bubble animation runs only for a real function-key resource.
            onItemSelectedListener = { interactiveImageSet ->
                previewDrawable?.setInteractiveImageSet(interactiveImageSet)
                val resId = interactiveImageSet?.functionKeyResId ?: 0
                if (resId != 0 && resId != -1) {
                    showBubbleEffect(interactiveImageSet?.functionKeyResId ?: 0)
                }
            }
        }

        // Chosen from the user's keyboard preferences, so the preview matches the layout they type
        // on.
        val keyboardSpecification = getKeyboardSpecification()

        val keyBackgroundSet = buttonImageAdapter?.selectedKeyBackgroundSet
        val interactiveImageSet = interactiveImageAdapter?.selectedInteractiveImageSet
        // Colors fall back to 0 and set ids to 0 when an adapter has no selection. Transparency is
        // still 255 and font size 100 at this point, before any stored theme is applied.
        previewDrawable =
            KeyboardPreviewDrawable(
                resources,
                keyboardSpecification,
                textColorAdapter?.selectedColor ?: 0,
                lineColorAdapter?.selectedColor ?: 0,
                fontAdapter?.selectedFont?.get(0),
                keyBackgroundSet?.id ?: 0,
                interactiveImageSet?.id ?: 0,
                transparency, 100
            )

        previewImageView?.setImageDrawable(previewDrawable)
        // The locals copied here shadow the fragment fields, which is why transparency is assigned
        // through this@CustomizeThemeFragment.
        customTheme?.run {

            val textColor = this.textColor
            val lineColor = this.lineColor
            val typeface = this.typeface
            val keyBackgroundSet = this.keyBackgroundSet
            val interactiveImageSet = this.interactiveImageSet
            val transparency = this.transparency
            textColorAdapter?.selectedColor = textColor
            lineColorAdapter?.selectedColor = lineColor
            this@CustomizeThemeFragment.transparency = transparency
            if (typeface != null) {
                fontAdapter?.setSelectedFont(typeface)
            }
            buttonImageAdapter?.setSelectedKeyBackgroundSet(keyBackgroundSet)
            interactiveImageAdapter?.setSelectedInteractiveImageSet(interactiveImageSet)

            previewDrawable?.run {
                setTextColor(textColor)
                setLineColor(lineColor)
                setFont(typeface)
                setKeyBackgroundSet(keyBackgroundSet)
                setInteractiveImageSet(interactiveImageSet)
                // The preview takes the stored font size now, but the fontSize field and its seek
                // bar pick it up only later, in initializeTabs.
                setFontSize(customTheme!!.fontSize)
                setTransparency(this@CustomizeThemeFragment.transparency)
            }
        }

        // Runs after the theme overlay so that the transparency seek bar starts from the stored
        // value.
        initializeTabs()
    }

    /**
     * 10003 is the request code shareResult passes to SnsUtil. Any result for it, whatever its
     * resultCode, finishes the activity with the "shareSuccessAndroid" event.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //SNSからの戻り
        if (requestCode == 10003) {
            finishWithEvent(getActivity(), "shareSuccessAndroid")
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A view supplied by the base class wins; the theme layout is inflated only when the base
        // class returns null.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        return view ?: inflater.inflate(
            R.layout.fragment_theme_customize, container, false
        )
    }

    override fun onDestroy() {
        // Deletes both the incoming background file and the shared preview file, so neither
        // outlives this fragment; the one recreated after a configuration change still reads them.
        if (activity?.isChangingConfigurations != true) deleteTempFiles()
        super.onDestroy()
    }

    /**
     * Clearing originalBitmap here is what makes onResume decode the file again, since
     * loadOriginalBitmap only decodes when the cache is null.
     */
    override fun onPause() {
        backgroundImageView?.setImageBitmap(null)
        originalBitmap = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Guards against a missing file, unlike the unguarded first load in onViewCreated.
        tempImageFile?.let { loadOriginalBitmap(it) }
    }


    /**
     * Reads the arguments and the views that onActivityCreated later uses, and wires the create
     * button.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        keyboardSdk = KeyboardSDK.sharedInstance(context)

        backgroundImageView = findViewById(R.id.keyboard_background_image_view)

        //テーマ用画像を取得
        arguments?.getSerializable(ARG_TEMP_IMG_FILE).also {
            if (it is File) {
                tempImageFile = it
            }
        }
        // Runs before customTheme is read, so this first render uses the default brightness of 1
        // and blur of 0.
        loadOriginalBitmap(tempImageFile)

        // Must be set here, before onActivityCreated reads customTheme to pre-fill the controls
        // and the tab values.
        arguments?.getSerializable(ARG_CUSTOM_THEME)?.also {
            if (it is CustomTheme) {
                customTheme = it
            }
        }

        previewImageView = findViewById(R.id.keyboard_preview_image_view)

        tabWidget = findViewById(android.R.id.tabs)
        indicatorView = findViewById(R.id.indicator)

        val createButton = findViewById<AppCompatButton>(R.id.create_button)
        // The isPoiKey variant tints the button with its own color.
        if (KeyboardApplication.isPoiKey) {
            createButton?.run {
                backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FF3AA0A2"))
            }
        }
        if (customTheme == null) createButton?.setText("つくる")
        else createButton?.setText("更新する")

        // A theme already on the database is always updated, with no confirmation. Otherwise a new
        // theme is created, either directly if any tab was switched or after an OK in the confirm
        // dialog.
        createButton?.setOnClickListener {
            //ダイアログ出す
            //タブタッチしたか、してないかで見え方が分かれる
            customTheme?.also {
                if (it.isOnDb) {
                    updateCustomTheme()
                    return@setOnClickListener
                }
            }

            if (tabChanged) {
                createTheme()
            } else {
                AlertDialog.Builder(getActivity())
                    .setMessage(R.string.fragment_customize_theme_confirm_create)
                    .setPositiveButton(R.string.dialog_ok_button_text) { dialog, which ->
                        createTheme()
                    }
                    .setNegativeButton(R.string.dialog_cancel_button_text, null)
                    .show()
            }
        }
        ColorUtil.setupButton(createButton, this)
    }

    /**
     * Maps the portrait layout preference to a preview specification. Only TWELVE_KEYS looks at
     * the flick-guide flag, which defaults to true; QWERTY and GODAN map directly, and any other
     * value throws.
     */
    private fun getKeyboardSpecification(): Keyboard.KeyboardSpecification {
        val preferences = PreferenceManager.getDefaultSharedPreferences(context!!)
        val layout = PreferenceUtil.getEnum(
            preferences,
            "pref_portrait_keyboard_layout_key",
            ClientSidePreference.KeyboardLayout::class.java,
            ClientSidePreference.KeyboardLayout.TWELVE_KEYS,
            ClientSidePreference.KeyboardLayout.GODAN
        )
        val showFlickGuide = preferences.getBoolean("pref_show_flick_guide_key", true)
        return when (layout) {
            ClientSidePreference.KeyboardLayout.TWELVE_KEYS ->
                if (showFlickGuide) Keyboard.KeyboardSpecification.TWELVE_KEY_FLICK_KANA
                else Keyboard.KeyboardSpecification.TWELVE_KEY_FLICK_KANA_NO_FLICK_GUIDE
            ClientSidePreference.KeyboardLayout.QWERTY -> Keyboard.KeyboardSpecification.QWERTY_KANA
            ClientSidePreference.KeyboardLayout.GODAN -> Keyboard.KeyboardSpecification.GODAN_KANA
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /**
     * Builds the background tab with its brightness and blur seek bars and their percentage
     * labels, then appends it to the tab container.
     */
    private fun addBackgroundTab(container: ViewGroup, inflater: LayoutInflater) {
        inflater.inflate(R.layout.fragment_theme_customize_background, container, false)
            .let {
                val layout = it as LinearLayout
                brightnessText = layout.findViewById(R.id.text_brightness)
                blurText = layout.findViewById(R.id.text_blur)

                (layout.findViewById<SeekBar>(R.id.customize_background_brightness)).apply {
                    // max is set before progress so that values above the default max of 100, such
                    // as 160 for full brightness, are not clamped.
                    max = (brightnessRange * 2).toInt()
                    brightnessText?.text =
                        ((brightness * 50) / brightnessRange).toInt().toString()
                    // The listener is attached before progress is assigned, so an initial value
                    // that differs from the current progress runs it once and refreshes the
                    // preview.
                    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(
                            seekBar: SeekBar,
                            progress: Int,
                            fromTouch: Boolean
                        ) {

                            // Example: progress 120 gives brightness 40, and the label shows (40 ×
                            // 50) / 80 = 25, so the label spans -50 to 50.
                            brightness = progress - brightnessRange
                            refreshPreview()
                            brightnessText?.text =
                                ((brightness * 50) / brightnessRange).toInt().toString()
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {
                            /* Nothing */
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                            /* Nothing */
                        }
                    })
                    // Inverse of the listener's mapping: a brightness of -20 places the thumb at
                    // 60.
                    progress = (brightness + brightnessRange).toInt()
                }

                (layout.findViewById<SeekBar>(R.id.customize_background_blur)).apply {
                    max = blurRange.toInt()
                    blurText?.text = ((blur * 100) / blurRange).toInt().toString()
                    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(
                            seekBar: SeekBar,
                            progress: Int,
                            fromTouch: Boolean
                        ) {
                            // The value is stored as the radius; refreshPreview reblurs from
                            // originalBitmap each time, so changes never stack.
                            blur = progress
                            refreshPreview()
                            blurText?.text = ((blur * 100) / blurRange).toInt().toString()
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {
                            /* Nothing */
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                            /* Nothing */
                        }
                    })
                    progress = blur
                }
                container.addView(layout)
            }
    }

    /**
     * Builds the font tab, holding the text color list, the font list and the font size seek bar.
     */
    private fun addFontTab(container: ViewGroup, inflater: LayoutInflater) {
        inflater.inflate(R.layout.fragment_theme_customize_font, container, false)
            .let {
                val scrollView = it as ScrollView
                (scrollView.findViewById<RecyclerView>(R.id.text_color_recycler_view)).apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    adapter = textColorAdapter
                }
                (scrollView.findViewById<RecyclerView>(R.id.font_recycler_view)).apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    adapter = fontAdapter
                }
                fontSizeText = scrollView.findViewById(R.id.text_font_size)
                (scrollView.findViewById<SeekBar>(R.id.customize_font_size)).apply {
                    max = 100
                    fontSizeText?.text = fontSize.toString()
                    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(
                            seekBar: SeekBar,
                            progress: Int,
                            fromTouch: Boolean
                        ) {

                            // Example: progress 70 gives a font size of 120, and progress 0 gives
                            // 50.
                            fontSize = 100 + progress - 50
                            previewDrawable?.setFontSize(fontSize)
                            fontSizeText?.text = fontSize.toString()
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar) {
                            /* Nothing */
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar) {
                            /* Nothing */
                        }
                    })
                    // Inverse mapping: a stored font size of 80 places the thumb at 30.
                    progress = fontSize - 100 + 50
                }
                container.addView(scrollView)
            }
    }

    /**
     * Builds the button tab with the line color list, the key background and interactive image
     * lists, and the transparency seek bar, which has no label.
     */
    private fun addButtonTab(container: ViewGroup, inflater: LayoutInflater) {

        inflater.inflate(R.layout.fragment_theme_customize_button, container, false)
            .let {
                val scrollView = it as ScrollView
                (scrollView.findViewById<RecyclerView>(R.id.line_color_recycler_view)).apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    adapter = lineColorAdapter
                }
                (scrollView.findViewById<RecyclerView>(R.id.button_image_recycler_view)).apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    adapter = buttonImageAdapter
                }
                (scrollView.findViewById<RecyclerView>(R.id.interactive_recycler_view)).apply {
                    layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                    adapter = interactiveImageAdapter
                }
                (scrollView.findViewById<SeekBar>(R.id.customize_button_transparency)).apply {
                    max = maxTransparency
                    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                        override fun onProgressChanged(
                            seekBar: SeekBar,
                            progress: Int,
                            fromTouch: Boolean
                        ) {
                            // The value goes to the preview unscaled, from 0 to 255.
                            transparency = progress
                            previewDrawable?.setTransparency(transparency)
                        }

                        override fun onStartTrackingTouch(seekBar: SeekBar?) {
                            /* Nothing */
                        }

                        override fun onStopTrackingTouch(seekBar: SeekBar?) {
                            /* Nothing */
                        }
                    })
                    progress = transparency

                }
                container.addView(scrollView)
            }
    }

    //アクションのエフェクト
    private fun showBubbleEffect(resId: Int) {
        // Centers the effect on the preview view in screen coordinates and runs it in the root
        // view, so it can draw outside the preview's own bounds.
        val previewImageCoordinate = IntArray(2)
        previewImageView?.getLocationOnScreen(previewImageCoordinate)
        val effectX = previewImageCoordinate[0] + (previewImageView?.width ?: 0) / 2
        val effectY = previewImageCoordinate[1] + (previewImageView?.height ?: 0) / 2
        val bubbleSparkleEjector = BubbleSparkleEjector(
            context, resId, 80
        )
        bubbleSparkleEjector.animateBubblesAndSparklesEjection(
            effectX.toFloat(), effectY.toFloat(),
            (previewImageView?.rootView) as ViewGroup
        )
    }

    /**
     * Throws if the layout has no view with the id android.R.id.tabhost or if that view is not a
     * TabHost.
     */
    private fun getTabHost(): TabHost {
        return findViewById<View>(android.R.id.tabhost) as TabHost
    }

    /**
     * Decodes the file only when no bitmap is cached, then always re-renders. It needs a non-null
     * file whenever the cache is empty, and BitmapFactory returns null for an unreadable file.
     */
    private fun loadOriginalBitmap(file: File?) {
        if (originalBitmap == null) {
            originalBitmap = BitmapFactory.decodeFile(file!!.path)
        }
        refreshPreview()
    }

    /**
     * Runs after a successful create or update. It records the id, marks the activity RESULT_OK
     * and shows a result dialog; with a background bitmap it first composes and saves a share
     * image so the dialog can offer sharing.
     */
    private fun showResultDialog(bitmap: Bitmap?, id: String?) {
        // A null id, which updateCustomTheme can pass, ends here with no dialog and no result set.
        id ?: return
        customThemeId = id

        val activity = activity ?: return
        activity.setResult(Activity.RESULT_OK)

        // Stops here, after the result is already set, when the preview bitmap is unavailable.
        val preview = this.previewDrawable?.prview ?: return

        // Without a background there is nothing to share, so the dialog hides the image and offers
        // only close.
        if (bitmap == null) {
            tempFileName = null
            val context = context
            val dialogView =
                LayoutInflater.from(getContext()).inflate(R.layout.dialog_theme_customize, null)

            dialogView.findViewById<AppCompatImageView>(R.id.img_keyboard_preview).visibility =
                View.GONE

            val textId =
                getStringId("keyboard_sdk_theme_confirm_dialog_text")
            // A string id of 0 means no override exists, and the layout's own text stays.
            if (textId != 0) {
                dialogView.findViewById<TextView>(R.id.txt_keyboard_preview)
                    .setText(textId)
            }
            AlertDialog.Builder(context, R.style.CustomAlertDialog).also {
                val titleId =
                    getStringId("keyboard_sdk_theme_confirm_dialog_title")
                it.setTitle(if (titleId == 0) R.string.dialog_title_confirm else titleId)
                it.setCancelable(true)
                // Cancelling and closing both finish the activity with the theme id.
                it.setOnCancelListener { finishWithResult(activity) }
                it.setNegativeButton(
                    R.string.button_title_close
                ) { _, _ -> finishWithResult(activity) }
                it.setView(dialogView)
            }.show().window?.setGravity(Gravity.CENTER)
            keyboardSdk?.actionLog(
                "main_theme_start_create_end"
            )
        } else {

            // The share image is exactly preview-sized. For example, a 1080×720 background over a
            // 1080×600 preview is stretched to 1080×600 rather than cropped.
            val dialogBitmap =
                Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888)

            val canvas = Canvas(dialogBitmap)

            val sourceRect = Rect(
                0, 0,
                bitmap.width,
                bitmap.height
            )
            val destinationRect = RectF(0f, 0f, preview.width.toFloat(), preview.height.toFloat())

            // The background is drawn first and the keyboard preview on top of it, with no
            // brightness or blur filter applied to the view.
            canvas.drawBitmap(bitmap, sourceRect, destinationRect, null)
            canvas.drawBitmap(preview, 0f, 0f, null)

            // The dialog is built in the callback so that tempFileName is set before the share
            // button can call shareResult.
            FileUtil.saveToTempFile(dialogBitmap, activity.externalCacheDir, object : FileUtil.SaveToTempFileCallback {
                override fun onTempFileSaved(tempFileName: String?) {
                    this@CustomizeThemeFragment.tempFileName = tempFileName

                    val context = context
                    val dialogView =
                        LayoutInflater.from(getContext())
                            .inflate(R.layout.dialog_theme_customize, null)

                    (dialogView.findViewById(R.id.img_keyboard_preview) as AppCompatImageView).setImageBitmap(dialogBitmap)

                    val textId =
                        getStringId("keyboard_sdk_theme_confirm_dialog_text")
                    if (textId != 0) {
                        dialogView.findViewById<TextView>(R.id.txt_keyboard_preview)
                            .setText(textId)
                    }
                    AlertDialog.Builder(context, R.style.CustomAlertDialog).also {
                        val titleId =
                            getStringId("keyboard_sdk_theme_confirm_dialog_title")
                        it.setTitle(if (titleId == 0) R.string.dialog_title_confirm else titleId)
                        it.setCancelable(true)
                        it.setOnCancelListener { finishWithResult(activity) }
                        it.setPositiveButton(
                            R.string.button_title_share
                        ) { _, _ -> shareResult() }
                        it.setNegativeButton(
                            R.string.button_title_close
                        ) { _, _ -> finishWithResult(activity) }
                        it.setView(dialogView)
                    }.show().window?.setGravity(Gravity.CENTER)
                    keyboardSdk?.actionLog(
                        "main_theme_start_create_end"
                    )
                }
            })
        }
    }

    /**
     * Fills the tab content container before any tab spec is added, since setContent(id) refers to
     * views inside it; it silently does nothing when the context or container is missing.
     */
    private fun addTabContents() {
        val context = context ?: return
        val container = findViewById<ViewGroup>(android.R.id.tabcontent) ?: return
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        addBackgroundTab(container, inflater)
        addButtonTab(container, inflater)
        addFontTab(container, inflater)
    }

    /**
     * Tab ids are "0", "1" and "2", the loop index, which the change listener parses back into the
     * index that positions the indicator.
     */
    private fun initializeTabs() {
        val tabResources = arrayListOf(
            R.drawable.customize_theme_picture,
            R.drawable.customize_theme_button,
            R.drawable.customize_theme_font
        )
        val tabContentResources = arrayListOf(
            R.id.customize_background_view,
            R.id.customize_button_view,
            R.id.customize_font_view
        )
        // Copies the stored theme's values before addTabContents so that the brightness, blur and
        // font size seek bars start from them.
        customTheme?.apply {
            this@CustomizeThemeFragment.brightness = this.brightness.toFloat()
            this@CustomizeThemeFragment.blur = this.blur
            this@CustomizeThemeFragment.fontSize = this.fontSize
        }
        addTabContents()
        getTabHost().apply {
            // setup() must run before addTab on a TabHost found by id.
            setup()
            for (i in tabResources.indices) {
                val tabSpec = newTabSpec(i.toString())
                    .setIndicator("", this@CustomizeThemeFragment.resources.getDrawable(tabResources[i]))
                    .setContent(tabContentResources[i])
                addTab(tabSpec)
            }
            setOnTabChangedListener { tabId ->
                moveIndicator(Integer.parseInt(tabId))
                tabChanged = true
            }
            //初期タブの選択とインジケーター位置の設定を少し遅らせて行う
            Handler(Looper.getMainLooper()).postDelayed({
                // moveIndicator reads tab view widths, which are still 0 before the first layout
                // pass.
                setCurrentTab(0)
                moveIndicator(0)
            }, 100)
        }
    }


    /**
     * Creates a new theme from the current selections through KeyboardSDK under a progress dialog;
     * the result dialog follows on success.
     */
    private fun createTheme() {
        // This is the view's current bitmap: the blurred one when blur is above 0. Brightness is
        // only a view color filter, so it is baked into a mutable copy next.
        val backImage = (backgroundImageView?.drawable as BitmapDrawable?)?.bitmap
        val img = backImage?.copy(Bitmap.Config.ARGB_8888, true)
        val brightness = brightness.toInt()
        // brightness always holds a whole number (progress - 80), so truncating it to Int loses
        // nothing.
        applyBrightness(img, brightness.toFloat())
        val textColor = textColorAdapter?.selectedColor
        val lineColor = lineColorAdapter?.selectedColor
        val typeface = fontAdapter?.selectedFont
        val keyBackgroundId = buttonImageAdapter?.selectedKeyBackgroundSet?.id ?: 0
        val interactiveImageId =
            interactiveImageAdapter?.selectedInteractiveImageSet?.id ?: 0

        val sdk = KeyboardSDK.sharedInstance(context)
        val progressDialog =
            ProgressDialog.newInstance("作成中…")
        progressDialog.show(fragmentManager!!, "TAG")

        // A fresh id is used unless the theme being edited has a non-empty id, in which case that
        // id is reused.
        var id: String = CustomThemeUtil.generateId()
        if (customTheme != null && !Strings.isNullOrEmpty(customTheme!!.id)) {
            id = customTheme!!.id
        }

        //プリセットから作る場合は選択状態にしない
        val isSelected = customTheme?.isPreset != true

        // The arguments follow the constructor order: id, colors with 0 fallbacks, the first
        // typeface, brightness, blur, key background id, font size, selection, interactive id and
        // transparency.
        CustomTheme(
            id,
            textColor ?: 0,
            lineColor ?: 0,
            typeface?.get(0),
            brightness, blur, keyBackgroundId,
            fontSize, isSelected, interactiveImageId, transparency
        ).apply {
            // Keeps the edited theme's type; a brand-new theme leaves it at its default.
            customTheme?.also {
                type = it.type
            }
            // Receives both the processed copy and the untouched original, whereas
            // updateCustomTheme passes only the processed copy.
            sdk?.addCustomTheme(img, originalBitmap, this, object :
                CreateThemeCallback {
                override fun onComplete(isAdded: Boolean, theme: CustomTheme?) {
                    progressDialog.dismiss()

                    // On failure the toast is the only outcome, and the user stays on the editor
                    // and can retry.
                    if (!isAdded) {
                        Toast.makeText(context, "作成に失敗しました", Toast.LENGTH_SHORT).show()
                        return
                    } else {
                        sdk?.setCurrentCustomTheme(theme)
                    }

                    // Requires a non-null theme whenever isAdded is true.
                    showResultDialog(img, theme!!.id)
                }
            })
        }

    }

    /**
     * Opens the share sheet for the saved preview image. All three lookups use the key
     * "keyboard_sdk_theme_confirm_dialog_text", so when it exists that string serves as chooser
     * title, subject and text; otherwise each falls back to its own resource.
     */
    internal fun shareResult() {
        SnsUtil.INSTANCE.share(
            this,
            getString(
                getStringId(
                    "keyboard_sdk_theme_confirm_dialog_text"
                ).let {
                    if (it == 0) R.string.share_chooser_title else it
                }
            ),
            getString(
                getStringId(
                    "keyboard_sdk_theme_confirm_dialog_text"
                ).let {
                    if (it == 0) R.string.share_subject else it
                }
            ),
            getString(
                getStringId(
                    "keyboard_sdk_theme_confirm_dialog_text"
                ).let {
                    // The text resource takes the app name as its format argument.
                    if (it == 0) R.string.share_text else it
                }, getApplicationName(context)
            ),
            tempFileName, 10003
        )
    }

    /**
     * Assumes equal-width tabs. Example: with 360-pixel tabs, index 2 gets width 360 and a left
     * margin of 720.
     */
    private fun moveIndicator(index: Int) {
        val tabWidth = tabWidget!!.getChildTabViewAt(index).width
        val left = index * tabWidth

        (indicatorView?.layoutParams as FrameLayout.LayoutParams).run {
            // Requires the indicator's parent to be a FrameLayout, since its layout params are
            // cast to FrameLayout.LayoutParams.
            width = tabWidth
            setMargins(left, 0, 0, 0)
            indicatorView!!.layoutParams = this
        }
    }

    /**
     * Bakes the preview's brightness filter into the pixels by adding the same offset to each
     * channel and clamping it to 0 to 255. Example: RGB (250, 100, 10) with brightness -20 becomes
     * (230, 80, 0). A null bitmap is ignored.
     */
    private fun applyBrightness(bitmap: Bitmap?, brightness: Float) {
        bitmap ?: return
        val width = bitmap.width
        val height = bitmap.height
        val pixels = IntArray(width * height)
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

        var r: Int
        var g: Int
        var b: Int
        for (index in pixels.indices) {
            r = (pixels[index] shr 16) and 0xff
            g = (pixels[index] shr 8) and 0xff
            b = pixels[index] and 0xff
            // roundToInt only matters for fractional offsets; the whole-number brightness passed
            // by both callers adds exactly.
            r = (r + brightness).roundToInt()
            g = (g + brightness).roundToInt()
            b = (b + brightness).roundToInt()

            r = if (r > 255) {
                255
            } else if (r < 0) {
                0
            } else r
            g = if (g > 255) {
                255
            } else if (g < 0) {
                0
            } else g
            b = if (b > 255) {
                255
            } else if (b < 0) {
                0
            } else b
            //アルファは不透明にする
            pixels[index] = -0x1000000 or (r shl 16) or (g shl 8) or b
        }
        // The bitmap must be mutable, which both callers ensure with copy(..., true).
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    /**
     * Returns the saved id to the caller, finishes the activity and reports the "themeEdit" event
     * to the SDK callback.
     */
    private fun finishWithResult(activity: Activity?) {
        val intent = Intent()
        intent.putExtra(
            "custom_theme_id",
            customThemeId
        )
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
        keyboardSdk?.executeThemeCreateEndedCallback("themeEdit")
    }

    /**
     * Same result and finish as finishWithResult, but with a caller-chosen event name.
     */
    private fun finishWithEvent(activity: Activity?, eventName: String) {
        val intent = Intent()
        intent.putExtra(
            "custom_theme_id",
            customThemeId
        )
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
        keyboardSdk?.executeThemeCreateEndedCallback(eventName)
    }

    private fun deleteTempFiles() {
        if (tempImageFile != null) {
            tempImageFile!!.delete()
        }
        if (tempFileName != null) {
            // The file name is resolved against the external cache directory, the same one
            // showResultDialog passed to FileUtil.saveToTempFile.
            File(getContext()?.getExternalCacheDir(), tempFileName).delete()
        }
    }

    /**
     * Saves the edits over an existing database theme. Unlike createTheme, it keeps the stored id
     * and selection state, does not copy type and does not pass the original bitmap.
     */
    private fun updateCustomTheme() {

        val backImage = (backgroundImageView?.drawable as BitmapDrawable?)?.bitmap
        val img = backImage?.copy(Bitmap.Config.ARGB_8888, true)
        val brightness = brightness.toInt()
        applyBrightness(img, brightness.toFloat())
        val textColor = textColorAdapter?.selectedColor
        val lineColor = lineColorAdapter?.selectedColor
        val typeface = fontAdapter?.selectedFont
        val keyBackgroundId = buttonImageAdapter?.selectedKeyBackgroundSet?.id ?: 0
        val interactiveImageId =
            interactiveImageAdapter?.selectedInteractiveImageSet?.id ?: 0


        val sdk = KeyboardSDK.sharedInstance(context)

        val progressDialog = ProgressDialog.newInstance("更新中…")
        progressDialog.show(fragmentManager!!, "TAG")


        // Keeps whatever selection state the theme already has, whereas creation derives it from
        // isPreset.
        val isSelected = customTheme?.isSelected ?: false
        CustomTheme(
            //IDはArgumentから取得
            customTheme?.id,
            textColor ?: 0,
            lineColor ?: 0,
            typeface?.get(0),
            brightness,
            blur, keyBackgroundId,
            fontSize,
            isSelected,
            interactiveImageId,
            transparency
        ).apply {
            sdk?.run {
                // The explicit this@apply picks the new theme, since inside sdk?.run a bare this
                // would be the SDK.
                updateCustomTheme(img, this@apply, object :
                    UpdateThemeCallback {
                    override fun onComplete(isUpdated: Boolean, theme: CustomTheme?) {
                        progressDialog.dismiss()
                        if (!isUpdated) {
                            Toast.makeText(this@CustomizeThemeFragment.context, "更新に失敗しました", Toast.LENGTH_SHORT).show()
                            return
                        }
                        // On success it applies the updated theme, where createTheme sets it as
                        // current.
                        sdk.applyCurrentCustomTheme(theme)

                        // A null theme id makes showResultDialog return early, so no dialog or
                        // result appears.
                        showResultDialog(img, theme?.id)
                    }
                })
            }
        }

    }

    //画像を処理する
    private fun refreshPreview() {
        // Blur is applied to pixels and always reblurred from originalBitmap, while brightness is
        // a view color filter added afterwards; createTheme and updateCustomTheme therefore
        // capture the blur but must apply brightness themselves.
        if (blur > 0) {
            //背景画像にぼかしをかける
            // Synchronous: the blurred bitmap is set on the view before this returns.
            Blurry.with(context).radius(blur).sampling(2).from(originalBitmap)
                .into(backgroundImageView!!)
        } else {
            // A null originalBitmap, from a failed decode or after onPause, simply clears the
            // image.
            backgroundImageView?.setImageBitmap(originalBitmap)
        }

        applyBrightnessFilter()
    }


    /**
     * Puts brightness into the red, green and blue offsets. Example: brightness 40 adds 40 to each
     * channel as drawn, and the view clamps the results, matching applyBrightness.
     */
    private fun applyBrightnessFilter() {
        colorMatrix[4] = brightness
        colorMatrix[9] = colorMatrix[4]
        colorMatrix[14] = colorMatrix[9]
        val colorFilter = ColorMatrixColorFilter(colorMatrix)
        // Replaces any earlier filter, so repeated calls never stack.
        backgroundImageView!!.colorFilter = colorFilter
    }


}
