/*
 * Bridges a keyword hash lookup to the caller's keyword callback. It keeps the handler, the word
 * hashes that were looked up and the caller's callback. When the lookup ends, it posts a step that
 * reports the found keywords together with the id AdKeywordUtil picks from those hashes and
 * keywords.
 */
package com.norbemex.sdk.util;

import android.os.Handler;

import com.norbemex.sdk.db.Keyword;
import com.norbemex.sdk.manipulator.KeywordManipulator;

import java.util.List;

/**
 * The caller's callback always runs posted on the handler's looper, whatever thread findAsync
 * completes on.
 */
public final class KeywordLookupCallback implements KeywordManipulator.FindCallback {
    final Handler handler;
    final List<byte[]> wordHashes;
    final AdKeywordUtil.FindKeywordCallback callback;

    public KeywordLookupCallback(Handler handler, List<byte[]> wordHashes, AdKeywordUtil.FindKeywordCallback callback) {
        this.handler = handler;
        this.wordHashes = wordHashes;
        this.callback = callback;
    }

    @Override
    public void onComplete(List<Keyword> keywords) {
        handler.post(() -> deliverKeywords(wordHashes, keywords, callback));
    }

    /**
     * The same keyword list is both handed back and scanned for the longest match id.
     */
    private static final void deliverKeywords(List wordHashes, List keywords, AdKeywordUtil.FindKeywordCallback callback) {
        // The raw list types pass through to the caller unchanged.
        callback.onComplete(keywords, AdKeywordUtil.INSTANCE.getLongestKeywordId(wordHashes, keywords));
    }
}
