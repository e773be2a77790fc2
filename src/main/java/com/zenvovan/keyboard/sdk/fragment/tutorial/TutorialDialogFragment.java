/*
 * Shows a tutorial dialog with no title and a white background, whose single button gets a
 * ThemeClickHandler built with code 4, and can report a positive result to the parent fragment.
 * dismissWithPositiveResult, reached through the public static onPositiveButtonClick, notifies the
 * parent only when it implements Callback, passing the target request code, and then dismisses the
 * dialog. onStart resizes and positions the window each time the fragment starts.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.DialogFragment;
import com.zenvovan.keyboard.sdk.fragment.theme.ThemeClickHandler;

import java.util.Objects;

public class TutorialDialogFragment extends DialogFragment {

    /**
     * POSITIVE is the only value, so Callback never receives a negative or cancel result.
     */
    public enum Result {
        POSITIVE,
    }

    /**
     * Implemented by the parent fragment to learn the outcome; requestCode is the value returned
     * by getTargetRequestCode.
     */
    public interface Callback {
        void onTutorialDialogResult(int requestCode, Result result);
    }

    /**
     * Public static entry point that forwards to the private dismiss helper, so code outside this
     * class can trigger it.
     */
    public static void onPositiveButtonClick(TutorialDialogFragment tutorialDialogFragment, Dialog dialog, View view) {
        dismissWithPositiveResult(tutorialDialogFragment, dialog, view);
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        super.onCreateDialog(bundle);
        Context context = getContext();
        Objects.requireNonNull(context);
        // A plain Dialog is built here, and the dialog returned by super is discarded.
        Dialog dialog = new Dialog(context);
        Window window = dialog.getWindow();
        if (window != null) {
            // FEATURE_NO_TITLE has to be requested before setContentView, or the window
            // throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        dialog.setContentView(R.layout.tutorial_dialog);
        ((Button) dialog.findViewById(R.id.button)).setOnClickListener(new ThemeClickHandler(4, this, dialog));
        return dialog;
    }

    private static void dismissWithPositiveResult(TutorialDialogFragment tutorialDialogFragment, Dialog dialog, View view) {
        // A parent that is missing or is not a Callback is skipped without any notice, but the
        // dialog is still dismissed below.
        if (tutorialDialogFragment.getParentFragment() != null && (tutorialDialogFragment.getParentFragment() instanceof Callback)) {
            Callback callback = (Callback) tutorialDialogFragment.getParentFragment();
            if (callback != null) {
                callback.onTutorialDialogResult(tutorialDialogFragment.getTargetRequestCode(), Result.POSITIVE);
            }
        }
        dialog.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(null);
            }
        }
        // Width is 95 percent of the screen width, so 1080 px gives 1026 px, while the height
        // takes the full screen height.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        int height = getResources().getDisplayMetrics().heightPixels;
        Dialog dialog2 = getDialog();
        if (dialog2 != null) {
            Window window2 = dialog2.getWindow();
            if (window2 != null) {
                window2.setLayout(width, height);
            }
        }
        Dialog dialog3 = getDialog();
        if (dialog3 != null) {
            Window window3 = dialog3.getWindow();
            if (window3 != null) {
                window3.setGravity(Gravity.CENTER_VERTICAL);
            }
        }
    }
}
