/*
 * Base class for a stamp-panel ad parsed from JSON. It holds the icon and banner URLs, the title,
 * the description, the impression URLs and the click URL. Each subclass picks which URL
 * getImageURL returns. An impressed flag lets callers record that the impression was already
 * handled.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class StampAd {

    private final String bannerUrl;
    private final String clickUrl;
    private final String desc;
    private final String iconUrl;
    private final List<String> impressionUrls;
    private boolean impressed;
    private final String title;

    public StampAd(JSONObject json) {
        this.iconUrl = json.optString("icon_url");
        this.bannerUrl = json.optString("banner_url");
        this.title = json.optString("title");
        this.desc = json.optString("desc");
        List<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray("imp_urls");
        if (array != null && array.length() > 0) {
            int i = 0;
            int size = array.length();
            while (i < size) {
                // optString turns each element into a string, and a JSON null element becomes an
                // empty string.
                list.add(array.optString(i));
                i++;
            }
        }
        this.impressionUrls = list;
        this.clickUrl = json.optString("click_url");
        // Starts false; setImpressed is the only code that changes it, and it only ever sets it to
        // true.
        this.impressed = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof StampAd)) {
            return false;
        }
        // Equality depends on the subclass's chosen image URL. So a BannerAd and an ImageAd with
        // the same title and description are equal when one's banner URL matches the other's icon
        // URL.
        return TextUtils.equals(this.title, ((StampAd) obj).title) && TextUtils.equals(this.desc, ((StampAd) obj).desc) && TextUtils.equals(getImageURL(), ((StampAd) obj).getImageURL());
    }

    public final String getBannerURL() {
        return this.bannerUrl;
    }

    public final String getClickURL() {
        return this.clickUrl;
    }

    public abstract String getImageURL();

    public final String getIconURL() {
        return this.iconUrl;
    }

    public final List<String> getImpressionURLs() {
        return this.impressionUrls;
    }

    public final boolean isImpressed() {
        return this.impressed;
    }

    public final void setImpressed() {
        this.impressed = true;
    }
}
