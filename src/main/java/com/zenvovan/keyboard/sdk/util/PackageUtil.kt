/*
 * Reads this app's display name, FileProvider authority and version name from the package manager,
 * each returning null when there is no context or the entry is missing. The shared instance keeps
 * the first context it is given, and building any instance logs the app name.
 */
package com.zenvovan.keyboard.sdk.util

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import androidx.core.content.FileProvider

public class PackageUtil(private val context: Context?) {

    init {
        val applicationName = getApplicationName()
        // Logs the label at debug level only when it could be read.
        if (applicationName != null) {
            Log.d("PackageUtil", applicationName)
        }
    }

    public fun getApplicationName(): String? {
        try {
            return context?.let {
                val pm = context.packageManager
                // The label comes from this package's application info; a missing package gives
                // null.
                val ai = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                ai.loadLabel(pm).toString()
            }
        } catch (_: PackageManager.NameNotFoundException) { }
        return null
    }

    public fun getFileProviderAuthorities(): String? {
        return if (context == null) {
            null
        } else {
            try {
                // Looks up the androidx FileProvider component declared in this package; an app
                // that declares none gets null.
                context.packageManager?.getProviderInfo(
                    ComponentName(context, FileProvider::class.java),
                    PackageManager.GET_META_DATA
                )?.authority
            } catch (_: PackageManager.NameNotFoundException) {
                null
            }
        }
    }

    public fun getVersionName(): String? {
        if (context == null) {
            return null
        }
        var result: String? = null
        try {
            // Flags 0 requests no extra package data, since only versionName is read.
            result = context.packageManager.getPackageInfo(
                context.packageName,
                0
            ).versionName
        } catch (_: PackageManager.NameNotFoundException) { }
        return result
    }

    public companion object {
        private var instance: PackageUtil? = null

        @JvmStatic
        public fun sharedInstance(context: Context?): PackageUtil? {
            // Later calls return the first instance whatever context they pass.
            if (instance == null) {
                instance = PackageUtil(context)
            }
            return instance
        }
    }
}
