/*
 * Extends the Mozc-based input method service with a stamp panel, an animation overlay and
 * server-awarded points. onCreate wires the shared DatabaseManager and an ApiClient, and
 * onCreateInputView looks up the overlay and stamp views inside the MozcView; until then those
 * view fields stay null and the null-safe calls skip them. Each time the window is shown, stored
 * user info decides whether a login-bonus or lottery request goes out. The MessagePack reply is
 * scanned for awarded points, which are shown in a text dialog. While the stamp panel is visible
 * it computes the window insets instead of the parent.
 */
package com.zenvovan.keyboard.sdk

import android.inputmethodservice.InputMethodService
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import com.zenvovan.keyboard.sdk.database.DatabaseManager
import com.zenvovan.keyboard.sdk.http.HttpResponse
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampPreviewDialog
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampView
import com.zenvovan.keyboard.sdk.mozc.MozcBaseService
import com.zenvovan.keyboard.sdk.mozc.MozcView

import org.msgpack.core.MessagePack
import java.net.HttpURLConnection

/**
 * Subclasses must still supply whatever MozcBaseService leaves abstract; this class only overrides
 * hooks and adds the reward and stamp flows.
 */
abstract class KeyboardBaseService: MozcBaseService() {

    private var databaseManager: DatabaseManager? = null
    private var apiClient: ApiClient? = null
    /**
     * Holds at most one animation view, since every add or finish first removes all children.
     */
    private var keyboardAnimationLayout: RelativeLayout? = null
    private var stampView: StampView? = null

    override fun onCreate() {
        super.onCreate()
        databaseManager = DatabaseManager.sharedInstance(this)
        apiClient = ApiClient(this)
        // The same keys as the SDK's own client, which encrypt the requests and decrypt the replies.
        (application as? KeyboardApplication)?.getInitializeParameter()?.keys?.let {
            // The first two keys are used and any extras are ignored; with fewer than two the
            // client is left without keys.
            if (it.size >= 2) apiClient?.setKeys(it[0], it[1])
        }
        KeyboardSDK.sharedInstance(this)?.setupInService()
    }

    override fun onCreateInputView(): View {
        // Assumes the parent always inflates a MozcView; any other view type throws
        // ClassCastException here.
        val inputView = super.onCreateInputView() as MozcView
        keyboardAnimationLayout = inputView.findViewById(R.id.keyboard_animation_layout)
        val stampPreviewDialog = inputView.findViewById<StampPreviewDialog>(R.id.stamp_preview_dialog)
        // The dialog is initialised first because the stamp view is handed it during its own init.
        stampPreviewDialog.init(this)
        stampView = inputView.findViewById(R.id.stamp_view)
        stampView?.init(this, stampPreviewDialog)
        stampView?.setSkin(skin)
        return inputView
    }

    override fun onComputeInsets(outInsets: InputMethodService.Insets) {
        val window = window?.window
        // Both conditions are needed: without a dialog window the stamp view has nothing to size
        // against, so the default insets apply.
        if (stampView?.isShowing == true && window != null) {
            stampView!!.setInsets(outInsets, window)
        } else {
            super.onComputeInsets(outInsets)
        }
    }

    /**
     * Replaces the parent's symbol-key handling with the stamp panel.
     */
    override fun onSymbolKey() {
        showStampView()
    }

    override fun onWindowHidden() {
        // Clearing the overlay and hiding stamps before super means the next show starts with no
        // leftover animation or panel.
        if (keyboardAnimationLayout != null && keyboardAnimationLayout!!.childCount > 0) {
            keyboardAnimationLayout!!.removeAllViews()
        }
        stampView?.hide()
        super.onWindowHidden()
    }

    override fun onWindowShown() {
        super.onWindowShown()
        // Logged-out users trigger nothing; the login bonus takes precedence, and the lottery is
        // only checked when no bonus is due.
        databaseManager?.userInfo?.let {
            if (it.isLogin) {
                if (it.isLoginBonusTime) {
                    requestLoginBonus(it.userId)
                } else if (it.isLotteryTime) {
                    requestLotteryDraw(it.userId, it.lotteryCount)
                }
            }
        }
    }

