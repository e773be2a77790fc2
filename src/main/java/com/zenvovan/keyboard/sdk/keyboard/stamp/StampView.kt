/*
 * Shows a stamp panel inside an input method: a tab strip, a ViewPager of stamp pages, and a
 * keyboard with a candidate row run by StampKeyboardManager. The constructors inflate the layout
 * and wire the listeners; init(service, dialog) must be called afterwards, because ad clicks,
 * launch requests, stamp previews and the host package name go through the service and dialog it
 * stores. show() rebuilds the tabs with a fixed list tab, then adds one tab per recommendation
 * that ApiClient returns, or a reload tab if the request fails. Tab taps move the pager, and once
 * the pager stops on a page, the matching tab is selected. hide() closes an open preview dialog
 * first, and only a later call hides the panel and resets the shared managers.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.inputmethodservice.InputMethodService
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.common.base.Optional
import com.zenvovan.keyboard.sdk.KeyboardBaseService
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.http.HttpResponse
import com.zenvovan.keyboard.sdk.http.Method
import com.zenvovan.keyboard.sdk.mozc.CandidateView
import com.zenvovan.keyboard.sdk.mozc.keyboard.BackgroundDrawableFactory
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView
import com.zenvovan.keyboard.sdk.mozc.view.MozcImageButton
import com.zenvovan.keyboard.sdk.mozc.view.RoundRectKeyDrawable
import com.zenvovan.keyboard.sdk.mozc.view.Skin

import kotlin.math.roundToInt

class StampView : RelativeLayout {
    private var apiClient: ApiClient? = null

    private var closeButton: MozcImageButton? = null

    private var keyboardManager: StampKeyboardManager? = null

    /**
     * Stays null until init(service, dialog) runs; until then ad clicks, launch requests and the
     * package-name lookup do nothing.
     */
    private var inputService: KeyboardBaseService? = null

    private var pagerAdapter: StampViewPagerAdapter? = null

    private var previewDialog: StampPreviewDialog? = null

    private var tabLayout: TabLayout? = null

    private var viewPager: ViewPager? = null

    private var backgroundImageView: AppCompatImageView? = null

    private var keyboardView: KeyboardView? = null

    private var candidateView: CandidateView? = null

    /**
     * Each constructor ends in init(context), so the views and listeners exist once construction
     * finishes.
     */
    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    /**
     * Only checks visibility, so it reports false after hide() has set the panel to GONE.
     */
    val isShowing: Boolean
        get() = visibility == VISIBLE

    /**
     * Works in two steps: if the preview dialog is open, only the dialog closes and the panel
     * stays visible; the next call hides the panel and clears the tabs, pages, keyboard state and
     * the shared FileManager.
     */
    fun hide() {
        previewDialog?.let {
            if (it.isShowing()) {
                it.hide()
                return
            }
        }
        visibility = GONE
        if (tabLayout!!.tabCount > 0) {
            tabLayout?.removeAllTabs()
        }
        pagerAdapter?.reset()
        keyboardManager?.reset()
        FileManager.sharedInstance(context)?.reset()
    }

    /**
     * Order matters: keyboardManager must exist before inflateViews, because updateHeight reads
     * its heights, and views must be inflated before the setup steps look them up.
     */
    fun init(context: Context) {
        apiClient = ApiClient.sharedInstance(context)
        keyboardManager = StampKeyboardManager(context)
        inflateViews()
        setupTabListener()
        setupViewPager()
        setupKeyboard()
    }

    /**
     * Throws IllegalStateException if either argument is null, so both references are always set
     * together.
     */
    fun init(service: KeyboardBaseService?, dialog: StampPreviewDialog?) {
        checkNotNull(service)
        checkNotNull(dialog)
        inputService = service
        previewDialog = dialog
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        keyboardManager?.onConfigurationChanged(newConfig)
    }

    /**
     * The panel sits at the bottom of the window, so its top is screenHeight minus its height. For
     * example, with a content height of 2000 and a panel height of 720, only the rows from 1280 to
     * 2000 take touches. While the preview dialog is open, it sets the touchable area itself, but
     * the content and visible insets still use the panel's top.
     */
    fun setInsets(outInsets: InputMethodService.Insets, window: Window?) {
        checkNotNull(window)
        val contentView = window.findViewById<View>(android.R.id.content)
        val screenWidth: Int = contentView.width
        val screenHeight: Int = contentView.height
        // This is the height last written by updateHeight, not a measured height.
        val viewHeight = layoutParams.height
        if (previewDialog?.isShowing() == true) {
            previewDialog?.setTouchableInsets(outInsets, window)
        } else {
            outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION
            outInsets.touchableRegion.set(0, screenHeight - viewHeight, screenWidth, screenHeight)
        }
        outInsets.contentTopInsets = screenHeight - viewHeight
        outInsets.visibleTopInsets = outInsets.contentTopInsets
    }

    fun setSkin(skin: Skin?) {
        checkNotNull(skin)
        closeButton?.let {
            it.setSkin(skin)
            it.background = createButtonBackground(skin)
        }
        for (separatorId in SEPARATOR_IDS) {
            findViewById<View>(separatorId).setBackgroundColor(skin.customThemeLineColor)
        }
        val categoryView = findViewById<View>(R.id.stamp_view_category_view)
        // Builds a new drawable from the skin's constant state so the category bar does not share
        // one drawable instance with the skin; if there is no constant state, the background is
        // cleared.
        categoryView.background = skin.symbolMajorCategoryBackgroundDrawable.constantState?.newDrawable()
        backgroundImageView?.setImageDrawable(skin.windowBackgroundDrawable)
        keyboardManager?.setSkin(skin)
    }

    /**
     * Clears old tabs and keyboard state and sizes the panel before it becomes visible, so it
     * never shows with stale content.
     */
    fun show() {
        if (tabLayout!!.tabCount > 0) {
            tabLayout?.removeAllTabs()
        }
        keyboardManager?.reset()
        updateHeight()
        visibility = VISIBLE
        // The list tab always comes first at position 0, tagged "list", so the tab listener can
        // send the pager to the page at that same position.
        val listTab = tabLayout!!.newTab()
        listTab.setCustomView(R.layout.stamp_tab_image_view)
        val tabImageView = listTab.getCustomView() as AppCompatImageView?
        tabImageView?.setImageResource(R.drawable.stamp_tab_list)
        listTab.setTag("list")
        tabLayout?.addTab(listTab)
        previewDialog?.hide()
        // Recommendation tabs are added later, after the list tab, when the request completes.
        getRecommends()
    }

    private fun inflateViews() {
        val inflater = LayoutInflater.from(context)
        // Passing this as the root attaches the inflated children directly to this layout.
        inflater.inflate(R.layout.stamp_view, this)
        updateHeight()
        tabLayout = findViewById<TabLayout?>(R.id.stamp_view_tab_layout)
        viewPager = findViewById<ViewPager?>(R.id.stamp_view_view_pager)
        backgroundImageView = findViewById<AppCompatImageView?>(R.id.stamp_view_keyboard_background_image_view)

        keyboardView = findViewById<KeyboardView?>(R.id.stamp_view_keyboard_view)
        candidateView = findViewById<CandidateView?>(R.id.stamp_view_candidate_view)
        closeButton = findViewById<MozcImageButton?>(R.id.stamp_view_close_button)
        // The close button follows the same two-step hide: it first dismisses an open preview
        // dialog.
        closeButton?.setOnClickListener { hide() }
    }

    private fun setupKeyboard() {
        keyboardManager?.setKeyboardView(keyboardView, candidateView)
        keyboardManager?.keyboardEventListener = object : StampKeyboardEventListener {
            override fun onClickHide() {
                hide()
            }

            // A change in keyboard or menu bar height resizes the whole panel, and the new height
            // then feeds setInsets.
            override fun onKeyboardFrameHeightChanged() {
                updateHeight()
            }

            override fun onOutput(text: String?) {
            }
        }
    }

    private fun setupTabListener() {
        tabLayout?.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // Tabs without a tag are ignored. Tabs tagged "list" or with a Recommend move the
            // pager to the tab's own index, which assumes tab order matches page order. A "reload"
            // tab retries the request.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab!!.tag == null) {
                    return
                }
                val tag = tab.tag
                if (tag is String) {
                    if (tag == "list") {
                        viewPager?.setCurrentItem(tab.position, true)
                    } else if (tag == "reload") {
                        // The reload tab is removed before the retry, so a second failure adds one
                        // fresh reload tab and not a duplicate.
                        tabLayout?.removeTab(tab)
                        getRecommends()
                    }
                } else if (tag is Recommend) {
                    viewPager?.setCurrentItem(tab.position, true)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun setupViewPager() {
        // Keeps one page on each side of the current page alive.
        viewPager?.offscreenPageLimit = 1
        pagerAdapter = StampViewPagerAdapter()
        pagerAdapter!!.setEventListener(object : StampEventListener {
            override fun getPackageName(): String? {
                // Returns the package of the app that owns the focused editor, or null when there
                // is no service or editor info.
                return inputService?.let { it.currentInputEditorInfo?.let { it.packageName } }
            }

            // A null or empty URL is ignored. Otherwise the keyboard is hidden and the URL opens
            // with ACTION_VIEW; FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a
            // context that is not an Activity.
            override fun onClickAd(ad: StampAd?) {
                val url = ad?.clickURL
                if (TextUtils.isEmpty(url)) {
                    return
                }
                inputService?.let {
                  it.requestHideSelf(InputMethodManager.HIDE_NOT_ALWAYS)
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            }

            override fun onClickLaunch() {
                inputService?.let { it.viewManager?.showLaunchAppDialog() }
            }

            override fun onClickStamp(stamp: Stamp?) {
                previewDialog?.show(stamp)
            }
        })
        viewPager?.setAdapter(pagerAdapter)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Syncs only once a swipe settles, so the tab does not flicker through pages
                // passed while scrolling.
                if (state != ViewPager.SCROLL_STATE_IDLE) {
                    return
                }
                // Keep the selected tab in sync with the page the pager settled on.
                val tab = tabLayout?.getTabAt(viewPager!!.currentItem)
                if (tab != null && !tab.isSelected) {
                    tab.select()
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })
    }

    /**
     * Sets the panel height to keyboard height plus menu bar height, for example 600 + 120 = 720.
     * Before the view has layout params, it creates full-width params to hold that height.
     */
    private fun updateHeight() {
        var layoutParams = layoutParams
        if (layoutParams == null) {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
        }
        // The height is keyboard height plus menu bar height, both whole pixels.
        layoutParams!!.height = keyboardManager!!.keyboardHeight + keyboardManager!!.menuBarHeight
        this.setLayoutParams(layoutParams)
    }

    /**
     * The request completes through the callback: failure appends a reload tab, and success hands
     * the list to setRecommends. The returned list is always empty.
     */
    private fun getRecommends(): List<Recommend> {
        apiClient?.let {
            it.getRecommends(object : ApiClient.GetRecommendsCallback {
                override fun onFailure() {
                    val reloadTab = tabLayout?.newTab()
                    reloadTab?.setCustomView(R.layout.stamp_tab_image_view)
                    val tabImageView = reloadTab?.getCustomView() as AppCompatImageView?
                    tabImageView?.setImageResource(R.drawable.stamp_tab_reload)
                    reloadTab?.setTag("reload")
                    tabLayout?.addTab(reloadTab!!)
                }

                override fun onSuccess(recommends: List<Recommend>) {
                    setRecommends(recommends)
                }
            })
        }
        return listOf()
    }

    /**
     * The adapter receives every recommendation, but a tab is added only when there is a thumbnail
     * (image tab) or else a name (text tab); a recommendation with neither gets no tab.
     */
    private fun setRecommends(recommends: List<Recommend>) {
        pagerAdapter?.let { it.setRecommends(recommends) }
        for (recommend in recommends) {
            if (!TextUtils.isEmpty(recommend.thumbnail)) {
                val tab = tabLayout!!.newTab()
                tab.setCustomView(R.layout.stamp_tab_image_view)
                // The thumbnail loads after the tab has been added, so the tab shows no image
                // until then. A null or failed response, or one whose request URL differs from
                // this thumbnail, leaves the image unchanged.
                apiClient?.let { it.connect(Method.GET, recommend.thumbnail, null, null) { response: HttpResponse? ->
                        if (response == null) {
                            return@connect
                        }
                        if (TextUtils.equals(response.requestURL, recommend.thumbnail)) {
                            if (response.isFailure()) {
                                return@connect
                            }
                            val bitmap = response.parseBitmap()
                            val tabImageView = tab.getCustomView() as AppCompatImageView?
                            tabImageView?.setImageBitmap(bitmap)
                        }
                    } }
                tab.setTag(recommend)
                tabLayout?.addTab(tab)
            } else if (!TextUtils.isEmpty(recommend.name)) {
                val tab = tabLayout!!.newTab()
                tab.setText(recommend.name)
                tab.setTag(recommend)
                tabLayout?.addTab(tab)
            }
        }
    }

    private fun createButtonBackground(skin: Skin): Drawable {
        // Skin dimensions are floats rounded to whole pixels, for example 4.6 becomes 5; the same
        // padding is used on all four sides.
        val padding = skin.symbolMajorButtonPaddingDimension.roundToInt()
        val round = skin.symbolMajorButtonRoundDimension.roundToInt()
        val pressedStateDrawable = RoundRectKeyDrawable(
            padding, padding, padding, padding,
            round,
            skin.symbolPressedFunctionKeyTopColor,
            skin.symbolPressedFunctionKeyBottomColor,
            skin.symbolPressedFunctionKeyHighlightColor,
            skin.symbolPressedFunctionKeyShadowColor
        )
        // Wrapped in an Optional because the factory takes the released drawable in that form.
        val releasedStateDrawable = Optional.of<Drawable>(
            RoundRectKeyDrawable(
                padding, padding, padding, padding,
                round,
                skin.symbolReleasedFunctionKeyTopColor,
                skin.symbolReleasedFunctionKeyBottomColor,
                skin.symbolReleasedFunctionKeyHighlightColor,
                skin.symbolReleasedFunctionKeyShadowColor
            )
        )
        return BackgroundDrawableFactory.createPressableDrawable(pressedStateDrawable, releasedStateDrawable)
    }

    // Consume every touch so it does not reach the views behind this panel.
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }

    companion object {
        /**
         * setSkin colors every separator listed here with the skin's line color.
         */
        private val SEPARATOR_IDS = listOf(R.id.stamp_view_separator_1)
    }
}
