package com.zenvovan.keyboard.sdk.keyboard.stamp;

import json.JsonMap;

/**
 * Ad variant whose displayed image is the icon URL rather than the banner.
 */
public final class ImageAd extends StampAd {

    public ImageAd(JsonMap json) {
        super(json);
    }

    @Override
    public String getImageURL() {
        return getIconURL();
    }
}
