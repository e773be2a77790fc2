/*
 * Declares Keyword table access, and builds bulk insert and delete by calling the single-row
 * operations once per list element.
 */
package com.norbemex.sdk.db;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class KeywordDao {
    public abstract long getMaxId();

    public abstract List<Keyword> findByHash(List<byte[]> hashes, int limit);

    public abstract void insert(Keyword keyword);

    public abstract void delete(long id);

    /**
     * Each insert runs in its own transaction, so rows inserted before a failing element stay
     * committed unless the caller holds a transaction.
     */
    public void bulkInsert(List<Keyword> keywords) {
        Intrinsics.checkNotNullParameter(keywords, "keywords");
        for (final Keyword keyword : keywords) {
            insert(keyword);
        }
    }

    public void bulkDelete(List<Long> ids) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        // Unboxes each id, so a null element throws partway through the list.
        for (final long id : ids) {
            delete(id);
        }
    }
}
