/*
 * Gives an app one object for managing keyboard themes, opening the keyboard's setup, tutorial,
 * settings and theme-editing screens, and starting the ad and server connection. Most work is
 * delegated: stored themes and user, ad and application info go through DatabaseManager, theme
 * files through CustomThemeUtil, bitmap sizing through BitmapUtil, event tracking through
 * actionLog, and network requests through ApiClient. initialize must run before setupInService,
 * setupInActivity, checkFirstKeyboardActivate or checkNewNotice can reach the network, because it
 * stores the parameters and creates the ApiClient. Theme creation runs in stages: a bitmap step,
 * then a theme-directory step, each handing the caller's callback on to a callback object that
 * also holds this instance. One instance is shared, built from the application context by
 * sharedInstance.
 */
package com.zenvovan.keyboard.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.text.TextUtils

import androidx.fragment.app.Fragment

import com.google.common.base.Preconditions
import com.google.common.base.Strings
import com.google.common.collect.Lists
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.zenvovan.keyboard.sdk.activity.CreateThemeFromCameraActivity
import com.zenvovan.keyboard.sdk.activity.CreateThemeFromGalleryActivity
import com.zenvovan.keyboard.sdk.activity.CreateThemeFromPresetActivity
import com.zenvovan.keyboard.sdk.activity.FirstSettingsActivity
import com.zenvovan.keyboard.sdk.activity.SettingsActivity
import com.zenvovan.keyboard.sdk.activity.TutorialActivity
import com.zenvovan.keyboard.sdk.activity.UpdateThemeActivity
import com.zenvovan.keyboard.sdk.callback.CheckNewNoticeCallback
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.callback.FirstKeyboardActivateCallback
import com.zenvovan.keyboard.sdk.callback.GetConfigCallback
import com.zenvovan.keyboard.sdk.callback.LoadImageCallback
import com.zenvovan.keyboard.sdk.callback.UpdateThemeCallback
import com.zenvovan.keyboard.sdk.database.DatabaseManager
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.model.CustomThemeGenre
import com.zenvovan.keyboard.sdk.model.PresetCustomTheme
import com.zenvovan.keyboard.sdk.pref.KeyboardPreferences_
import com.zenvovan.keyboard.sdk.util.BitmapUtil
import com.zenvovan.keyboard.sdk.util.CameraUtil
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil
import com.zenvovan.keyboard.sdk.util.KeyboardUtil
import com.zenvovan.keyboard.sdk.util.ThreadUtil
import com.norbemex.sdk.AdManager

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.HashMap

/**
 * The constructor is private, so instances come only from sharedInstance in the companion, which
 * passes the application context; that keeps this long-lived object from holding an Activity.
 */
class KeyboardSDK private constructor(internal val context: Context?) {
    /**
     * Public mutable text that no code in this class reads or writes, so callers decide what it
     * holds.
     */
    var shareString = ""

    /**
     * May be null. Nearly every use below goes through a safe call, so with no manager reads give
     * null, counts 0 and lists empty, and writes do nothing. didGetLoginBonus is the exception and
     * asserts it non-null.
     */
    internal val databaseManager: DatabaseManager? = DatabaseManager.sharedInstance(context)
    /**
     * The !! makes construction throw NullPointerException if sharedInstance returns null, so
     * later code can call the helper without null checks.
     */
    internal val customThemeUtil: CustomThemeUtil = CustomThemeUtil.sharedInstance(context)!!
    internal val bitmapUtil: BitmapUtil = BitmapUtil.sharedInstance(context)!!
    /**
     * A null context fails here with IllegalStateException while the instance is being built. The
     * theme and bitmap helpers are non-null, since the chain classes of this package use them directly.
     */
    private val firebaseAnalytics = FirebaseAnalytics.getInstance(checkNotNull(context))

    /**
     * Set by initialize and read by initialize, setupInService and setupInActivity for the key
     * pair and hash. While it is null, both setup methods return before calling AdManager.
     */
    private var initParameter: InitializeParameter? = null
    /**
     * Created by initialize. Until then every network call below is skipped by the safe call, and
     * no callback is told.
     */
    private var apiClient: ApiClient? = null

    fun deleteUserId() {
        databaseManager?.deleteUserId()
    }

    /**
     * Both URLs come from the stored ad info that initialize writes through setAdInfo. Each is
     * null when there is no manager or no ad info.
     */
    private fun getTermOfUseURL(): String? {
        return databaseManager?.adInfo?.termOfUseURL
    }

    private fun getPrivacyPolicyURL(): String? {
        return databaseManager?.adInfo?.privacyPolicyURL
    }

    /**
     * Builds a new KeyboardPreferences_ wrapper on each call and reads the stored flag. The
     * tutorial launchers use it to decide whether to pass the terms and privacy URLs.
     */
    fun isTermOfUseAgreed(): Boolean {
        val sharedPreferences = KeyboardPreferences_(context)
        return sharedPreferences.isTermOfUseAgreed().get()
    }

    fun setUserId(userId: String?) {
        databaseManager?.setUserId(userId)
    }

    fun getCurrentCustomTheme(): CustomTheme? {
        return databaseManager?.currentCustomTheme
    }

    fun setCurrentCustomTheme(customTheme: CustomTheme?) {
        databaseManager?.setCurrentCustomTheme(customTheme)
    }

    /**
     * The id is asserted non-null only when the manager exists, because a safe call skips
     * evaluating its arguments. Whatever getCustomTheme returns for the id, including null, is
     * passed straight on to setCurrentCustomTheme.
     */
    fun setCurrentCustomTheme(id: String?) {
        val customTheme = databaseManager?.getCustomTheme(id!!)
        databaseManager?.setCurrentCustomTheme(customTheme)
    }

    fun applyCurrentCustomTheme(customTheme: CustomTheme?) {
        databaseManager?.applyCurrentCustomTheme(customTheme)
    }

    /**
     * Returns 0 when there is no manager. A null type throws NullPointerException from !! only
     * when the manager exists.
     */
    fun getNumCustomThemes(type: CustomTheme.Type?): Long {
        return databaseManager?.getNumCustomThemes(type!!) ?: 0
    }

    fun getCustomTheme(id: String?): CustomTheme? {
        return databaseManager?.getCustomTheme(id!!)
    }

    /**
     * Uses ascending order by default.
     */
    fun getCustomThemeList(type: CustomTheme.Type?): List<CustomTheme> {
        return getCustomThemeList(type, CustomTheme.Sort.ASCENDING)
    }