    override fun <V : View?> setAnimationView(view: V) {
        if (keyboardAnimationLayout != null) {
            if (keyboardAnimationLayout!!.childCount > 0) {
                keyboardAnimationLayout!!.removeAllViews()
            }
            keyboardAnimationLayout!!.addView(
                view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun finishAnimation() {
        if (keyboardAnimationLayout != null) {
            if (keyboardAnimationLayout!!.childCount > 0) {
                keyboardAnimationLayout!!.removeAllViews()
            }
        }
    }

    private fun requestLoginBonus(userId: String) {
        // A missing ad info, symbol or token throws IllegalStateException out of onWindowShown,
        // since nothing here catches it.
        val adInfo = databaseManager?.adInfo ?: error("OmegaKeyboardSDKを初期化してください。")
        val symbol = adInfo.symbol ?: error("OmegaKeyboardSDKのSYMBOLを入力してください。")
        val token = adInfo.token ?: error("OmegaKeyboardSDKのTOKENを入力してください")

        val param = HashMap<String, Any>()
        param["s"] = symbol
        param["t"] = token
        // Without an ApiClient the version is sent as an empty string, though connect would not
        // run then anyway.
        param["v"] = apiClient?.versionName ?: ""
        param["u"] = userId

        apiClient?.connect(ApiClient.Api.LOGIN_BONUS, param) { response: HttpResponse? ->
            if (response != null && !response.isFailure) {
                // The time is recorded before parsing, so it is stored even if the body is empty,
                // unreadable or awards zero points.
                databaseManager?.updateLoginBonusTime()
                // A 204 reply has no body, so there is nothing to unpack or show.
                if (response.statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                } else {
                    try {
                        // The response body is a map; "get_point" holds the awarded points.
                        var point = 0
                        var unpacker = MessagePack.newDefaultUnpacker(response.data)
                        // If the key repeats, the last value wins; a non-map body or non-integer
                        // value throws and is caught below. Example: a map of get_point to 50
                        // shows a 50-point dialog, while 0 shows nothing.
                        for ((key, value) in unpacker.unpackValue().asMapValue().map()) {
                            if (key.asStringValue().asString() == "get_point") {
                                point = value.asIntegerValue().toInt()
                            }
                        }
                        unpacker.close()
                        if (point > 0) {
                            showLoginBonusDialog(point)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    fun showLoginBonusDialog(point: Int) {
        var text = "ログインボーナス！\n${point}ポイント獲得しました！"
        val loginBonusTextId = getStringId("keyboard_sdk_get_login_bonus_text")
        // getStringId yields 0 when no such resource exists, keeping the built-in text; otherwise
        // the resource is formatted with the point value.
        if (loginBonusTextId != 0) {
            text = getString(loginBonusTextId, point)
        }
        showTextDialog(text)
    }
    private fun requestLotteryDraw(userId: String, lotteryCount: Int) {
        // A count of zero or less sends no request but still records the lottery time.
        if (lotteryCount <= 0) {
            databaseManager?.updateLotteryTime()
            return
        }
        val adInfo = databaseManager?.adInfo ?: error("OmegaKeyboardSDKを初期化してください。")
        val symbol = adInfo.symbol ?: error("OmegaKeyboardSDKのSYMBOLを入力してください。")
        val token = adInfo.token ?: error("OmegaKeyboardSDKのTOKENを入力してください")

        val param = HashMap<String, Any>()
        param["s"] = symbol
        param["t"] = token
        param["v"] = apiClient?.versionName ?: ""
        param["u"] = userId
        param["n"] = lotteryCount

        apiClient?.connect(ApiClient.Api.LOTTERY, param) { response: HttpResponse? ->
            if (response != null && !response.isFailure) {
                // Unlike the login bonus there is no 204 check, so an empty body fails to unpack
                // and is only logged.
                databaseManager?.updateLotteryTime()
                try {
                    var point = 0
                    var unpacker = MessagePack.newDefaultUnpacker(response.data)
                    for ((key, value) in unpacker.unpackValue().asMapValue().map()) {
                        if (key.asStringValue().asString() == "get_point") {
                            point = value.asIntegerValue().toInt()
                        }
                    }
                    unpacker.close()
                    if (point > 0) {
                        showLotteryDialog(point)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    fun showLotteryDialog(point: Int) {
        var text = "特別ボーナス！\n${point}ポイント獲得しました！"
        val lotteryTextId = getStringId("keyboard_sdk_get_lottery_text")
        if (lotteryTextId != 0) {
            text = getString(lotteryTextId, point)
        }
        showTextDialog(text)
    }

    fun showStampView() {
        // Pending composition is committed first; the stamp check runs in the callback after that.
        submitCurrentInput { showStampIfAvailable() }
    }

    private fun showStampIfAvailable() {
        val appInfo = databaseManager?.applicationInfo
        // Missing application info is treated the same as stamps being disabled: a toast, and the
        // panel stays hidden.
        if (appInfo == null || !appInfo.isStampAvailable) {
            Toast.makeText(applicationContext, "現在スタンプ機能は利用できません", Toast.LENGTH_SHORT).show()
            return
        }
        stampView?.show()
    }

}
