package com.zenvovan.keyboard.sdk.fragment.theme;

import android.content.DialogInterface;

import androidx.fragment.app.j0_2;

import com.zenvovan.keyboard.sdk.fragment.dialog.alert.AlertDialogFragment;

/**
 * Types 0 and 1 require dialogFragment to be a CustomizeThemeFragment. Any other type casts it to
 * AlertDialogFragment. The button index is passed through unchanged.
 */
public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final j0_2 dialogFragment;

    /**
     * The type comes second here, unlike the sibling listeners.
     */
    public FragmentDialogClickListener(j0_2 dialogFragment, int i) {
        this.type = i;
        this.dialogFragment = dialogFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.type) {
            case 0:
                CustomizeThemeFragment.forwardConfirmCreate((CustomizeThemeFragment) this.dialogFragment, dialogInterface, i);
                break;
            case 1:
                CustomizeThemeFragment$showResultDialog$4.forwardShareClick((CustomizeThemeFragment) this.dialogFragment, dialogInterface, i);
                break;
            default:
                AlertDialogFragment.onButtonClicked((AlertDialogFragment) this.dialogFragment, dialogInterface, i);
                break;
        }
    }
}
