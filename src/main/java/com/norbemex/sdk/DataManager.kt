/*
 * Holds six manipulators plus a lazily created DataManager that getInstance returns. The
 * properties are var, so a caller can replace a manipulator after construction.
 */
package com.norbemex.sdk

import android.content.Context
import com.norbemex.sdk.manipulator.AdUserInfoManipulator
import com.norbemex.sdk.manipulator.AnimationManipulator
import com.norbemex.sdk.manipulator.KeywordManipulator
import com.norbemex.sdk.manipulator.PoikeyInfoManipulator
import com.norbemex.sdk.manipulator.StockKeywordsManipulator
import com.norbemex.sdk.manipulator.SuggestKeywordManipulator

/**
 * 各 Manipulator を保持するデータ管理クラス。
 */
class DataManager(context: Context) {
    /**
     * Each manipulator is built at construction from the same context; the stock keywords are the
     * shared instance that loadAsync fills.
     */
    var adUserInfo: AdUserInfoManipulator = AdUserInfoManipulator(context)
    var keywords: KeywordManipulator = KeywordManipulator(context)
    /**
     * The !! throws when the stock keywords instance comes back null, and that exception aborts
     * the DataManager constructor.
     */
    var stockKeywords: StockKeywordsManipulator = StockKeywordsManipulator.getInstance(context)!!
    var suggestKeywords: SuggestKeywordManipulator = SuggestKeywordManipulator(context)
    var animations: AnimationManipulator = AnimationManipulator(context)
    var poikeyInfo: PoikeyInfoManipulator = PoikeyInfoManipulator(context)

    companion object {
        private var sharedInstance: DataManager? = null

        // The context is used only by the first call that creates the instance; later calls return
        // that same instance and ignore their argument.
        fun getInstance(context: Context): DataManager? {
            if (sharedInstance == null) {
                sharedInstance = DataManager(context)
            }
            return sharedInstance
        }
    }
}
