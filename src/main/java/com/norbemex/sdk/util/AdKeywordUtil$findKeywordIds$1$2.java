package com.norbemex.sdk.util;

import android.os.Handler;

import com.norbemex.sdk.db.Keyword;
import com.norbemex.sdk.manipulator.KeywordManipulator;

import java.util.List;

/**
 * The caller's callback always runs posted on the handler's looper, whatever thread findAsync
 * completes on.
 */
public final class AdKeywordUtil$findKeywordIds$1$2 implements KeywordManipulator.FindCallback {
    final Handler handler;
    final List<byte[]> cipherBytesList;
    final AdKeywordUtil.FindKeywordCallback callback;

    public AdKeywordUtil$findKeywordIds$1$2(Handler handler, List<byte[]> cipherBytesList, AdKeywordUtil.FindKeywordCallback callback) {
        this.handler = handler;
        this.cipherBytesList = cipherBytesList;
        this.callback = callback;
    }

    @Override
    public void onComplete(List<Keyword> keywords) {
        handler.post(() -> deliverKeywords(cipherBytesList, keywords, callback));
    }

    /**
     * The same keyword list is both handed back and scanned for the longest match id.
     */
    private static final void deliverKeywords(List cipherBytesList, List keywords, AdKeywordUtil.FindKeywordCallback callback) {
        callback.onComplete(keywords, AdKeywordUtil.INSTANCE.getLongestKeywordId(cipherBytesList, keywords));
    }
}
