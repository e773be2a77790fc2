/*
 * Turns text into salted SHA-256 hashes of its substrings for keyword lookup, and converts maps
 * from dates to lists of ids into JSON and back. findKeywordIds posts queryKeywordIds 100 ms later
 * on the calling thread's looper. queryKeywordIds splits the text into at most 50 substrings,
 * longest first, and hashes each as salt plus word. It then passes the hashes to the keyword
 * store's findAsync with a KeywordLookupCallback that holds a main-looper handler, the hashes and
 * the caller's callback. getLongestKeywordId returns the id of the first hash in that order that
 * matches a keyword.
 */
package com.norbemex.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.norbemex.sdk.DataManager;
import com.norbemex.sdk.db.Keyword;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public final class AdKeywordUtil {
    public static final AdKeywordUtil INSTANCE = new AdKeywordUtil();

    /**
     * Keeps only whole seconds, so milliseconds are lost in a round trip through convertToJson and
     * convertToMap.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private AdKeywordUtil() {}

    /**
     * Formats each date with the default locale and keeps the input map's order through the
     * LinkedHashMap. JSONObject turns each id list into a JSON array. Two dates in the same second
     * give the same key, and the later entry overwrites the earlier one.
     */
    public final String convertToJson(Map<Date, ? extends List<Long>> stockedKeywords) {
        Map idsByDate = new LinkedHashMap();
        DateFormat formatter = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());
        for (Map.Entry entry : stockedKeywords.entrySet()) {
            String dateKey = formatter.format((Date) entry.getKey());
            idsByDate.put(dateKey, entry.getValue());
        }

        JSONObject json = new JSONObject(idsByDate);
        return json.toString();
    }

    /**
     * Any failure, such as bad JSON, a value that is not an array, an id that is not a number or
     * an unparsable key, discards all partial results and returns null.
     */
    public final Map<Date, List<Long>> convertToMap(String jsonString) {
        try {
            DateFormat formatter = new SimpleDateFormat(DATE_PATTERN, Locale.getDefault());

            HashMap stockedKeywords = new HashMap();
            JSONObject json = new JSONObject(jsonString);
            Iterator it = json.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                JSONArray idsJson = json.getJSONArray(key);


                ArrayList idsList = new ArrayList();
                for (int i = 0; i < idsJson.length(); i++) {
                    long id;

                    Object val = idsJson.get(i);
                    // Numbers are cut to long, so 3.7 becomes 3. Other values are parsed as text,
                    // so "42" gives 42. Anything else throws a JSONException, which the outer
                    // catch turns into null.
                    if (val instanceof Number) {
                        id = ((Number) val).longValue();
                    } else {
                        try {
                            id = Long.parseLong(val.toString());
                        } catch (Exception e) {
                            throw new JSONException("JSONArray[" + i + "] is not a long.", e);
                        }
                    }

                    idsList.add(id);
                }

                // Uses the same pattern and default locale as convertToJson, so keys written there
                // parse back here.
                Date date = formatter.parse(key);
                stockedKeywords.put(date, idsList);
            }

            return stockedKeywords;
        } catch (Exception e) {
            Logger.INSTANCE.error(e + "AdKeywordUtil convertToMap: ", e);
            return null;
        }
    }

    public interface FindKeywordCallback {
        void onComplete(List<Keyword> keywords, long longestKeywordId);
    }

    /**
     * With a null or empty salt the callback runs at once on the caller's thread, with an empty
     * list and id 0, and nothing is queried. Otherwise the no-argument Handler needs the calling
     * thread to have a Looper.
     */
    public final void findKeywordIds(Context context, String baseText, String salt, FindKeywordCallback callback) {
        if (Strings.isNullOrEmpty(salt)) {
            callback.onComplete(Collections.emptyList(), 0L);
            return;
        }

        // look the keywords up after a short delay on the current thread's looper
        new Handler().postDelayed(() -> queryKeywordIds(context, baseText, salt, callback), 100L);
    }

    // ####
    // private functions
    // ####


    private final void queryKeywordIds(Context context, String baseText, String salt, FindKeywordCallback callback) {
        // Passed on to the lookup callback so its results can be delivered on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        DataManager manager = new DataManager(context);

        // collect candidate substrings from text
        List<String> wordList = INSTANCE.listWholeWords(baseText);
        // hashes of all candidate words
        List wordHashes = new ArrayList();
        // Keeps the order of wordList, longest substring first, which getLongestKeywordId relies
        // on.
        Iterator it = wordList.iterator();
        while (it.hasNext()) {
            String word = (String) it.next();
            // hash every word with the salt
            AdKeywordUtil adKeywordUtil = INSTANCE;
            if (adKeywordUtil.getWordHash(word, salt) == null)
                continue;

            byte[] wordHash = adKeywordUtil.getWordHash(word, salt);
            if (wordHash == null)
                continue;
            wordHashes.add(wordHash);
        }

        // getting candidate keyword ids
        manager.getKeywords().findAsync(
                wordHashes,
                new KeywordLookupCallback(handler, wordHashes, callback)
        );
    }

    /**
     * The outer loop walks the hashes in order, and the first hash matching any keyword ends both
     * loops. For hashes of "abc", "ab", "bc", where only "bc" has a stored keyword with id 7, the
     * result is 7. With no match, or an empty list, it returns 0.
     */
    final long getLongestKeywordId(List<byte[]> wordHashes, List<Keyword> keywords) {
        long targetId = 0L;

        Iterator hashIt = wordHashes.iterator();
        loop:
        while (hashIt.hasNext()) {
            byte[] wordHash = (byte[]) hashIt.next();
            Iterator keywordIt = keywords.iterator();
            while (keywordIt.hasNext()) {
                Keyword keyword = (Keyword) keywordIt.next();
                // Compares byte contents; == would compare only array references.
                if (Arrays.equals(keyword.hash, wordHash)) {
                    targetId = keyword.id;
                    break loop;
                }
            }
        }

        return targetId;
    }

    /**
     * Returns the 32-byte SHA-256 digest of the UTF-8 bytes of salt followed by word, or null if
     * hashing throws.
     */
    private final byte[] getWordHash(String word, String salt) {
        byte[] data;
        try {
            final MessageDigest hash = MessageDigest.getInstance("SHA-256");
            final String saltedWord = salt + word;
            byte[] bytesOfMessage = saltedWord.getBytes(Charsets.UTF_8);
            hash.update(bytesOfMessage);
            data = hash.digest();
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    // Collects substrings from the longest to the shortest, at most 50 of them.
    private final List<String> listWholeWords(final String query) {
        List<String> result = new ArrayList<>();
        if (query == null)
            return result;

        // For a 10-character text, lengths 10 down to 2 give 1+2+…+9 = 45 substrings, and the cap
        // stops after the first 5 single characters.
        int iterateCount = 50;
        int iterateIndex = 0;
        int textLength = query.length();
        // shorten is the number of characters dropped, and each length has shorten+1 windows. For
        // "abc" the list is "abc", "ab", "bc", "a", "b", "c". An empty text gives an empty list.
        for (int shorten = 0; shorten < textLength; shorten++) {
            for (int start = 0; start <= shorten; start++) {
                String substr = query.substring(start, start + textLength - shorten);
                result.add(substr);
                if (++iterateIndex >= iterateCount)
                    return result;
            }
        }
        return result;
    }
}
