package com.norbemex.sdk.db;

import java.util.List;

import kotlin.coroutines.d_2;

/**
 * Access to SuggestAdInfo rows; only selectSuggestAds returns its result directly.
 */
public interface SuggestAdInfoDao {
    List<SuggestAdInfo> selectSuggestAds(String keyword);

    Object insertOrUpdate(SuggestAdInfo suggestAdInfo, d_2 dcont);

    Object deleteNotInList(List<Long> validIds, d_2 dcont);

    Object getAllSuggestAdInfos(d_2 dcont) throws Exception;
}
