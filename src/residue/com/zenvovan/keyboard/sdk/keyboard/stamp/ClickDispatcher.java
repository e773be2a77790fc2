/*
 * Routes a click from one of the stamp preview dialog's buttons to the matching static dialog
 * handler, chosen by an integer fixed at construction, so a single listener class can serve
 * several buttons and forward the clicked view unchanged.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {

    /**
     * Set once per listener and never changed, so each button keeps one action for its lifetime.
     */
    public final int type;

    public final StampPreviewDialog dialog;

    /**
     * The dialog is not checked for null here; it is handed as-is to whichever wrapper the click
     * selects.
     */
    public ClickDispatcher(StampPreviewDialog stampPreviewDialog, int type) {
        this.type = type;
        this.dialog = stampPreviewDialog;
    }

    @Override
    public final void onClick(View view) {
        // Type picks the dialog action: 0 reload, 1 send, 2 save, 3 cancel; any other value
        // closes.
        switch (this.type) {
            case 0:
                StampPreviewDialog.onReloadClickWrapper(this.dialog, view);
                return;
            case 1:
                StampPreviewDialog.onSendClickWrapper(this.dialog, view);
                return;
            case 2:
                StampPreviewDialog.onSaveClickWrapper(this.dialog, view);
                return;
            case 3:
                StampPreviewDialog.onCancelClickWrapper(this.dialog, view);
                return;
            default:
                StampPreviewDialog.onCloseClickWrapper(this.dialog, view);
                return;
        }
    }
}
