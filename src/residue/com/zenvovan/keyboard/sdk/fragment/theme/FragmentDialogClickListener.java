/*
 * Routes a dialog button press to one of three static handlers: two on the theme customization
 * side and one on AlertDialogFragment. The fragment is held as a j0_2 reference and cast only when
 * a click arrives.
 */
package com.zenvovan.keyboard.sdk.fragment.theme;

import android.content.DialogInterface;

import androidx.fragment.app.j0_2;

import com.zenvovan.keyboard.sdk.fragment.dialog.alert.AlertDialogFragment;

/**
 * Types 0 and 1 require fragment to be a CustomizeThemeFragment. Any other type casts it to
 * AlertDialogFragment. The button index is passed through unchanged.
 */
public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final j0_2 fragment;

    /**
     * The constructor does not check that the fragment matches the type. A mismatch surfaces as a
     * ClassCastException only on the first click, not when the listener is built.
     */
    public FragmentDialogClickListener(j0_2 fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                CustomizeThemeFragment.forwardConfirmCreate((CustomizeThemeFragment) this.fragment, dialogInterface, which);
                break;
            case 1:
                CustomizeThemeFragment$showResultDialog$4.forwardShareClick((CustomizeThemeFragment) this.fragment, dialogInterface, which);
                break;
            default:
                AlertDialogFragment.onButtonClicked((AlertDialogFragment) this.fragment, dialogInterface, which);
                break;
        }
    }
}
