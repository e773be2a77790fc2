/*
 * Checks and requests runtime permissions and reports the outcome through a single stored
 * callback. requestPermissions answers at once when all are already granted; otherwise it stores
 * the callback and asks the system. The host must forward the result to
 * onRequestPermissionsResult, which reports after a 250 ms delay. One shared instance built from
 * the application context holds the callback.
 */
package com.zenvovan.keyboard.sdk.util

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.fragment.app.Fragment

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zenvovan.keyboard.sdk.config.RequestCode

public class PermissionUtil private constructor(context: Context?) {

    private val context = context
    private var callback: RequestPermissionCallback? = null

    public interface RequestPermissionCallback {
        public fun onRequestPermission(permit: Boolean)
    }

    public fun isPermit(permissions: Array<String>): Boolean {
        if (context == null) {
            return false
        }
        // An empty array counts as granted; a null context counts as not granted.
        var result = true
        for (permission in permissions) {
            val permit = ContextCompat.checkSelfPermission(context, permission)
            if (permit != PackageManager.PERMISSION_GRANTED) {
                result = false
                break
            }
        }
        return result
    }

    public fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_PERMISSION) {
            var permit = grantResults.isNotEmpty()
            // Any denied entry gives false, and so does an empty grantResults (a dismissed dialog).
            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permit = false
                }
            }
            // The callback is not cleared after reporting, so a later result with the same code
            // reaches it again.
            ThreadUtil.callDelayed({ callback?.onRequestPermission(permit) }, 250L)
        }
    }

    public fun requestPermissions(activity: Activity?, permissions: Array<String>, callback: RequestPermissionCallback?) {
        if (isPermit(permissions)) {
            callback?.onRequestPermission(true)
            return
        }
        // A newer request overwrites the stored callback, so only the latest caller hears the
        // result.
        this.callback = callback
        // Throws when activity is null.
        ActivityCompat.requestPermissions(activity!!, permissions, REQUEST_PERMISSION)
    }

    public fun requestPermissions(fragment: Fragment, permissions: Array<String>, callback: RequestPermissionCallback?) {
        if (isPermit(permissions)) {
            callback?.onRequestPermission(true)
            return
        }
        this.callback = callback
        // The fragment receives this result first and must forward it to
        // onRequestPermissionsResult here for the callback to run.
        fragment.requestPermissions(permissions, REQUEST_PERMISSION)
    }

    public companion object {

        private const val REQUEST_PERMISSION = RequestCode.PERMISSIONS
        private var instance: PermissionUtil? = null
        /**
         * First call fixes the context; contexts passed later are ignored.
         */
        public fun sharedInstance(context: Context?): PermissionUtil? {
            if (instance == null) {
                instance = PermissionUtil(context?.applicationContext)
            }
            return instance
        }
    }
}