    /**
     * checkNotNull throws IllegalStateException for a null type or sort, but only when the manager
     * exists, since otherwise the arguments are never evaluated. A missing manager or a null
     * result gives an empty list.
     */
    fun getCustomThemeList(type: CustomTheme.Type?, sort: CustomTheme.Sort?): List<CustomTheme> {
        val customThemes = databaseManager?.getCustomThemes(checkNotNull(type), checkNotNull(sort))
        return customThemes ?: emptyList()
    }

    /**
     * Recomputed on every read from customThemeDirPath(). The elvis gives an empty string when
     * that call returns null.
     */
    val sharedPath: String
        get() {
            return customThemeUtil?.customThemeDirPath() ?: ""
        }

    /**
     * Logs main_theme_delete first, then deletes the theme's directory tree, and only then removes
     * the database record. For a theme with id abc, the path from getCustomThemeDirPath(abc) is
     * deleted depth first by deleteFile. The id is asserted non-null.
     */
    fun removeCustomTheme(customTheme: CustomTheme) {
        actionLog("main_theme_delete")
        val path = customThemeUtil?.getCustomThemeDirPath(customTheme.id!!)
        val file = File(path)
        deleteFile(file)
        databaseManager?.removeCustomTheme(customTheme)
    }

    /**
     * Same steps as the overload above, but keyed by id. The record is removed by id without
     * loading the theme first, and a null id throws NullPointerException before anything is
     * deleted.
     */
    fun removeCustomTheme(id: String?) {
        actionLog("main_theme_delete")
        val path = customThemeUtil!!.getCustomThemeDirPath(id!!)
        val file = File(path)
        deleteFile(file)
        databaseManager?.removeCustomTheme(id)
    }

    /**
     * Returns false when there is no manager. Otherwise the manager decides whether numRemove
     * themes may be removed. The null check lets the internal val be smart-cast.
     */
    fun canRemoveCustomThemes(numRemove: Int): Boolean {
        if (databaseManager == null) return false
        return databaseManager.canRemoveCustomThemes(numRemove)
    }

    /**
     * Shortcut for asking whether exactly one theme may be removed.
     */
    fun canRemoveCustomTheme(): Boolean {
        if (databaseManager == null) return false
        return databaseManager.canRemoveCustomThemes(1)
    }

    /**
     * The path is asserted non-null and passed with the caller's lambda to
     * CustomThemeUtil.loadImageBase.
     */
    fun loadImageBase(path: String?, callback: (success: Boolean, bitmap: Bitmap?) -> Unit) {
        val customThemeUtil = customThemeUtil
        if (customThemeUtil == null) {
            callback(false, null)
            return
        }

        customThemeUtil.loadImageBase(path!!, callback)
    }

    /**
     * Each event goes to two places: Firebase Analytics with no parameter bundle, and
     * AdManager.trackAction. A null name returns before either call. Call sites pass fixed names
     * such as main_theme_delete.
     */
    fun actionLog(eventName: String?) {
        if (eventName == null) return
        firebaseAnalytics.logEvent(eventName, null)
        AdManager.trackAction(eventName)
    }

    /**
     * Uses the context argument, not the SDK's stored one. A null argument throws
     * NullPointerException.
     */
    fun hasCamera(context: Context?): Boolean {
        return CameraUtil.hasCamera(context!!)
    }

    /**
     * The caller's callback is not invoked here. It is handed on, together with the context, the
     * theme and this instance, inside a PresetThemeDirCallback that createThemeDir receives for
     * the theme's existing id.
     */
    fun setCurrentCustomThemeUsingPreset(
        context: Context?,
        customTheme: CustomTheme,
        callback: CreateThemeCallback?
    ) {
        customThemeUtil?.createThemeDir(
            customTheme.id,
            PresetThemeDirCallback(callback, context, customTheme, this)
        )
    }

    /**
     * Delegates by the theme's id, so the database copy, not the passed object, is what gets
     * changed and then returned to the callback.
     */
    fun updateCustomTheme(
        customTheme: CustomTheme,
        textColor: Int,
        lineColor: Int,
        typeface: String?,
        callback: UpdateThemeCallback?
    ) {
        updateCustomTheme(customTheme.id, textColor, lineColor, typeface, callback)
    }

    /**
     * A null id throws inside the try when the manager exists, so it is reported as
     * onComplete(false, null) like any other exception from the write. On success the theme is
     * read back by id, so the callback gets the stored values. With no manager, both the write and
     * the read are skipped and the callback gets (true, null).
     */
    fun updateCustomTheme(
        id: String?,
        textColor: Int,
        lineColor: Int,
        typeface: String?,
        callback: UpdateThemeCallback?
    ) {
        try {
            databaseManager?.updateCustomTheme(id!!, textColor, lineColor, typeface)
        } catch (e: Exception) {
            callback?.onComplete(false, null)
            return
        }

        val customTheme = databaseManager?.getCustomTheme(id!!)
        callback?.onComplete(true, customTheme)
    }

    /**
     * Plain launch with no extras and no analytics event, unlike the settings and theme launchers.
     */
    fun startFirstSettingsActivity(activity: Activity) {
        activity.startActivity(
            Intent(activity.applicationContext, FirstSettingsActivity::class.java)
        )
    }

