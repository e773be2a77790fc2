package com.norbemex.sdk.db;

import java.util.List;

import jb.a;

public abstract class KeywordDao {
    public abstract long getMaxId();

    public abstract List<Keyword> findByHash(List<byte[]> hashes, int limit);

    public abstract void insert(Keyword keyword);

    public abstract void delete(long id);

    /**
     * Each insert runs in its own transaction, so a failure partway keeps the rows already stored.
     */
    public void bulkInsert(List<Keyword> keywords) {
        a.q(keywords, "keywords");
        for (final Keyword keyword : keywords) {
            insert(keyword);
        }
    }

    public void bulkDelete(List<Long> ids) {
        a.q(ids, "ids");
        for (final long id : ids) {
            delete(id);
        }
    }
}
