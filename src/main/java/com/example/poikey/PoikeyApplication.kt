/*
 * Supplies the SDK's KeyboardApplication with its setup. getInitializeParameter builds the
 * parameters from JVM system properties each time it is called. onCreate raises the Poikey flag
 * before the base class starts up, and onInitSDK does nothing.
 */
package com.example.poikey

import com.zenvovan.keyboard.sdk.InitializeParameter
import com.zenvovan.keyboard.sdk.KeyboardApplication
import com.zenvovan.keyboard.sdk.KeyboardSDK

/**
 * The Poikey app's Application: starts the keyboard SDK with the parameters from the settings
 * (Java system properties `keyboard.sdk.*`; symbol and token default to empty, which keeps the SDK
 * from calling its server, and without keys nothing is encrypted or set up for ads).
 */
class PoikeyApplication : KeyboardApplication() {

    override fun onCreate() {
        // The Poikey build: MainActivity hands the SDK its share string and opens settings itself.
        isPoiKey = true
        // isPoiKey is set above first, so it already reads true while the base class's onCreate
        // runs.
        super.onCreate()
    }

    override fun getInitializeParameter(): InitializeParameter {
        // Properties read without a default come back null when unset. The debug flag is true only
        // for "true" in any letter case, so "TRUE" turns it on and "yes" does not.
        return InitializeParameter.newBuilder()
            .adInfo(System.getProperty("keyboard.sdk.symbol", ""), System.getProperty("keyboard.sdk.token", ""))
            .setKeys(
                System.getProperty("keyboard.sdk.key"),
                System.getProperty("keyboard.sdk.iv"),
                System.getProperty("keyboard.sdk.hash")
            )
            .termOfUseURL(System.getProperty("keyboard.sdk.term_of_use_url"))
            .privacyPolicyURL(System.getProperty("keyboard.sdk.privacy_policy_url"))
            .isServerPresetCustomThemeUsed(true)
            .isDebug(System.getProperty("keyboard.sdk.debug", "false").toBoolean())
            .build()
    }

    override fun onInitSDK(keyboardSDK: KeyboardSDK) {
        // The first start of a new install: nothing is stored yet, so there is nothing to carry over.
    }
}
