/*
 * Enum of the suggest list's three display states, declared in the order NONE, OPEN, CLOSE.
 */
package com.norbemex.sdk

/**
 * State of the suggest list beside the ad bar: hidden, opened or closed by its icon.
 */
enum class SuggestState {
    NONE,
    OPEN,
    CLOSE
}
