package com.zenvovan.keyboard.sdk.keyboard.stamp;

import json.JsonMap;

/**
 * Ad variant whose displayed image is the banner URL rather than the icon.
 */
public final class BannerAd extends StampAd {

    public BannerAd(JsonMap json) {
        super(json);
    }

    @Override
    public String getImageURL() {
        return getBannerURL();
    }
}
