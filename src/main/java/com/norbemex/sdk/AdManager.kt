/*
 * Acts as the single entry point that keeps the Context passed to setup and wires up attribution,
 * ad configuration and preference access. Setup runs through init: it configures Adjust and its
 * lifecycle hooks, sets keys on OmegaAdManager and SuggestManager, then saves the caller's symbol,
 * token and debug flag before asking the server for configuration. That server reply may trigger a
 * stock keyword load and start Mobile Ads. Most other public methods read the stored context and
 * do nothing, return false or report failure when no setup or initPoikey call has run yet.
 */
package com.norbemex.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.common.base.Strings
import com.norbemex.sdk.downloader.PresetCustomThemesDownloader
import com.norbemex.sdk.manipulator.DataManipulator
import com.norbemex.sdk.manipulator.PoikeyInfoManipulator
import com.norbemex.sdk.model.AdUserInfo
import com.norbemex.sdk.model.PoikeyInfo
import com.norbemex.sdk.pref.AdNetworkPreferences_
import com.norbemex.sdk.util.Logger

object AdManager {
    private var context: Context? = null
    private var dataManager: DataManager? = null
    /**
     * One shared instance, so repeated setup calls can unregister and re-register the same object.
     */
    private val adjustLifecycleCallbacks = AdjustLifecycleCallbacks()

    /**
     * Delivered on the main thread by getAdvertisingId; isLimitEnabled is true both when the user
     * limits ad tracking and when the lookup fails.
     */
    interface GetAdvertisingIdCallback {
        fun onComplete(isLimitEnabled: Boolean, advertisingId: String?)
    }

    interface GetPresetCustomThemeCallback {
        fun onComplete(successful: Boolean, json: String?)
    }

    /**
     * Forwards to OmegaAdManager; the call is silently dropped until a setup or initPoikey call
     * has stored a context.
     */
    fun trackAction(action: String?) {
        val context = AdManager.context ?: return
        val omegaAdManager = OmegaAdManager.getInstance(context)
        omegaAdManager!!.trackAction(action)
    }

    /**
     * Only stores the context and writes a PoikeyInfo; it does not configure Adjust, keys or user
     * info.
     */
    @JvmStatic
    fun initPoikey(context: Context, initializeParameter: InitializePoikeyParameter) {
        initializePoikey(
            context = context,
            parameter = initializeParameter
        )
    }

    /**
     * Activity variant: the server config callback skips the stock keyword load.
     */
    @JvmStatic
    fun setupInActivity(context: Context, initializeParameter: InitializeParameter) {
        init(
            context = context,
            parameter = initializeParameter,
            isDownloadAll = true
        )
    }

    /**
     * Service variant: once the server config arrives, stock keywords are loaded using the
     * returned ad retention day count.
     */
    @JvmStatic
    fun setupInService(context: Context, initializeParameter: InitializeParameter) {
        init(
            context = context,
            parameter = initializeParameter,
            isDownloadAll = false
        )
    }

    /**
     * The lookup runs on a new thread because the advertising ID client blocks, and the answer is
     * posted back to the main looper so onComplete may touch UI.
     */
    fun getAdvertisingId(callback: GetAdvertisingIdCallback) {
        Thread(object : Runnable {
            private var mAdvertisingId: String? = null
            private var mIsLimitEnabled: Boolean = false
            override fun run() {
                try {
                    val adInfo: AdvertisingIdClient.Info =
                        AdvertisingIdClient.getAdvertisingIdInfo(context!!)
                    // When tracking is limited, the real ID is withheld and "not_provided" is
                    // returned instead.
                    if (!adInfo.isLimitAdTrackingEnabled) {
                        mIsLimitEnabled = false
                        mAdvertisingId = adInfo.id
                    } else {
                        mIsLimitEnabled = true
                        mAdvertisingId = "not_provided"
                    }
                } catch (e: Exception) {
                    // Any failure, including a context that was never stored, is reported the same
                    // way as limited tracking.
                    mIsLimitEnabled = true
                    mAdvertisingId = "not_provided"
                }

                val handler = Handler(Looper.getMainLooper())
                handler.post { callback.onComplete(mIsLimitEnabled, mAdvertisingId) }
            }
        }).start()
    }


    /**
     * Persists the user's choice in AdNetworkPreferences; a call made before setup is dropped.
     */
    fun setAnimationEnable(enable: Boolean) {
        val context = AdManager.context ?: return
        AdNetworkPreferences_(context).edit().isAnimationEnabled.put(enable).apply()
    }

    /**
     * Reports whether animation can be shown at all, separate from the user's stored choice that
     * getAnimationEnable reads.
     */
    fun isAnimationAvailable(): Boolean {
        val context = AdManager.context ?: return false
        return OmegaAdManager.isAnimationAvailable(context)
    }

    fun getAnimationEnable(): Boolean {
        val context = AdManager.context ?: return false
        val preferences = AdNetworkPreferences_(context)
        return preferences.isAnimationEnabled.get()
    }

    /**
     * Fails fast with (false, null) when no context is stored; otherwise the downloader's result
     * is relayed unchanged.
     */
    fun getPresetCustomThemesFromServer(callback: GetPresetCustomThemeCallback) {
        val context = AdManager.context
        if (context == null) {
            callback.onComplete(false, null)
            return
        }
        val omegaAdManager = OmegaAdManager.getInstance(context)
        omegaAdManager?.getPresetCustomThemesFromServer(object :
            PresetCustomThemesDownloader.GetPresetCustomThemeCallback {
            override fun onComplete(successful: Boolean, json: String?) {
                callback.onComplete(successful, json)
            }
        })
    }


