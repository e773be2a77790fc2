/*
 * Fetches the keyboard-startup banner and shows it in the AdView in place of its other layouts. A
 * tap dispatches on the event type. ANYPOINT requests points off the main thread and shows a
 * modal. GACHA, FORM and BannerOnly open the banner transition URL in a new task.
 */
package com.norbemex.sdk

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.ContextCompat
import com.norbemex.sdk.net.EventType
import com.norbemex.sdk.net.KeyboardStartupRes
import com.squareup.picasso.Picasso
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * POIKEY キーボード起動時のバナーを取得して表示する。
 * タップ時の表示・遷移は dispatchKeyboardStartup が行う。
 */
suspend fun poikeyKeyboardStartup(adView: AdView) {
    val poikeyHttpClient = adView.poikeyHttpClient
    // No dispatcher switch wraps this call, unlike the postGetAnyPoint request further down.
    val startupRes = poikeyHttpClient.postKeyboardStartup()

    // A missing response or an event_id of 0 leaves the view untouched.
    if (startupRes == null || startupRes.event_id == 0) {
        return
    }

    val eventId = startupRes.event_id.toString()
    // The current ad is hidden and every layout cleared before the banner layout is shown, so only
    // the banner remains visible.
    adView.onAdViewHide()
    adView.hideAllLayout()
    adView.poikeyBannerLayout.setVisibility(View.VISIBLE)

    // Picasso のシングルトン (PicassoProvider が初期化する) で読み込む
    val bannerImageUrl = startupRes.banner_image_url
    Picasso.get().load(bannerImageUrl).noFade().into(adView.poikeyBanner)

    // The title argument is a fixed label and the body is the event id.
    adView.adViewListener?.onAdLoaded("poikey banner eventId : ", eventId)
    // Each tap launches its own main-thread coroutine, so every tap runs a separate dispatch.
    adView.poikeyBannerLayout.setOnClickListener { view ->
        CoroutineScope(Dispatchers.Main).launch { dispatchKeyboardStartup(startupRes, adView, eventId, view) }
    }
}

/**
 * KeyboardStartupRes の event_type に応じた表示・遷移。
 * 分岐の後は必ず onAdFailedToLoad(9) を通知する。
 */
suspend fun dispatchKeyboardStartup(
    startupRes: KeyboardStartupRes,
    adView: AdView,
    eventId: String,
    parent: View
) {
    // event_type is compared with each EventType's value; any other value goes straight to the
    // listener call after the when.
    when (startupRes.event_type) {
        EventType.ANYPOINT.value -> {
            println("EventType ANYPOINT")
            // The request blocks its thread, so it runs off the main thread.
            val res = withContext(Dispatchers.IO) { adView.poikeyHttpClient.postGetAnyPoint(eventId) }
            // Both a null response and a missing modals_image_url lead to the error modal.
            if (res?.modals_image_url != null) {
                adView.adViewListener?.showPoikeyModal(
                    res.modals_image_url,
                    res.modals_transition_url
                )
            } else {
                adView.adViewListener?.showPoikeyErrorModal(
                    "デイリーポイントの獲得に失敗しました。お手数をおかけいたしますが再度お試しください。"
                )
            }
        }
        EventType.GACHA.value -> {
            val bannerTransitionUrl = startupRes.banner_transition_url
            val intent = Intent(
                "android.intent.action.VIEW",
                Uri.parse(bannerTransitionUrl)
            )
            // FLAG_ACTIVITY_NEW_TASK lets the view start an activity even when its context is not
            // an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextCompat.startActivity(adView.getContext(), intent, null)
        }
        EventType.FORM.value -> {
            println("EventType FORM (to form screen)")
            val bannerTransitionUrl = startupRes.banner_transition_url
            val intent = Intent(
                "android.intent.action.VIEW",
                Uri.parse(bannerTransitionUrl)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextCompat.startActivity(adView.getContext(), intent, null)
        }
        EventType.BannerOnly.value -> {
            println("EventType FORM (to form screen)")
            val bannerTransitionUrl = startupRes.banner_transition_url
            val intent = Intent(
                "android.intent.action.VIEW",
                Uri.parse(bannerTransitionUrl)
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ContextCompat.startActivity(adView.getContext(), intent, null)
        }
        else -> { /* 未対応の event_type はスキップ */ }
    }
    adView.adViewListener?.onAdFailedToLoad(9)
}
