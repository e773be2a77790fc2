/*
 * Cancel listener for a theme customization dialog. It forwards the cancel event, along with a
 * fragment and a dialog fragment fixed at construction, to one of two static handlers chosen by
 * type.
 */
package com.zenvovan.keyboard.sdk.fragment.theme;

import android.content.DialogInterface;

import androidx.fragment.app.o0_2;

public final class CustomizeThemeCancelListener implements DialogInterface.OnCancelListener {
    /**
     * A type of 0 selects the CustomizeThemeFragment handler. Every other value, negatives
     * included, selects the CustomizeThemeFragment$showResultDialog$4 handler.
     */
    public final int type;
    public final CustomizeThemeFragment fragment;
    public final o0_2 dialogFragment;

    public CustomizeThemeCancelListener(CustomizeThemeFragment customizeThemeFragment, o0_2 dialogFragment, int type) {
        this.type = type;
        this.fragment = customizeThemeFragment;
        this.dialogFragment = dialogFragment;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.type) {
            case 0:
                // The listener adds no logic of its own and passes the cancelled DialogInterface
                // through with both stored references.
                CustomizeThemeFragment.forwardResultDialogCancel(this.fragment, this.dialogFragment, dialogInterface);
                return;
            default:
                CustomizeThemeFragment$showResultDialog$4.forwardResultDialogCancel(this.fragment, this.dialogFragment, dialogInterface);
                return;
        }
    }
}
