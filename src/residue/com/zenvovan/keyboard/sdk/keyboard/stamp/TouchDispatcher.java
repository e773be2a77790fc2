/*
 * Routes touch events by a type chosen at construction: 0 goes to the stamp preview dialog and any
 * other value goes to the symbol input view.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.view.MotionEvent;
import android.view.View;

import com.zenvovan.keyboard.sdk.mozc.SymbolInputView;

public final class TouchDispatcher implements View.OnTouchListener {

    public final int type;

    public TouchDispatcher(int type) {
        this.type = type;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // The handler's return value tells Android whether the touch was consumed.
        switch (this.type) {
            case 0:
                return StampPreviewDialog.onStampTouch(view, motionEvent);
            default:
                return SymbolInputView.handleTouch(view, motionEvent);
        }
    }
}
