/*
 * Rounds the corners of a downloaded icon and puts it in the AdView's icon image view, unless the
 * request failed or the ad's icon URL has since changed.
 */
package com.norbemex.sdk

import android.graphics.Bitmap
import android.text.TextUtils
import com.norbemex.sdk.model.OmegaAd
import com.norbemex.sdk.net.HTTPClient
import com.norbemex.sdk.util.BitmapUtil

/**
 * アイコン画像取得後のコールバック。
 */
class IconBitmapCallback(
    private val iconUrl: String,
    private val omegaAd: OmegaAd,
    private val adView: AdView
) : HTTPClient.AsBitmapCallback {

    override fun onComplete(bitmap: Bitmap?, exception: Exception?, httpResultCode: Int) {
        if (exception != null) return
        // The URL captured when the request was made must still equal the ad's iconURL, or this
        // download is dropped.
        if (!TextUtils.equals(iconUrl, omegaAd.iconURL)) return
        val density = adView.resources.displayMetrics.density
        // The radius is converted from dp to pixels, so a density of 2.0 doubles
        // ICON_CORNER_RADIUS_DP.
        BitmapUtil.INSTANCE.createRoundRectBitmap(bitmap, AdView.ICON_CORNER_RADIUS_DP * density, object : BitmapUtil.CreateBitmapCallback {
            override fun onCreateBitmap(bitmap: Bitmap?) {
                adView.iconAdImageView.setImageBitmap(bitmap)
            }
        })
    }
}
