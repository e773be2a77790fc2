/*
 * A stamp ad that shows its banner URL as its image, so equality compares banner URLs.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import org.json.JSONObject;

public final class BannerAd extends StampAd {

    public BannerAd(JSONObject json) {
        super(json);
    }

    @Override
    public String getImageURL() {
        return getBannerURL();
    }
}
