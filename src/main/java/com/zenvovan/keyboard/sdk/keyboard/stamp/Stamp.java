package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.text.TextUtils;

import org.json.JSONObject;

public final class Stamp {

    private String copyright;
    private final String id;
    private String imageUrl;
    private final String name;
    private final String thumbnailUrl;

    public Stamp(JSONObject json) {
        this.id = json.optString("id");
        this.name = json.optString("name");
        this.thumbnailUrl = json.optString("thumbnail");
        this.imageUrl = json.optString("image");
        JSONObject creator = json.optJSONObject("creator");
        if (creator != null) {
            this.copyright = creator.optString("copyright");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Stamp)) {
            return false;
        }
        // Two stamps are equal when their ids match; every other field is ignored.
        return TextUtils.equals(this.id, ((Stamp) obj).id);
    }

    public String getCopyright() {
        return this.copyright;
    }

    public String getId() {
        return this.id;
    }

    public String getImageURL() {
        return this.imageUrl;
    }

    public String getName() {
        return this.name;
    }

    public String getThumbnailURL() {
        return this.thumbnailUrl;
    }

    public boolean hasImageURL() {
        // False for both a null and an empty image URL.
        return !TextUtils.isEmpty(this.imageUrl);
    }

    public void update(JSONObject json) {
        this.imageUrl = json.optString("image");
        JSONObject creator = json.optJSONObject("creator");
        if (creator != null) {
            this.copyright = creator.optString("copyright");
        }
    }
}
