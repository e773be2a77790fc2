/*
 * Click listener that forwards a dialog button press to one of two static close handlers chosen by
 * type. The handler receives the fragment and dialog fragment stored at construction, and the
 * listener keeps no state beyond its three final fields.
 */
package com.zenvovan.keyboard.sdk.fragment.theme;

import android.content.DialogInterface;

import androidx.fragment.app.o0_2;

public final class CustomizeThemeDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final CustomizeThemeFragment fragment;
    public final o0_2 dialogFragment;

    public CustomizeThemeDialogClickListener(CustomizeThemeFragment customizeThemeFragment, o0_2 dialogFragment, int type) {
        this.type = type;
        this.fragment = customizeThemeFragment;
        this.dialogFragment = dialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Only 0 reaches the CustomizeThemeFragment handler, and any other value goes to the
        // CustomizeThemeFragment$showResultDialog$4 handler. The which argument is forwarded
        // unchanged in both cases.
        switch (this.type) {
            case 0:
                CustomizeThemeFragment.forwardResultDialogClose(this.fragment, this.dialogFragment, dialogInterface, which);
                return;
            default:
                CustomizeThemeFragment$showResultDialog$4.forwardResultDialogClose(this.fragment, this.dialogFragment, dialogInterface, which);
                return;
        }
    }
}