    fun startFirstSettingsActivityForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(
            Intent(activity.applicationContext, FirstSettingsActivity::class.java),
            requestCode
        )
    }

    /**
     * fragment.context is asserted non-null, so calling this on a fragment with no host context
     * throws NullPointerException.
     */
    fun startFirstSettingsActivity(fragment: Fragment) {
        fragment.startActivity(
            Intent(
                fragment.context!!.applicationContext,
                FirstSettingsActivity::class.java
            )
        )
    }

    fun startFirstSettingsActivityForResult(fragment: Fragment, requestCode: Int) {
        fragment.startActivityForResult(
            Intent(
                fragment.context!!.applicationContext,
                FirstSettingsActivity::class.java
            ), requestCode
        )
    }

    fun startTutorialActivityForResult(activity: Activity, requestCode: Int) {
        // The terms URL comes from stored ad info. Until setAdInfo has stored a non-empty URL, the
        // first branch cannot be taken.
        val termOfUseUrl = getTermOfUseURL()
        // The URL extras are attached only when Strings.isNullOrEmpty(termOfUseUrl) is false and the terms are not
        // yet agreed. Otherwise, a keyboard that is already selected skips straight to the
        // first-settings screen, and any other state opens TutorialActivity without extras.
        if (!Strings.isNullOrEmpty(termOfUseUrl) && !isTermOfUseAgreed()) {
            val intent = Intent(activity.applicationContext, TutorialActivity::class.java)
            // Both URLs travel under these fixed keys. The privacy URL is read separately and may
            // be null even when the terms URL is set.
            intent.putExtra("term_of_use_url", termOfUseUrl)
            intent.putExtra("privacy_policy_url", getPrivacyPolicyURL())
            activity.startActivityForResult(intent, requestCode)
        } else {
            // KeyboardUtil may be null. Comparing isSelected with true treats a null util as not
            // selected, which opens the tutorial.
            val util = KeyboardUtil.sharedInstance(context)
            if (util?.isSelected == true) {
                startFirstSettingsActivityForResult(activity, requestCode)
            } else {
                activity.startActivityForResult(
                    Intent(activity.applicationContext, TutorialActivity::class.java),
                    requestCode
                )
            }
        }
    }

    /**
     * Same three-way choice as the result-returning variant above, with plain startActivity calls.
     */
    fun startTutorialActivity(activity: Activity) {
        val termOfUseUrl = getTermOfUseURL()
        if (!Strings.isNullOrEmpty(termOfUseUrl) && !isTermOfUseAgreed()) {
            val intent = Intent(activity.applicationContext, TutorialActivity::class.java)
            intent.putExtra("term_of_use_url", termOfUseUrl)
            intent.putExtra("privacy_policy_url", getPrivacyPolicyURL())
            activity.startActivity(intent)
        } else {
            val util = KeyboardUtil.sharedInstance(context)
            if (util?.isSelected == true) {
                startFirstSettingsActivity(activity)
            } else {
                activity.startActivity(
                    Intent(activity.applicationContext, TutorialActivity::class.java)
                )
            }
        }
    }

    /**
     * Fragment variant. The Intents here are built from the SDK's stored application context
     * rather than fragment.context, while the first-settings branch still asserts fragment.context
     * non-null.
     */
    fun startTutorialActivity(fragment: Fragment) {
        val termOfUseUrl = getTermOfUseURL()
        if (!Strings.isNullOrEmpty(termOfUseUrl) && !isTermOfUseAgreed()) {
            val intent = Intent(context, TutorialActivity::class.java)
            intent.putExtra("term_of_use_url", termOfUseUrl)
            intent.putExtra("privacy_policy_url", getPrivacyPolicyURL())
            fragment.startActivity(intent)
        } else {
            val util = KeyboardUtil.sharedInstance(context)
            if (util?.isSelected == true) {
                startFirstSettingsActivity(fragment)
            } else {
                fragment.startActivity(
                    Intent(context, TutorialActivity::class.java)
                )
            }
        }
    }

    /**
     * Result-returning fragment variant of the same choice. The request code is passed through
     * unchanged on every branch.
     */
    fun startTutorialActivityForResult(fragment: Fragment, requestCode: Int) {
        val termOfUseUrl = getTermOfUseURL()
        if (!Strings.isNullOrEmpty(termOfUseUrl) && !isTermOfUseAgreed()) {
            val intent = Intent(context, TutorialActivity::class.java)
            intent.putExtra("term_of_use_url", termOfUseUrl)
            intent.putExtra("privacy_policy_url", getPrivacyPolicyURL())
            fragment.startActivityForResult(intent, requestCode)
        } else {
            val util = KeyboardUtil.sharedInstance(context)
            if (util?.isSelected == true) {
                startFirstSettingsActivityForResult(fragment, requestCode)
            } else {
                fragment.startActivityForResult(
                    Intent(context, TutorialActivity::class.java),
                    requestCode
                )
            }
        }
    }

    /**
     * When KeyboardApplication.isPoiKey is true, nothing happens at all, not even the analytics
     * event. Otherwise main_setting_start is logged before the launch.
     */
    fun startSettingsActivity(activity: Activity) {
        if (!KeyboardApplication.isPoiKey) {
            actionLog("main_setting_start")
            activity.startActivity(
                Intent(
                    activity.applicationContext,
                    SettingsActivity::class.java
                )
            )
        }
    }

    fun startSettingsActivityForResult(activity: Activity, requestCode: Int) {
        if (!KeyboardApplication.isPoiKey) {
            actionLog("main_setting_start")
            activity.startActivityForResult(
                Intent(
                    activity.applicationContext,
                    SettingsActivity::class.java
                ), requestCode
            )
        }
    }

    /**
     * Reads fragment.context with a safe call instead of the !! used by the other fragment
     * launchers.
     */
    fun startSettingsActivity(fragment: Fragment) {
        if (!KeyboardApplication.isPoiKey) {
            actionLog("main_setting_start")
            fragment.startActivity(
                Intent(
                    fragment.context?.applicationContext,
                    SettingsActivity::class.java
                )
            )
        }
    }

    fun startSettingsActivityForResult(fragment: Fragment, requestCode: Int) {
        if (!KeyboardApplication.isPoiKey) {
            actionLog("main_setting_start")
            fragment.startActivityForResult(
                Intent(fragment.context?.applicationContext, SettingsActivity::class.java),
                requestCode
            )
        }
    }

    /**
     * Preset themes are looked up by their key through the same id-based image path as stored
     * themes.
     */
    fun loadPresetThemeImage(presetCustomTheme: PresetCustomTheme, callback: LoadImageCallback?) {
        loadThemeImage(presetCustomTheme.key, callback)
    }

    fun loadThemeImage(customTheme: CustomTheme, callback: LoadImageCallback?) {
        loadThemeImage(customTheme.id, callback)
    }

    /**
     * Forwards the id and callback to CustomThemeUtil.loadImage without asserting the id non-null,
     * unlike loadImageBase.
     */
    fun loadThemeImage(id: String?, callback: LoadImageCallback?) {
        val customThemeUtil = customThemeUtil
        if (customThemeUtil == null) {
            callback?.onLoadImage(false, null)
            return
        }

        customThemeUtil.loadImage(id, callback)
    }

    fun loadThumbnailImage(customTheme: CustomTheme, callback: LoadImageCallback?) {
        loadThumbnailImage(customTheme.id, callback)
    }

    /**
     * Same forwarding as loadThemeImage, but asks CustomThemeUtil.loadThumbnail for the thumbnail.
     */
    fun loadThumbnailImage(id: String?, callback: LoadImageCallback?) {
        val customThemeUtil = customThemeUtil
        if (customThemeUtil == null) {
            callback?.onLoadImage(false, null)
            return
        }

        customThemeUtil.loadThumbnail(id, callback)
    }

    fun startCreateThemeFromCameraActivity(
        activity: Activity,
        textColors: List<Int>,
        lineColors: List<Int>
    ) {
        // Logging comes before the checks, so the event is recorded even when checkArgument then
        // throws IllegalArgumentException for an empty list.
        actionLog("main_theme_start_create_from_camera")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(activity.applicationContext, CreateThemeFromCameraActivity::class.java)
        // Lists.newArrayList copies each list into an ArrayList, the type putIntegerArrayListExtra
        // requires. The colors travel under arg_text_colors and arg_line_colors.
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        activity.startActivity(intent)
    }

    /**
     * Fragment variant. fragment.context is asserted non-null only after both list checks pass.
     */
    fun startCreateThemeFromCameraActivity(
        fragment: Fragment,
        textColors: List<Int>,
        lineColors: List<Int>
    ) {
        actionLog("main_theme_start_create_from_camera")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(
            fragment.context!!.applicationContext,
            CreateThemeFromCameraActivity::class.java
        )
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        fragment.startActivity(intent)
    }

    /**
     * Same checks and extras as the plain camera launcher, but started for a result with the
     * caller's request code.
     */
    fun startCreateThemeFromCameraActivityForResult(
        activity: Activity,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>
    ) {
        actionLog("main_theme_start_create_from_camera")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(activity.applicationContext, CreateThemeFromCameraActivity::class.java)
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Fragment version of the result-returning camera launcher. It needs a non-null
     * fragment.context.
     */
    fun startCreateThemeFromCameraActivityForResult(
        fragment: Fragment,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>
    ) {
        actionLog("main_theme_start_create_from_camera")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(
            fragment.context!!.applicationContext,
            CreateThemeFromCameraActivity::class.java
        )
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        fragment.startActivityForResult(intent, requestCode)
    }


    /**
     * Starts the camera flow first and only then stores callback. If a precondition check throws,
     * the previously pending callback stays in place. A stored callback that never ran is
     * replaced.
     */
    fun startCreateThemeFromCameraActivityForResultWithCallback(
        activity: Activity,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>,
        callback: (methodToFlutter: String) -> Unit
    ) {
        startCreateThemeFromCameraActivityForResult(
            activity,
            requestCode,
            textColors,
            lineColors
        )
        themeCreateEndedCallback = callback
    }

    /**
     * Holds at most one pending callback, shared by the camera, gallery, update and preset
     * WithCallback launchers; whichever of them ran last wins.
     */
    var themeCreateEndedCallback: ((methodToFlutter: String) -> Unit)? = null

    /**
     * Runs the pending callback once and then clears it, so a repeat call does nothing. Example:
     * after a WithCallback launcher stores cb, executeThemeCreateEndedCallback(x) calls cb(x)
     * once, and a second call finds null.
     */
    fun executeThemeCreateEndedCallback(methodToFlutter: String) {
        themeCreateEndedCallback?.invoke(methodToFlutter)
        themeCreateEndedCallback = null
    }

    /**
     * Same checks and color extras as the camera launcher, but logs
     * main_theme_start_create_from_gallery and opens CreateThemeFromGalleryActivity.
     */
    fun startCreateThemeFromGalleryActivity(
        activity: Activity,
        textColors: List<Int>,
        lineColors: List<Int>
    ) {
        actionLog("main_theme_start_create_from_gallery")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(activity.applicationContext, CreateThemeFromGalleryActivity::class.java)
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        activity.startActivity(intent)
    }

    /**
     * Fragment variant. fragment.context is asserted non-null.
     */
    fun startCreateThemeFromGalleryActivity(
        fragment: Fragment,
        textColors: List<Int>,
        lineColors: List<Int>
    ) {
        actionLog("main_theme_start_create_from_gallery")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(
            fragment.context!!.applicationContext,
            CreateThemeFromGalleryActivity::class.java
        )
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        fragment.startActivity(intent)
    }

    /**
     * Result-returning gallery launch with the caller's request code.
     */
    fun startCreateThemeFromGalleryActivityForResult(
        activity: Activity,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>
    ) {
        actionLog("main_theme_start_create_from_gallery")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(activity.applicationContext, CreateThemeFromGalleryActivity::class.java)
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Fragment version of the result-returning gallery launch.
     */
    fun startCreateThemeFromGalleryActivityForResult(
        fragment: Fragment,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>
    ) {
        actionLog("main_theme_start_create_from_gallery")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(
            fragment.context!!.applicationContext,
            CreateThemeFromGalleryActivity::class.java
        )
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Gallery counterpart of the camera WithCallback launcher: it launches first, then replaces
     * the pending callback.
     */
    fun startCreateThemeFromGalleryActivityForResultWithCallback(
        activity: Activity,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>,
        callback: (methodToFlutter: String) -> Unit
    ) {
        startCreateThemeFromGalleryActivityForResult(
            activity,
            requestCode,
            textColors,
            lineColors
        )
        themeCreateEndedCallback = callback
    }

    /**
     * Adds the theme under arg_custom_theme next to the two color lists. A null theme is still put
     * under that key.
     */
    fun startUpdateThemeActivity(
        activity: Activity,
        textColors: List<Int>,
        lineColors: List<Int>,
        customTheme: CustomTheme?
    ) {
        actionLog("main_theme_start_update")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(activity.applicationContext, UpdateThemeActivity::class.java)
        intent.putExtra("arg_custom_theme", customTheme)
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        activity.startActivity(intent)
    }

    /**
     * Fragment variant of the update launcher. fragment.context is asserted non-null after the
     * checks.
     */
    fun startUpdateThemeActivity(
        fragment: Fragment,
        textColors: List<Int>,
        lineColors: List<Int>,
        customTheme: CustomTheme?
    ) {
        actionLog("main_theme_start_update")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(
            fragment.context!!.applicationContext,
            UpdateThemeActivity::class.java
        )
        intent.putExtra("arg_custom_theme", customTheme)
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        fragment.startActivity(intent)
    }


    /**
     * Result-returning update launch. The event main_theme_start_update is logged before the
     * checks.
     */
    fun startUpdateThemeActivityForResult(
        activity: Activity,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>,
        customTheme: CustomTheme?
    ) {
        actionLog("main_theme_start_update")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(activity.applicationContext, UpdateThemeActivity::class.java)
        intent.putExtra("arg_custom_theme", customTheme)
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        activity.startActivityForResult(intent, requestCode)
    }


    /**
     * Fragment version of the result-returning update launch.
     */
    fun startUpdateThemeActivityForResult(
        fragment: Fragment,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>,
        customTheme: CustomTheme?
    ) {
        actionLog("main_theme_start_update")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(
            fragment.context!!.applicationContext,
            UpdateThemeActivity::class.java
        )
        intent.putExtra("arg_custom_theme", customTheme)
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        fragment.startActivityForResult(intent, requestCode)
    }


    /**
     * Launches the update flow for a result, then stores callback as the single pending
     * theme-ended callback.
     */
    fun startUpdateThemeActivityForResultWithCallback(
        activity: Activity,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>,
        customTheme: CustomTheme?,
        callback: (methodToFlutter: String) -> Unit
    ) {
        startUpdateThemeActivityForResult(
            activity,
            requestCode,
            textColors,
            lineColors,
            customTheme
        )
        themeCreateEndedCallback = callback
    }

    /**
     * Opens CreateThemeFromPresetActivity, not UpdateThemeActivity, with the same theme and color
     * extras, and logs main_theme_start_update_from_preset.
     */
    fun startUpdateThemeFromPresetActivity(
        activity: Activity,
        textColors: List<Int>,
        lineColors: List<Int>,
        customTheme: CustomTheme?
    ) {
        actionLog("main_theme_start_update_from_preset")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(activity.applicationContext, CreateThemeFromPresetActivity::class.java)
        intent.putExtra("arg_custom_theme", customTheme)
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        activity.startActivity(intent)
    }

    /**
     * Fragment variant of the preset launcher. fragment.context is asserted non-null.
     */
    fun startUpdateThemeFromPresetActivity(
        fragment: Fragment,
        textColors: List<Int>,
        lineColors: List<Int>,
        customTheme: CustomTheme?
    ) {
        actionLog("main_theme_start_update_from_preset")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(
            fragment.context!!.applicationContext,
            CreateThemeFromPresetActivity::class.java
        )
        intent.putExtra("arg_custom_theme", customTheme)
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        fragment.startActivity(intent)
    }


    /**
     * Result-returning preset launch with the caller's request code.
     */
    fun startUpdateThemeFromPresetActivityForResult(
        activity: Activity,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>,
        customTheme: CustomTheme?
    ) {
        actionLog("main_theme_start_update_from_preset")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(activity.applicationContext, CreateThemeFromPresetActivity::class.java)
        intent.putExtra("arg_custom_theme", customTheme)
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Fragment version of the result-returning preset launch.
     */
    fun startUpdateThemeFromPresetActivityForResult(
        fragment: Fragment,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>,
        customTheme: CustomTheme?
    ) {
        actionLog("main_theme_start_update_from_preset")
        Preconditions.checkArgument(!textColors.isEmpty(), "TextColors is empty.")
        Preconditions.checkArgument(!lineColors.isEmpty(), "LineColors is empty.")

        val intent = Intent(
            fragment.context!!.applicationContext,
            CreateThemeFromPresetActivity::class.java
        )
        intent.putExtra("arg_custom_theme", customTheme)
        intent.putIntegerArrayListExtra(
            "arg_text_colors",
            Lists.newArrayList(textColors)
        )
        intent.putIntegerArrayListExtra(
            "arg_line_colors",
            Lists.newArrayList(lineColors)
        )
        fragment.startActivityForResult(intent, requestCode)
    }

    /**
     * Launches the preset flow for a result, then replaces the pending theme-ended callback.
     */
    fun startUpdateThemeFromPresetActivityForResultWithCallback(
        activity: Activity,
        requestCode: Int,
        textColors: List<Int>,
        lineColors: List<Int>,
        customTheme: CustomTheme?,
        callback: (methodToFlutter: String) -> Unit
    ) {
        startUpdateThemeFromPresetActivityForResult(
            activity,
            requestCode,
            textColors,
            lineColors,
            customTheme
        )
        themeCreateEndedCallback = callback
    }

    /**
     * Returns false when there is no manager or no application info; otherwise the info's own
     * hasNewNotice decides.
     */
    fun hasNewNotice(): Boolean {
        val applicationInfo = databaseManager?.applicationInfo
        return applicationInfo != null && applicationInfo.hasNewNotice()
    }

    /**
     * Returns an empty string when there is no manager, no application info or no URL.
     */
    fun getNewNoticeURL(): String {
        val applicationInfo = databaseManager?.applicationInfo
        return applicationInfo?.newNoticeURL ?: ""
    }

    fun readNewNotice() {
        databaseManager?.readNewNotice()
    }

    /**
     * The steps run in a fixed order: store the parameters, run the first-run transaction, write
     * application info, write ad info, set up user info, create the ApiClient, then set its keys.
     * Keys go to the client only when they are present and non-empty. Indices 0 and 1 are read, so
     * non-empty keys need at least two entries.
     */
    fun initialize(initParams: InitializeParameter, transaction: InitializeTransaction) {
        this.initParameter = initParams

        // transaction.init gets this instance only when the manager reports a first run. A null
        // manager skips it.
        if (databaseManager?.isFirst == true) {
            transaction.init(this)
        }

        databaseManager?.setApplicationInfo(
            initParams.isStampSendEnabled,
            initParams.isStampSaveEnabled,
            initParams.isDebug
        )

        databaseManager?.setAdInfo(
            initParams.symbol,
            initParams.token,
            initParams.mediaId,
            initParams.zoneId,
            initParams.sdkKey,
            initParams.unitId,
            initParams.yUnitId,
            initParams.termOfUseURL,
            initParams.privacyPolicyURL,
            initParams.isServerPresetCustomThemeUsed,
            initParams.isDebug
        )

        databaseManager?.initUserInfo()

        // context!! throws if the SDK was built with a null context. A new client replaces any
        // earlier one on each initialize call.
        this.apiClient = ApiClient(context!!)
        // takeIf turns empty keys into null, so the elvis return ends initialize before setKeys,
        // though the new client is already in place.
        val keys = this.initParameter?.keys?.takeIf { it.isNotEmpty() } ?: return
        apiClient?.setKeys(keys[0], keys[1])
    }

    /**
     * Needs stored ad info and non-empty keys from initialize; otherwise it returns without
     * calling AdManager. The AdManager parameters combine the stored symbol, token and debug flag
     * with the first two keys and the hash, each asserted non-null.
     */
    fun setupInService() {
        val adInfo = databaseManager?.adInfo
        if (adInfo != null) {
            val keys = initParameter?.keys?.takeIf { it.isNotEmpty() } ?: return

            // The local initParameter shadows the field, which is why the hash is read through
            // this.initParameter.
            val initParameter =
                com.norbemex.sdk.InitializeParameter.newBuilder()
                    .setSymbolAndToken(adInfo.symbol, adInfo.token)
                    .setDebug(adInfo.isDebug)
                    .setKeys(keys[0]!!, keys[1]!!, this.initParameter!!.hash!!)
                    .build()
            AdManager.setupInService(checkNotNull(context), initParameter)
        }
    }

    /**
     * Builds the same AdManager parameters as setupInService but calls AdManager.setupInActivity
     * instead.
     */
    fun setupInActivity() {
        val adInfo = databaseManager?.adInfo
        if (adInfo != null) {
            val keys = initParameter?.keys?.takeIf { it.isNotEmpty() } ?: return

            val initParameter =
                com.norbemex.sdk.InitializeParameter.newBuilder()
                    .setSymbolAndToken(adInfo.symbol, adInfo.token)
                    .setDebug(adInfo.isDebug)
                    .setKeys(keys[0]!!, keys[1]!!, this.initParameter!!.hash!!)
                    .build()
            AdManager.setupInActivity(checkNotNull(context), initParameter)
        }

        // Reached both when ad info is missing and after a successful setup. The return for
        // missing keys skips it. No callback is passed, so the config result goes only to
        // ConfigResponseHandler.
        fetchConfig(null)
    }

    /**
     * Checks run in order, and the first match decides. Keyboard not enabled or not selected gives
     * onNotActivated; no user info or not logged in gives onNotLogin; already done gives
     * onAlreadyDone; no ad info gives onNotActivated; empty symbol or token gives onFailure.
     * Otherwise a FIRST_ACTIVATE_KEYBOARD request is sent, and ActivateResponseHandler gets the
     * callback. With no ApiClient, that last case invokes nothing.
     */
    fun checkFirstKeyboardActivate(firstKeyboardActivateCallback: FirstKeyboardActivateCallback?) {
        val keyboardUtil = KeyboardUtil.sharedInstance(context)
        if (!(keyboardUtil != null && keyboardUtil.isEnabled && keyboardUtil.isSelected)) {
            firstKeyboardActivateCallback?.onNotActivated()
            return
        }

        val userInfo = databaseManager?.userInfo
        if (userInfo == null || !userInfo.isLogin) {
            firstKeyboardActivateCallback?.onNotLogin()
            return
        }

        if (userInfo.isDoneActivateKeyboard) {
            firstKeyboardActivateCallback?.onAlreadyDone()
            return
        }

        val adInfo = databaseManager?.adInfo
        if (adInfo == null) {
            firstKeyboardActivateCallback?.onNotActivated()
        } else if (TextUtils.isEmpty(adInfo.symbol) || TextUtils.isEmpty(adInfo.token)) {
            firstKeyboardActivateCallback?.onFailure()
        } else {
            val map = HashMap<String, Any>()
            map["s"] = adInfo.symbol
            map["t"] = adInfo.token
            // The version falls back to an empty string both when there is no client and when the
            // client's value is null, so the v entry is always present.
            val versionName = if (apiClient != null) apiClient?.versionName else ""
            map["v"] = versionName ?: ""
            map["u"] = userInfo.userId
            apiClient?.connect(
                ApiClient.Api.FIRST_ACTIVATE_KEYBOARD,
                map,
                ActivateResponseHandler(firstKeyboardActivateCallback, this)
            )
        }
    }

    /**
     * The notice check is a config fetch whose result goes to NewNoticeConfigCallback, built with
     * the caller's callback and this instance. When fetchConfig returns early, the caller's
     * callback is never called from here.
     */
    fun checkNewNotice(checkNewNoticeCallback: CheckNewNoticeCallback?) {
        fetchConfig(NewNoticeConfigCallback(checkNewNoticeCallback, this))
    }

    /**
     * Sends the CONFIG request with symbol, token and version under s, t and v. It returns without
     * calling getConfigCallback when there is no ad info or when symbol or token is empty. With no
     * ApiClient the connect call is skipped as well.
     */
    private fun fetchConfig(getConfigCallback: GetConfigCallback?) {
        val adInfo = databaseManager?.adInfo
        if (adInfo == null) {
            return
        }

        if (TextUtils.isEmpty(adInfo.symbol) || TextUtils.isEmpty(adInfo.token)) {
            return
        }

        val map = HashMap<String, Any>()
        map["s"] = adInfo.symbol
        map["t"] = adInfo.token
        val versionName = apiClient?.versionName ?: ""
        map["v"] = versionName
        apiClient?.connect(
            ApiClient.Api.CONFIG,
            map,
            ConfigResponseHandler(getConfigCallback, this)
        )
    }

    /**
     * The id is made here with CustomThemeUtil.generateId and passed to both createThemeDir and
     * the callback object, so the directory and the stored theme share one value.
     */
    internal fun addCustomThemeWithGeneratedId(
        keyboardBitmap: Bitmap?,
        thumbnailBitmap: Bitmap?,
        textColor: Int,
        lineColor: Int,
        typeface: String?,
        type: CustomTheme.Type,
        callback: CreateThemeCallback?
    ) {
        val id: String = CustomThemeUtil.generateId()
        customThemeUtil?.createThemeDir(
            id,
            AddCustomThemeWithGeneratedIdDirCallback(
                callback,
                this,
                id,
                keyboardBitmap,
                thumbnailBitmap,
                textColor,
                lineColor,
                typeface,
                type
            )
        )
    }

    /**
     * Hands backgroundResId to BitmapUtil.getKeyboardBackgroundBitmap with an
     * AddCustomThemeResourceCallback that carries the colors, the typeface and the caller's
     * callback.
     */
    fun addCustomTheme(
        backgroundResId: Int,
        textColor: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.getKeyboardBackgroundBitmap(
            backgroundResId,
            AddCustomThemeResourceCallback(callback, this, textColor, lineColor, typeface)
        )
    }

    /**
     * Chosen over the five-argument overload by its extra Int thumbnailResId. The callback
     * constructor takes thumbnailResId before textColor, the reverse of this parameter order.
     */
    fun addCustomTheme(
        backgroundResId: Int,
        textColor: Int,
        thumbnailResId: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.getKeyboardBackgroundBitmap(
            backgroundResId,
            AddCustomThemeResourcesCallback(
                callback,
                this,
                thumbnailResId,
                textColor,
                lineColor,
                typeface
            )
        )
    }

    /**
     * Same resource path, but the thumbnail is a ready bitmap passed through to
     * AddCustomThemeResourceBitmapCallback.
     */
    fun addCustomTheme(
        backgroundResId: Int,
        thumbnailBitmap: Bitmap?,
        textColor: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.getKeyboardBackgroundBitmap(
            backgroundResId,
            AddCustomThemeResourceBitmapCallback(callback, this, thumbnailBitmap, textColor, lineColor, typeface)
        )
    }

    /**
     * Bitmap overloads send keyboardBitmap through adjustKeyboardBackgroundBitmapSize first. A
     * null bitmap throws NullPointerException from !!.
     */
    fun addCustomTheme(
        keyboardBitmap: Bitmap?,
        textColor: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.adjustKeyboardBackgroundBitmapSize(
            keyboardBitmap!!,
            AddCustomThemeBitmapCallback(callback, this, textColor, lineColor, typeface)
        )
    }

    /**
     * Takes an already built CustomTheme plus a base bitmap. AddCustomThemeImageCallback receives
     * both along with the caller's callback.
     */
    fun addCustomTheme(
        keyboardBitmap: Bitmap?,
        baseBitmap: Bitmap?,
        customTheme: CustomTheme,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.adjustKeyboardBackgroundBitmapSize(
            keyboardBitmap!!,
            AddCustomThemeImageCallback(callback, this, baseBitmap, customTheme)
        )
    }

    /**
     * Bitmap background with a thumbnail from a resource id; the resized bitmap goes to
     * AddCustomThemeBitmapResourceCallback.
     */
    fun addCustomTheme(
        keyboardBitmap: Bitmap?,
        textColor: Int,
        thumbnailResId: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.adjustKeyboardBackgroundBitmapSize(
            keyboardBitmap!!,
            AddCustomThemeBitmapResourceCallback(
                callback,
                this,
                thumbnailResId,
                textColor,
                lineColor,
                typeface
            )
        )
    }

    /**
     * Bitmap background with a ready thumbnail bitmap; both reach AddCustomThemeBitmapsCallback.
     */
    fun addCustomTheme(
        keyboardBitmap: Bitmap?,
        thumbnailBitmap: Bitmap?,
        textColor: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.adjustKeyboardBackgroundBitmapSize(
            keyboardBitmap!!,
            AddCustomThemeBitmapsCallback(callback, this, thumbnailBitmap, textColor, lineColor, typeface)
        )
    }

    /**
     * The preset overloads mirror the addCustomTheme overloads argument for argument, but hand off
     * to the preset callback classes.
     */
    fun addPresetTheme(
        backgroundResId: Int,
        textColor: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.getKeyboardBackgroundBitmap(
            backgroundResId,
            AddPresetThemeResourceCallback(
                callback,
                this,
                textColor,
                lineColor,
                typeface
            )
        )
    }

    /**
     * Resource background and resource thumbnail for a preset; the same argument-order difference
     * applies to the callback constructor.
     */
    fun addPresetTheme(
        backgroundResId: Int,
        textColor: Int,
        thumbnailResId: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.getKeyboardBackgroundBitmap(
            backgroundResId,
            AddPresetThemeResourcesCallback(
                callback,
                this,
                thumbnailResId,
                textColor,
                lineColor,
                typeface
            )
        )
    }

    /**
     * Resource background with a ready thumbnail bitmap for a preset.
     */
    fun addPresetTheme(
        backgroundResId: Int,
        thumbnailBitmap: Bitmap?,
        textColor: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.getKeyboardBackgroundBitmap(
            backgroundResId,
            AddPresetThemeResourceBitmapCallback(callback, this, thumbnailBitmap, textColor, lineColor, typeface)
        )
    }

    /**
     * Bitmap background for a preset, resized first. A null bitmap throws from !!.
     */
    fun addPresetTheme(
        keyboardBitmap: Bitmap?,
        textColor: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.adjustKeyboardBackgroundBitmapSize(
            keyboardBitmap!!,
            PresetBackgroundBitmapCallback(
                callback,
                this,
                textColor,
                lineColor,
                typeface
            )
        )
    }

    /**
     * Bitmap background with a resource thumbnail for a preset.
     */
    fun addPresetTheme(
        keyboardBitmap: Bitmap?,
        textColor: Int,
        thumbnailResId: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.adjustKeyboardBackgroundBitmapSize(
            keyboardBitmap!!,
            PresetThumbnailBitmapCallback(
                callback,
                this,
                thumbnailResId,
                textColor,
                lineColor,
                typeface
            )
        )
    }

    /**
     * Bitmap background and ready thumbnail bitmap for a preset; both reach
     * PresetBitmapAdjustCallback.
     */
    fun addPresetTheme(
        keyboardBitmap: Bitmap?,
        thumbnailBitmap: Bitmap?,
        textColor: Int,
        lineColor: Int,
        typeface: String?,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.adjustKeyboardBackgroundBitmapSize(
            keyboardBitmap!!,
            PresetBitmapAdjustCallback(
                callback,
                this,
                thumbnailBitmap,
                textColor,
                lineColor,
                typeface
            )
        )
    }

    /**
     * Resizes the bitmap, then AddCustomThemeWithoutThumbNailBitmapCallback continues with the
     * given theme and no thumbnail.
     */
    fun addCustomThemeWithoutThumbNail(
        bitmap: Bitmap?,
        customTheme: CustomTheme,
        callback: CreateThemeCallback?
    ) {
        bitmapUtil?.adjustKeyboardBackgroundBitmapSize(
            bitmap!!,
            AddCustomThemeWithoutThumbNailBitmapCallback(callback, this, customTheme)
        )
    }

    /**
     * Bitmap update path. UpdateThemeBitmapCallback receives the caller's UpdateThemeCallback,
     * this instance and the theme.
     */
    fun updateCustomTheme(
        bitmap: Bitmap?,
        customTheme: CustomTheme,
        callback: UpdateThemeCallback?
    ) {
        bitmapUtil?.adjustKeyboardBackgroundBitmapSize(bitmap!!, UpdateThemeBitmapCallback(callback, this, customTheme))
    }

    /**
     * Creates the directory for the theme's existing id, not a generated one, and passes the
     * image, base and thumbnail bitmaps on to AddCustomThemeInternalDirCallback.
     */
    internal fun addCustomThemeInternal(
        imageBitmap: Bitmap?,
        baseBitmap: Bitmap?,
        thumbnailBitmap: Bitmap?,
        customTheme: CustomTheme,
        callback: CreateThemeCallback?
    ) {
        customThemeUtil?.createThemeDir(
            customTheme.id,
            AddCustomThemeInternalDirCallback(
                callback,
                this,
                customTheme,
                imageBitmap,
                baseBitmap,
                thumbnailBitmap
            )
        )
    }

    /**
     * Single-bitmap counterpart of addCustomThemeInternal, also using the theme's existing id.
     */
    internal fun addCustomThemeInternalWithoutThumbNail(
        bitmap: Bitmap?,
        customTheme: CustomTheme,
        callback: CreateThemeCallback?
    ) {
        customThemeUtil?.createThemeDir(
            customTheme.id,
            AddCustomThemeInternalWithoutThumbNailDirCallback(
                callback,
                this,
                customTheme,
                bitmap
            )
        )
    }

    // Writes the image and thumbnail files in the background, then stores the updated theme.
    internal fun updateCustomThemeWithImages(
        bitmap: Bitmap?,
        thumbnailBitmap: Bitmap?,
        customTheme: CustomTheme,
        callback: UpdateThemeCallback?
    ) {

        // The task's call writes both files, and its onSuccess and onFailure report to the caller.
        // call declares IOException because opening, writing and closing the streams can throw it.
        ThreadUtil.callInBackground(object : ThreadUtil.Task<Void?> {
            @Throws(IOException::class)
            override fun call(): Void? {
                val bitmapPath = customThemeUtil?.getImageFilePath(customTheme.id)
                // FileOutputStream creates or truncates the file at the theme's image path, so any
                // earlier image is overwritten.
                val bitmapFile = FileOutputStream(bitmapPath)

                // PNG is lossless, so the quality value 100 does not change the output. The bitmap
                // is asserted non-null.
                bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, bitmapFile)
                bitmapFile.close()


                // The thumbnail is written only after the image stream is closed, so if the first
                // write throws, no thumbnail is written.
                val thumbnailPath = customThemeUtil?.getThumbnailFilePath(customTheme.id)
                val thumbnailFile = FileOutputStream(thumbnailPath)

                thumbnailBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, thumbnailFile)
                thumbnailFile.close()

                return null
            }

            override fun onSuccess(result: Void?) {
                try {
                    // The database is updated only after both files are on disk. A database
                    // exception is reported as (false, null), and the written files are left in
                    // place.
                    databaseManager?.updateCustomTheme(customTheme)
                } catch (e: Exception) {
                    callback?.onComplete(false, null)
                    return
                }

                // Event names are built by appending fixed suffixes. Example: typeface serif and
                // key set id 3 give seriftheme_font: and 3theme_key:; a null typeface gives
                // nulltheme_font:, because Kotlin concatenation prints null.
                actionLog(customTheme.typeface + "theme_font:")
                actionLog(customTheme.keyBackgroundSet!!.id.toString() + "theme_key:")
                callback?.onComplete(true, customTheme)
            }

            override fun onFailure(e: Exception) {
                callback?.onComplete(false, null)
            }
        })

    }

    /**
     * Returns null when there is no manager, no application info or no list URL.
     */
    fun getNoticeListURL(): String? {
        return databaseManager?.applicationInfo?.noticeListURL
    }

    /**
     * Wraps the caller's callback in PresetThemesCallback with this instance and asks AdManager
     * for the preset themes from the server.
     */
    fun getPresetCustomThemesFromServer(callback: GetPresetCustomThemeCallback) {
        val callbackBase = PresetThemesCallback(callback, this)
        AdManager.getPresetCustomThemesFromServer(callbackBase)
    }

    /**
     * Reports success and the genres. Both the list and its entries are nullable.
     */
    interface GetPresetCustomThemeCallback {
        fun onComplete(success: Boolean, genres: List<CustomThemeGenre?>?)
    }

    /**
     * Asserts the manager non-null, then returns true only for a logged-in user whose
     * isLoginBonusTime is false. Example: isLogin true and isLoginBonusTime false give true; with
     * no user info the result is false.
     */
    fun didGetLoginBonus(): Boolean {
        databaseManager!!.userInfo?.let {
            return it.isLogin && !it.isLoginBonusTime
        } ?: return false
    }

    companion object {
        const val CUSTOM_THEME_ID: String = "custom_theme_id"

        /**
         * Built on the first sharedInstance call and kept for the life of the process.
         */
        private var instance: KeyboardSDK? = null

        fun sharedInstance(context: Context?): KeyboardSDK? {
            if (instance == null) {
                // Only the first call's context is used; later calls return the same instance and
                // ignore their argument.
                instance = KeyboardSDK(context?.applicationContext)
            }
            return instance
        }

        /**
         * Deletes depth first, because File.delete does not remove a directory that still has
         * entries. A path that does not exist returns at once. Example: a directory with two files
         * has both files deleted, then the directory.
         */
        fun deleteFile(file: File) {
            if (!file.exists()) return

            if (file.isDirectory) {
                for (childFile in file.listFiles()) {
                    deleteFile(childFile)
                }
            }

            file.delete()
        }


    }

    /**
     * Serializes the list with Gson into a JSON array string under dynamicImageNameList in the
     * MY_PREFS file. Example: a and b are stored as ["a","b"]. apply writes in the background and
     * replaces any earlier value.
     */
    fun saveListToPrefs(
        context: Context,
        list: List<String>
    ) {
        val prefs: SharedPreferences =
            context.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE)
        prefs.edit()
            .putString("dynamicImageNameList", Gson().toJson(list))
            .apply()
    }
}
