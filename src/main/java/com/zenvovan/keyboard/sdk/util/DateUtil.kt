/*
 * Formats and parses dates with SimpleDateFormat, defaulting to the pattern yyyy-MM-dd kk:mm:ss in
 * Locale.US; kk counts hours 1 to 24, so midnight prints as 24. A new formatter is built on each
 * call, and parse returns null on any exception.
 */
package com.zenvovan.keyboard.sdk.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    @JvmOverloads
    fun format(date: Date?, pattern: String? = "yyyy-MM-dd kk:mm:ss", locale: Locale? = Locale.US): String {
        val formatter = SimpleDateFormat(pattern, locale)
        return formatter.format(date)
    }

    @JvmOverloads
    fun parse(text: String?, pattern: String? = "yyyy-MM-dd kk:mm:ss", locale: Locale? = Locale.US): Date? {
        val formatter = SimpleDateFormat(pattern, locale)
        try {
            return formatter.parse(text)
        } catch (e: Exception) {
            return null
        }
    }

    fun format(date: Date?, locale: Locale?): String {
        return format(date, "yyyy-MM-dd kk:mm:ss", locale)
    }

    fun parse(text: String?, locale: Locale?): Date? {
        return parse(text, "yyyy-MM-dd kk:mm:ss", locale)
    }
}
