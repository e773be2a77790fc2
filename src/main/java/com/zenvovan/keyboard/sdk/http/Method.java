/*
 * HTTP request kinds mapped to verbs by getMethod; ENCRYPT maps to POST, so GET is the only kind
 * that returns GET.
 */
package com.zenvovan.keyboard.sdk.http;

import kotlin.NoWhenBranchMatchedException;

public enum Method {
    GET,
    POST,
    ENCRYPT;

    public final String getMethod() {
        String str;
        switch (this) {
            case GET:
                str = "GET";
                break;
            case POST:
            case ENCRYPT:
                str = "POST";
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return str;
    }
}
