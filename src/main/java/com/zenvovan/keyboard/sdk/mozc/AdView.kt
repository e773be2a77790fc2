/*
 * Extends the norbemex SDK ad view so that two listeners can receive its callbacks. At
 * construction it registers a single forwarding listener with the superclass. That forwarder
 * relays each event to an internal listener and an external listener, skipping either one while it
 * is null. The public setAdViewListener only replaces the external slot, so callers cannot
 * displace the forwarder, and setInternalAdViewListener fills the other slot.
 */
package com.zenvovan.keyboard.sdk.mozc

import android.content.Context
import android.util.AttributeSet

import com.norbemex.sdk.AdViewListener

class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : com.norbemex.sdk.AdView(context, attrs, defStyleAttr) {

    /**
     * Set through the overridden setAdViewListener.
     */
    private var externalListener: AdViewListener? = null
    /**
     * Set through setInternalAdViewListener. Every callback except onClickSuggestWord reaches this
     * listener first.
     */
    private var internalListener: AdViewListener? = null

    init {
        // This must call super explicitly. The override below only stores the external listener,
        // so an unqualified call would never register the forwarder with the base view.
        super.setAdViewListener(object : AdViewListener {
            override fun onAdFailedToLoad(errorCode: Int) {
                internalListener?.onAdFailedToLoad(errorCode)
                externalListener?.onAdFailedToLoad(errorCode)
            }

            override fun onAdLeftApplication() {
                internalListener?.onAdLeftApplication()
                externalListener?.onAdLeftApplication()
            }

            override fun onAdLoaded(adId: String?, adType: String?) {
                internalListener?.onAdLoaded(adId, adType)
                externalListener?.onAdLoaded(adId, adType)
            }

            override fun onAdViewHeightChanged(heightDp: Int) {
                internalListener?.onAdViewHeightChanged(heightDp)
                externalListener?.onAdViewHeightChanged(heightDp)
            }

            // The order is reversed here: the external listener handles a suggested word before
            // the internal one does.
            override fun onClickSuggestWord(words: String?) {
                externalListener?.onClickSuggestWord(words)
                internalListener?.onClickSuggestWord(words)
            }

            override fun showPoikeyErrorModal(error_message: String) {
                internalListener?.showPoikeyErrorModal(error_message)
                externalListener?.showPoikeyErrorModal(error_message)
            }

            override fun showPoikeyGachaAnimation(
                modal_image_url: String,
                gacha_anim_image_url: String,
                eventId: String
            ) {
                internalListener?.showPoikeyGachaAnimation(modal_image_url, gacha_anim_image_url, eventId)
                externalListener?.showPoikeyGachaAnimation(modal_image_url, gacha_anim_image_url, eventId)
            }

            override fun showPoikeyModal(modal_image_url: String, eventId: String?) {
                internalListener?.showPoikeyModal(modal_image_url, eventId)
                externalListener?.showPoikeyModal(modal_image_url, eventId)
            }

        })
    }

    /**
     * Does not reach the superclass. Passing null clears only the external slot, and the internal
     * listener keeps receiving events.
     */
    override fun setAdViewListener(listener: AdViewListener?) {
        externalListener = listener
    }

    /** for internal use only. do not use in public outside. */
    fun setInternalAdViewListener(listener: AdViewListener?) {
        internalListener = listener
    }

}
