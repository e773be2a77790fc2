/*
 * Callbacks for clicks on ads, stamps and launch, and a package name.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

public interface StampEventListener {
    String getPackageName();

    void onClickAd(StampAd stampAd);

    void onClickLaunch();

    void onClickStamp(Stamp stamp);
}
