/*
 * Callbacks for hide clicks, frame height changes and text output.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

public interface StampKeyboardEventListener {
    void onClickHide();

    void onKeyboardFrameHeightChanged();

    void onOutput(String text);
}
