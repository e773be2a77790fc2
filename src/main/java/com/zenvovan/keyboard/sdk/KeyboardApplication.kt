/*
 * Base Application that starts the SDK when the process is created and reports activity resume and
 * pause to Adjust. Subclasses supply the parameters through getInitializeParameter and receive the
 * initialized instance through onInitSDK, which the callback forwards to.
 */
package com.zenvovan.keyboard.sdk

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import com.adjust.sdk.Adjust
import com.jakewharton.threetenabp.AndroidThreeTen

/**
 * KeyboardSDKの基底Applicationクラス
 * 独自でApplicationクラスを実装する場合、
 * このKeyboardApplicationを継承して利用してください。
 **/
abstract class KeyboardApplication : MultiDexApplication() {
    companion object {
        var isPoiKey = false
    }

    override fun onCreate() {
        super.onCreate()

        val keyboardSDK = KeyboardSDK.sharedInstance(applicationContext)
        // Time zone rules are installed only once per process
        AndroidThreeTen.init(this)

        // Safe call: if sharedInstance returns null, initialize is skipped and onInitSDK is never
        // called from here.
        keyboardSDK?.initialize(
            getInitializeParameter(),
            object : InitializeTransaction {
                override fun init(keyboardSDK: KeyboardSDK) {
                    onInitSDK(keyboardSDK)
                }
            }
        )

        // Registered after initialize is called, so resume and pause events reach Adjust only from
        // this point on.
        registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
    }

    /** InitializeParameterを返す処理 */
    abstract fun getInitializeParameter(): InitializeParameter

    /**
     * KeyboardSDKの初期化後に呼ばれる処理
     * @param keyboardSDK keyboardSDK Instance
     */
    abstract fun onInitSDK(keyboardSDK: KeyboardSDK)


    /**
     * Forwards each activity resume and pause to Adjust; the other lifecycle events are left
     * empty.
     */
    class AdjustLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(
            activity: Activity,
            bundle: Bundle?
        ) {
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(
            activity: Activity,
            bundle: Bundle
        ) {
        }

        override fun onActivityDestroyed(activity: Activity) {}
    }
}
