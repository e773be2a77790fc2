/*
 * Data access contract for stored animations; the bulk helpers call insert or delete once per
 * element, in list or array order, and open no transaction of their own.
 */
package com.norbemex.sdk.db;

import java.util.Iterator;
import java.util.List;

public abstract class AnimationDao {
    public abstract void insert(Animation animation);

    public abstract List<Animation> findPreset(long lastId);

    public abstract List<Animation> findPresetWithId(long[] ids);

    public abstract List<Animation> findByKeyword(String input);

    public abstract long getMaxId();

    public abstract void delete(long id);

    public void bulkInsert(List<Animation> animations) {
        Iterator<Animation> it = animations.iterator();
        while (it.hasNext()) {
            insert(it.next());
        }
    }

    public void bulkDelete(long[] ids) {
        for (long id : ids) {
            delete(id);
        }
    }
}
