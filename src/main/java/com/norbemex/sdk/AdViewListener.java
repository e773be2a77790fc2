/*
 * Callbacks from the ad view to its host; beyond loading and sizing, they also cover Poikey result
 * and error modals, the gacha sticker animation, and leaving the application.
 */
package com.norbemex.sdk;

/**
 * 广告视图监听器
 * - 广告加载成功
 * - 广告加载失败
 * - 广告调整视图高度
 * - 点击建议词事件(提交 text)
 */
public interface AdViewListener {
    void onAdLoaded(String text, String adType);

    void onAdFailedToLoad(int errorCode);

    void onAdViewHeightChanged(int height);

    void onClickSuggestWord(String text);

    void showPoikeyModal(String icon, String text);

    void showPoikeyErrorModal(String message);

    void showPoikeyGachaAnimation(String variationName, String stickerName, String stickerImgUrl);

    void onAdLeftApplication();
}
