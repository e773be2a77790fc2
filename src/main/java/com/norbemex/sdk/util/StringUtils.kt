/*
 * Normalizes text for keyword matching and tests whether a text is plain ASCII; normalizeSuggest
 * is the null-tolerant form of normalize.
 */
package com.norbemex.sdk.util

import java.text.Normalizer
import java.util.Locale

/**
 * Text normalization for keyword lookups.
 */
object StringUtils {
    /**
     * NFKC folds full-width and compatibility forms, so "ＡＢＣ" and "ABC" give "abc".
     */
    @JvmStatic
    fun normalize(text: String): String? {
        // Locale.ROOT lowercases the same way on every device, so "I" becomes "i" even under a
        // Turkish locale. The result is never null despite the return type.
        return Normalizer.normalize(text, Normalizer.Form.NFKC).lowercase(Locale.ROOT).trim()
    }

    /**
     * True when every character is ASCII, so the text can be split into words at spaces.
     */
    @JvmStatic
    fun isEnglish(text: String?): Boolean {
        if (text.isNullOrEmpty()) {
            return false
        }
        return text.all { it.code < 0x80 }
    }

    /**
     * Same form as the server's normalized suggest keywords; null stays null.
     */
    @JvmStatic
    fun normalizeSuggest(text: String?): String? {
        if (text == null) {
            return null
        }
        return normalize(text)
    }
}
