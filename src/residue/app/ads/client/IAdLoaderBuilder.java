/*
 * Binder interface for configuring an ad loader. Setters register listeners and callbacks for ads,
 * publisher views, rewarded, video, native, size, paid events, metadata and events. Custom native
 * listeners are registered in pairs under a string key. loadAdWithRequest takes a zzbgb with
 * IAdParams, and getAdLoader returns the IAdLoader.
 */
package app.ads.client;

import android.os.IInterface;

import com.google.android.gms.internal.ads.zzbee;
import com.google.android.gms.internal.ads.zzbfo;
import com.google.android.gms.internal.ads.zzbfr;
import com.google.android.gms.internal.ads.zzbfu;
import com.google.android.gms.internal.ads.zzbfx;
import com.google.android.gms.internal.ads.zzbgb;
import com.google.android.gms.internal.ads.zzbge;
import com.google.android.gms.internal.ads.zzbkq;
import com.google.android.gms.internal.ads.zzbkz;

import options.AdMetadataOptions;
import options.PaidEventOptions;

public interface IAdLoaderBuilder extends IInterface {
    IAdLoader getAdLoader();

    void setAdListener(zzbfo zzbfoVar);

    void setOnPublisherAdViewListener(zzbfr zzbfrVar);

    /**
     * Registers both listeners under the given string key.
     */
    void addCustomNativeAdListener(String str, zzbfx zzbfxVar, zzbfu zzbfuVar);

    void setRewardedAdListener(zzbkz zzbkzVar);

    void loadAdWithRequest(zzbgb zzbgbVar, IAdParams adParams);

    void setVideoAdListener(zzbge zzbgeVar);

    void setAdCallback(IAdLoadListener iAdLoadListener);

    void setOnPaidEventListener(PaidEventOptions paidEventOptions);

    void setAdSizeCallback(zzbkq zzbkqVar);

    void setNativeAdListener(zzbee zzbeeVar);

    void setOnAdMetadataListener(AdMetadataOptions adMetadataOptions);

    void setEventListener(IAdEventListener iAdEventListener);
}
