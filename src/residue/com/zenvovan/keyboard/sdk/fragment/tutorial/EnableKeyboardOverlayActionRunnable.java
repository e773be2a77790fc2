/*
 * Binds an overlay view and an integer code, so that a deferred, argument-free run call drives one
 * of three static view methods chosen by that code.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial;

/**
 * Runs one overlay action by code: 0 restarts the animation, 1 schedules closing.
 */
public final class EnableKeyboardOverlayActionRunnable implements Runnable {
    public final int action;
    /**
     * The view that the static calls act on; it is final, so each instance always targets the view
     * given at construction.
     */
    public final TutorialEnableKeyboardOverlayView view;

    public EnableKeyboardOverlayActionRunnable(TutorialEnableKeyboardOverlayView tutorialEnableKeyboardOverlayView, int action) {
        this.action = action;
        this.view = tutorialEnableKeyboardOverlayView;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                TutorialEnableKeyboardOverlayView.invokeRestartAnimation(this.view);
                return;
            case 1:
                TutorialEnableKeyboardOverlayView.invokeScheduleClose(this.view);
                return;
            // Any other code notifies the close immediately.
            default:
                TutorialEnableKeyboardOverlayView.notifyClose(this.view);
                return;
        }
    }
}
