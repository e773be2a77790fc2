/*
 * Declares the keyword table operations: id searches, max id, and single inserts and deletes. The
 * bulk helpers loop over the single-row methods.
 */
package com.norbemex.sdk.db;

import java.util.List;

public abstract class SuggestKeywordDao {
    public abstract long getMaxId();

    public abstract List<Long> findIdsByKeyword(String keyword, List<Long> excludeIds);

    public abstract List<Long> findIdsByKeywordForward(String keyword);

    public abstract List<Long> findIdsByNormalizedKeyword(String normalizedKeyword, List<Long> excludeIds);

    public abstract List<Long> findIdsByNormalizedKeywordForward(String normalizedKeyword, List<Long> excludeIds);

    public abstract void insert(SuggestKeyword suggestKeyword);

    public abstract void delete(long id);

    public void bulkInsert(SuggestKeyword[] suggestKeywords) {
        for (SuggestKeyword suggestKeyword : suggestKeywords)
            insert(suggestKeyword);
    }

    /**
     * Each id is unboxed for delete(long), so a null element throws NullPointerException partway
     * through the list.
     */
    public void bulkDelete(List<Long> ids) {
        for (Long id : ids)
            delete(id);
    }
}
