/*
 * A stamp ad that shows its icon URL as its image, so equality compares icon URLs.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import org.json.JSONObject;

public final class ImageAd extends StampAd {

    public ImageAd(JSONObject json) {
        super(json);
    }

    @Override
    public String getImageURL() {
        return getIconURL();
    }
}
