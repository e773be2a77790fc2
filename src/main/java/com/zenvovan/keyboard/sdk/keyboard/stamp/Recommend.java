/*
 * Builds a recommendation group from JSON: an id, a name, a thumbnail and its stamps. Every field
 * is read once in the constructor and never changes afterwards.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Recommend {

    private final String id;
    private final String name;
    private final List<Stamp> stamps;
    private final String thumbnail;

    public Recommend(JSONObject json) {
        // optString gives an empty string for a missing key, so these fields are never null.
        this.id = json.optString("id");
        this.name = json.optString("name");
        this.thumbnail = json.optString("thumbnail");
        List<Stamp> stamps = new ArrayList<>();
        // With no array under this key, the stamp list stays empty instead of null.
        JSONArray arr = json.optJSONArray("recommend_stamps");
        if (arr != null) {
            int i = 0;
            int size = arr.length();
            while (i < size) {
                JSONObject stampJson = arr.optJSONObject(i);
                if (stampJson != null) {
                    // Each array entry must wrap its stamp under a "stamp" key. For example,
                    // [{"stamp":{...}}, 5, {}] yields one Stamp, because the number is not an
                    // object and the empty object has no "stamp" key.
                    stampJson = stampJson.optJSONObject("stamp");
                }
                if (stampJson != null) {
                    stamps.add(new Stamp(stampJson));
                }
                i++;
            }
        }
        this.stamps = stamps;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public List<Stamp> getStamps() {
        return this.stamps;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }
}
