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

    /**
     * Built from one recommendation entry holding id, name, thumbnail and a recommend_stamps list.
     */
    public Recommend(JSONObject json) {
        String s = json.optString("id");
        this.id = s;
        s = json.optString("name");
        this.name = s;
        s = json.optString("thumbnail");
        this.thumbnail = s;
        List stamps = new ArrayList();
        JSONArray arr = json.optJSONArray("recommend_stamps");
        // An absent list leaves stamps empty, never null.
        if (arr != null) {
            int i = 0;
            int size = arr.length();
            while (i < size) {
                int i2 = i + 1;
                JSONObject json2 = arr.optJSONObject(i);
                // Each item wraps its stamp under a "stamp" key; non-map items or items without
                // that key are skipped without stopping the loop.
                if (json2 != null) {
                    json2 = json2.optJSONObject("stamp");
                }
                if (json2 != null) {
                    stamps.add(new Stamp(json2));
                }
                i = i2;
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
