package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {

    public final int type;

    public final StampPreviewDialog dialog;

    public ClickDispatcher(StampPreviewDialog stampPreviewDialog, int type) {
        this.type = type;
        this.dialog = stampPreviewDialog;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        StampPreviewDialog stampPreviewDialog = this.dialog;
        // Type picks the dialog action: 0 reload, 1 send, 2 save, 3 cancel; any other value
        // closes.
        switch (type) {
            case 0:
                StampPreviewDialog.onReloadClickWrapper(stampPreviewDialog, view);
                return;
            case 1:
                StampPreviewDialog.onSendClickWrapper(stampPreviewDialog, view);
                return;
            case 2:
                StampPreviewDialog.onSaveClickWrapper(stampPreviewDialog, view);
                return;
            case 3:
                StampPreviewDialog.onCancelClickWrapper(stampPreviewDialog, view);
                return;
            default:
                StampPreviewDialog.onCloseClickWrapper(stampPreviewDialog, view);
                return;
        }
    }
}