    private fun initializePoikey(context: Context, parameter: InitializePoikeyParameter) {
        AdManager.context = context

        val poikeyInfo = PoikeyInfo()
        poikeyInfo.key = parameter.key
        poikeyInfo.deviceId = parameter.deviceId
        // The debug flag is always written as false on this path, whatever the parameter holds.
        poikeyInfo.isPoikeyDebug = false
        val dataManager: DataManager? = DataManager.getInstance(context)
        if (dataManager != null) {
            val poikeyInfoManipulator: PoikeyInfoManipulator? = dataManager.poikeyInfo
            if (poikeyInfoManipulator != null) {
                // Written with a null callback, so completion of the write is not observed.
                poikeyInfoManipulator.writeAsync(poikeyInfo, null)
            }
        }
    }

    private fun init(context: Context, parameter: InitializeParameter, isDownloadAll: Boolean) {
        AdManager.context = context

        val adjustConfig =
            AdjustConfig(context, "YOUR_ADJUST_APP_TOKEN", AdjustConfig.ENVIRONMENT_PRODUCTION)

        adjustConfig.setAppSecret(
            0L,
            0L,
            0L,
            0L,
            0L
        );

        Adjust.onCreate(adjustConfig)

        val application = context.applicationContext as Application
        // Unregistering first keeps a repeated setup call from adding the same callbacks twice,
        // which would forward every resume and pause to Adjust twice.
        application.unregisterActivityLifecycleCallbacks(adjustLifecycleCallbacks)
        application.registerActivityLifecycleCallbacks(adjustLifecycleCallbacks)


        // Create data manager instance.
        dataManager = DataManager(context)

        // Set Keys
        val omegaAdManager = OmegaAdManager.getInstance(context)
        omegaAdManager?.hash = parameter.hash
        // The first two entries go to both OmegaAdManager and SuggestManager, so a list with fewer
        // than two entries throws here.
        val keys: List<String> = parameter.keys
        omegaAdManager?.setKeys(keys[0], keys[1])

        val suggestManager: SuggestManager? = SuggestManager.getInstance(context)
        suggestManager?.setKeys(keys[0], keys[1])


        // The server config is requested only after the user info is saved, and never when the
        // symbol or token is empty.
        registerUserInfo(
            parameter = parameter,
            runnable = Runnable {
                omegaAdManager?.getConfigFromServer(object : OmegaAdManager.GetSettingCallback {
                    override fun onComplete(info: AdUserInfo?) {
                        // A null config ends the chain, so neither stock keywords nor Mobile Ads
                        // are started.
                        if (info == null) return
                        // Stock Keywords Download
                        if (isDownloadAll) {
                            // Do nothing.
                        } else {
                            val dataManager: DataManager? = DataManager.getInstance(context)
                            if (dataManager != null) {
                                val stockKeywordsManipulator =
                                    dataManager.stockKeywords
                                stockKeywordsManipulator?.loadAsync(info.adRetentionDay, null)
                            }
                        }

                        // Mobile Ads is started only when the server returned both an AdMob app ID
                        // and a unit ID.
                        if (Strings.isNullOrEmpty(info.adMobId) || Strings.isNullOrEmpty(info.adMobUnitId)) {
                            return
                        }

                        MobileAds.initialize(context) { initializationStatus: InitializationStatus -> }
                    }
                })
            }
        )

    }



    /**
     * Validates symbol and token, then merges them with the stored AdUserInfo. For example, if the
     * stored symbol and token match and isDebug is unchanged, runnable runs at once; if only the
     * token differs, the record is rewritten and runnable runs from the write callback.
     */
    private fun registerUserInfo(parameter: InitializeParameter, runnable: Runnable?) {
        if (TextUtils.isEmpty(parameter.symbol)) {
            Logger.INSTANCE.applicationError("SetupError: SYMBOL cannot empty.")
            return
        }
        if (TextUtils.isEmpty(parameter.token)) {
            Logger.INSTANCE.applicationError("SetupError: TOKEN cannot empty.")
            return
        }
        val userInfoManipulator = dataManager?.adUserInfo
        val loadedUserInfo = userInfoManipulator?.load()
        // With nothing stored yet, a fresh AdUserInfo is used, so any non-empty symbol counts as a
        // change and forces a write.
        val newUserInfo = loadedUserInfo ?: AdUserInfo()
        var changed = false
        if (!TextUtils.equals(parameter.symbol, newUserInfo.symbol)) {
            newUserInfo.symbol = parameter.symbol
            changed = true
        }
        if (!TextUtils.equals(parameter.token, newUserInfo.token)) {
            newUserInfo.token = parameter.token
            changed = true
        }
        if (parameter.isDebug != newUserInfo.isDebug) {
            newUserInfo.isDebug = parameter.isDebug
            changed = true
        }
        if (!changed) {
            runnable?.run()
        } else {
            // The follow-up starts only after the write completes, so the new values are saved
            // before the server request begins.
            dataManager?.adUserInfo?.writeAsync(newUserInfo, object : DataManipulator.WriteCallback {
                override fun onComplete() {
                    runnable?.run()
                }
            })
        }
    }

    /**
     * Forwards only resume and pause to Adjust; every other lifecycle event is ignored.
     */
    class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        }

        override fun onActivityStarted(activity: Activity) {
        }

        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }

        override fun onActivityDestroyed(activity: Activity) {
        }
    }
}
