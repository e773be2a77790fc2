/*
 * Replaces the stored suggest-ad info with the given list. Rows whose id is not in the list are
 * deleted first, then each entry is inserted or updated. With a null database nothing happens.
 */
package com.norbemex.sdk

import com.norbemex.sdk.db.AppDatabase
import com.norbemex.sdk.db.SuggestAdInfo

/**
 * 提案広告情報の全入れ替え。リストにない行を削除し、各件を挿入または更新する。
 */
suspend fun syncSuggestAdInfos(listOfSuggestAdInfo: List<SuggestAdInfo>, db: AppDatabase?) {
    val listOfSuggestAdId = ArrayList<Long>(listOfSuggestAdInfo.size)
    for (info in listOfSuggestAdInfo) {
        listOfSuggestAdId.add(info.id)
    }
    db?.suggestAdInfoDao()?.deleteNotInList(listOfSuggestAdId)
    for (info in listOfSuggestAdInfo) {
        db?.suggestAdInfoDao()?.insertOrUpdate(info)
    }
}
