/*
 * Lists the four states a load can be in, from empty to failure.
 */
package com.zenvovan.keyboard.sdk.http;

public enum LoadingState {
    EMPTY,
    LOADING,
    SUCCESS,
    FAILURE
}
