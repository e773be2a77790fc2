/*
 * Carries initialization settings: a symbol and token, two debug flags, an optional adjust token,
 * and a key, iv and hash. The Builder gathers values through chained setters that return the same
 * builder, and build copies them into an InitializeParameter. Any value never set stays an empty
 * string, false or null. The key and iv are private and can be read only together through keys.
 */
package com.norbemex.sdk

class InitializeParameter(
    val symbol: String,
    val isPoikeyDebug: Boolean,
    val adjustToken: String?,
    val token: String,
    val isDebug: Boolean,
    private val key: String,
    private val iv: String,
    val hash: String
){
    /**
     * A new list is built on each read, with key at index 0 and iv at index 1.
     */
    val keys: List<String>
        get() = listOf(key, iv)

    companion object {
        @JvmStatic
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    class Builder {
        private var symbol: String = ""
        private var isPoikeyDebug: Boolean = false
        private var adjustToken: String? = null
        private var token: String = ""
        private var isDebug: Boolean = false
        private var key: String = ""
        private var iv: String = ""
        private var hash: String = ""
        /**
         * Symbol and token are set as a pair, so calling this again replaces both.
         */
        fun setSymbolAndToken(symbol: String, token: String): Builder {
            this.symbol = symbol
            this.token = token
            return this
        }

        fun setPoikeyDebug(isPoikeyDebug: Boolean): Builder {
            this.isPoikeyDebug = isPoikeyDebug
            return this
        }

        fun setAdjustToken(adjustToken: String?): Builder {
            this.adjustToken = adjustToken
            return this
        }

        fun setKeys(key: String, iv: String, hash: String): Builder {
            this.key = key
            this.iv = iv
            this.hash = hash
            return this
        }

        fun setDebug(isDebug: Boolean): Builder {
            this.isDebug = isDebug
            return this
        }

        /**
         * Each call makes a new object from the builder's current values, so the builder can be
         * changed and reused.
         */
        fun build(): InitializeParameter {
            return InitializeParameter(symbol, isPoikeyDebug, adjustToken, token, isDebug, key, iv, hash)
        }

    }
}
