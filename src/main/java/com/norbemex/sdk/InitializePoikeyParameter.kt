/*
 * Holds a key, device id and debug flag for initialization. Its Builder has a single setter that
 * sets all three together. Calling build without setParams gives empty strings and false.
 */
package com.norbemex.sdk

class InitializePoikeyParameter(
    val key: String,
    val deviceId: String,
    val isPoikeyDebug: Boolean
) {
    /**
     * A new list is built on each read, with key first and deviceId second.
     */
    val keys: List<String>
        get() = listOf(key, deviceId)

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder {
        private var key: String = ""
        private var deviceId: String = ""
        private var isPoikeyDebug: Boolean = false
        fun setParams(key: String, deviceId: String, isPoikeyDebug: Boolean): Builder {
            this.key = key
            this.deviceId = deviceId
            this.isPoikeyDebug = isPoikeyDebug
            return this
        }

        fun build(): InitializePoikeyParameter {
            return InitializePoikeyParameter(key, deviceId, isPoikeyDebug)
        }

    }

}
