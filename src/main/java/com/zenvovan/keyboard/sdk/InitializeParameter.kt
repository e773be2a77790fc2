/*
 * Holds the settings the SDK is initialized with, and can only be made through Builder. A caller
 * chains setters on newBuilder(), then build() checks that symbol and token were given and copies
 * every builder field into an immutable instance. The two keys stay private and are exposed
 * together through keys.
 */
package com.zenvovan.keyboard.sdk

import com.zenvovan.keyboard.sdk.model.ApplicationInfo

/** Parameter for SDK initialization. */
class InitializeParameter private constructor(
    val adjustToken: String?,
    val symbol: String,
    val token: String,
    private val keyOne: String?,
    private val keyTwo: String?,
    val hash: String?,
    val mediaId: String?,
    val sdkKey: String?,
    val unitId: String?,
    val yUnitId: String?,
    val zoneId: String?,
    /**
     * Flag determining whether to enable stamp sending
     */
    val isStampSendEnabled: Boolean,
    /**
     * Flag determining whether to enable stamp save
     */
    val isStampSaveEnabled: Boolean,
    val termOfUseURL: String?,
    val privacyPolicyURL: String?,
    val isServerPresetCustomThemeUsed: Boolean,
    /**
     * Flag to determine whether the development environment is used
     */
    val isDebug: Boolean
) {
    companion object {
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * Drops whichever key is null and keeps their order: keyOne "a" with keyTwo null gives ["a"],
     * and both null gives an empty list.
     */
    val keys: List<String> get() = listOfNotNull(keyOne, keyTwo)

    /**
     * Mutable and reusable: each build() call creates a new instance from the current values, so
     * later setter calls don't affect objects already built.
     */
    class Builder {
        // Symbol and token start null and are the only values build() requires.
        private var symbol: String? = null
        private var token: String? = null
        private var keyOne: String? = null
        private var keyTwo: String? = null
        private var hash: String? = null
        private var mediaId: String? = null
        private var sdkKey: String? = null
        private var zoneId: String? = null
        private var unitId: String? = null
        private var yUnitId: String? = null
        private var termOfUseUrl: String? = null
        private var privacyPolicyUrl: String? = null

        // Unless the setters are called, debug and this theme flag stay false, and both stamp
        // flags follow the ApplicationInfo column defaults, counted as enabled only when that
        // default is the Int 1.
        private var serverPresetCustomThemeUsed: Boolean = false

        /**
         * Flag to determine whether the development environment is used
         */
        private var debug = false
        private var adjustToken: String? = null

        /**
         * Flag determining whether to enable stamp sending
         */
        private var stampSendEnabled = (ApplicationInfo.Column.STAMP_SEND_ENABLED.defaultValue as Int) == 1

        /**
         * Flag determining whether to enable stamp save
         */
        private var stampSaveEnabled = (ApplicationInfo.Column.STAMP_SAVE_ENABLED.defaultValue as Int) == 1

        // Sets both required values at once; build() fails until this has been called.
        fun adInfo(symbol: String, token: String): Builder {
            this.symbol = symbol
            this.token = token
            return this
        }

        fun adjustToken(adjustToken: String?): Builder {
            this.adjustToken = adjustToken
            return this
        }

        // A null argument clears any value set earlier, so keys then has fewer entries.
        fun setKeys(keyOne: String?, keyTwo: String?, hash: String?): Builder {
            this.keyOne = keyOne
            this.keyTwo = keyTwo
            this.hash = hash
            return this
        }

        fun mediaId(mediaId: String?): Builder {
            this.mediaId = mediaId
            return this
        }

        fun sdkKey(sdkKey: String?): Builder {
            this.sdkKey = sdkKey
            return this
        }

        fun zoneId(zoneId: String?): Builder {
            this.zoneId = zoneId
            return this
        }

        fun stampSendEnabled(isEnabled: Boolean): Builder {
            this.stampSendEnabled = isEnabled
            return this
        }

        fun stampSaveEnabled(isEnabled: Boolean): Builder {
            this.stampSaveEnabled = isEnabled
            return this
        }

        fun termOfUseURL(termOfUseUrl: String?): Builder {
            this.termOfUseUrl = termOfUseUrl
            return this
        }

        fun privacyPolicyURL(privacyPolicyUrl: String?): Builder {
            this.privacyPolicyUrl = privacyPolicyUrl
            return this
        }

        fun isServerPresetCustomThemeUsed(
            serverPresetCustomThemeUsed: Boolean
        ): Builder {
            this.serverPresetCustomThemeUsed = serverPresetCustomThemeUsed
            return this
        }

        // This value is only carried into InitializeParameter.isDebug; ApiClient reads its own
        // flag from the ApplicationInfo held by DatabaseManager.
        fun isDebug(debug: Boolean): Builder {
            this.debug = debug
            return this
        }

        // Throws IllegalStateException with the given message when symbol or token is still null;
        // all other fields may stay null or at their defaults.
        fun build(): InitializeParameter {
            val symbol = checkNotNull(this.symbol) {
                "KeyboardSDKのSYMBOLを入力してください。"
            }
            val token = checkNotNull(this.token) {
                "KeyboardSDKのTOKENを入力してください"
            }
            // Arguments are positional and must follow the constructor order; many share the type
            // String? or Boolean, so a swap would still compile.
            return InitializeParameter(
                adjustToken,
                symbol,
                token,
                keyOne,
                keyTwo,
                hash,
                mediaId,
                sdkKey,
                unitId,
                yUnitId,
                zoneId,
                stampSendEnabled,
                stampSaveEnabled,
                termOfUseUrl,
                privacyPolicyUrl,
                serverPresetCustomThemeUsed,
                debug
            )
        }
    }
}
