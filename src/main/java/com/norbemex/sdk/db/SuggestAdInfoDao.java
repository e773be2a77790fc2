/*
 * Data-access contract for suggest ad rows: keyword lookup and bulk insert are synchronous, while
 * insertOrUpdate, deleteNotInList and getAllSuggestAdInfos take a Continuation and return Object.
 */
package com.norbemex.sdk.db;

import kotlin.coroutines.Continuation;

import java.util.List;


public interface SuggestAdInfoDao {
    List<SuggestAdInfo> selectSuggestAds(String keyword);

    void insertAll(List<SuggestAdInfo> suggestAdInfos);

    Object insertOrUpdate(SuggestAdInfo suggestAdInfo, Continuation continuation);

    Object deleteNotInList(List<Long> validIds, Continuation continuation);

    Object getAllSuggestAdInfos(Continuation continuation) throws Exception;
}
