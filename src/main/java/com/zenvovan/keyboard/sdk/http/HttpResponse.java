/*
 * Holds the outcome of one HTTP request: the URL, the status code, and either the body bytes or an
 * exception, depending on which constructor is used. Success means only that there is no
 * exception, so a response built with null bytes still counts as a success but has no data. The
 * parse helpers decode the body and return null when there are no bytes; the text parsers first
 * decode UTF-8 and also return null for an empty string.
 */
package com.zenvovan.keyboard.sdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import org.json.JSONException;

import java.util.Objects;

import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HttpResponse {
    private final byte[] data;
    private final Exception error;
    private final String requestURL;
    private final int statusCode;

    /**
     * Works on the raw body bytes; parseBitmap and parseString use it.
     */
    public interface Parser<T> {
        T parse(byte[] bytes);
    }

    /**
     * Works on the UTF-8 decoded body; parse(StringParser) never calls it with null or an empty
     * string.
     */
    public interface StringParser<T> {
        T parse(String str);
    }

    public HttpResponse(String requestURL, int statusCode, byte[] data) {
        super();
        this.requestURL = requestURL;
        this.statusCode = statusCode;
        this.data = data;
        this.error = null;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final Exception getError() {
        return this.error;
    }

    public final String getRequestURL() {
        return this.requestURL;
    }

    public final int getStatusCode() {
        return this.statusCode;
    }

    public final boolean hasData() {
        return this.data != null;
    }

    public final boolean isFailure() {
        return this.error != null;
    }

    public final boolean isSuccess() {
        return this.error == null;
    }

    public final Bitmap parseBitmap() {
        Bitmap bitmap = parse(new Parser<Bitmap>() {
            @Override
            public Bitmap parse(byte[] bytes) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        });
        // Throws NullPointerException when there is no body or when BitmapFactory cannot decode
        // the bytes and returns null.
        Objects.requireNonNull(bitmap);
        return bitmap;
    }

    public final JSONArray parseJsonArray() {
        return parse(new StringParser<JSONArray>() {
            @Override
            public JSONArray parse(String str) {
                // Malformed JSON gives null instead of an exception, so callers cannot tell bad
                // JSON apart from an empty body.
                try {
                    return new JSONArray(str);
                } catch (JSONException e) {
                    return null;
                }
            }
        });
    }

    public final JSONObject parseJsonObject() {
        return parse(new StringParser<JSONObject>() {
            @Override
            public JSONObject parse(String str) {
                try {
                    return new JSONObject(str);
                } catch (JSONException e) {
                    return null;
                }
            }
        });
    }

    public final String parseString() {
        return parse(new Parser<String>() {
            @Override
            public String parse(byte[] bytes) {
                return new String(bytes, Charsets.UTF_8);
            }
        });
    }

    /**
     * In the error constructor data is always null, so hasData is false and every parse helper
     * returns null.
     */
    public HttpResponse(String requestURL, int statusCode, Exception error) {
        super();
        this.requestURL = requestURL;
        this.statusCode = statusCode;
        this.data = null;
        this.error = error;
    }

    public final <T> T parse(Parser<T> parser) {
        byte[] bytes = this.data;
        if (bytes == null) {
            return null;
        }
        return parser.parse(bytes);
    }

    public final <T> T parse(StringParser<T> stringParser) {
        byte[] bytes = this.data;
        if (bytes == null) {
            return null;
        }
        // Decodes the whole body again through parseString; for example, the bytes of [1,2] become
        // the text passed to the JSON parser.
        String parseString = parseString();
        if (TextUtils.isEmpty(parseString)) {
            return null;
        }
        return stringParser.parse(parseString);
    }
}
