package com.zenvovan.keyboard.sdk.fragment.tutorial;

/**
 * Runs one overlay action by code: 0 restarts the animation, 1 schedules closing.
 */
public final class EnableKeyboardOverlayActionRunnable implements Runnable {
    public final int action;
    public final TutorialEnableKeyboardOverlayView view;

    public EnableKeyboardOverlayActionRunnable(TutorialEnableKeyboardOverlayView tutorialEnableKeyboardOverlayView, int i) {
        this.action = i;
        this.view = tutorialEnableKeyboardOverlayView;
    }

    @Override
    public final void run() {
        int i = this.action;
        TutorialEnableKeyboardOverlayView tutorialEnableKeyboardOverlayView = this.view;
        switch (i) {
            case 0:
                TutorialEnableKeyboardOverlayView.invokeRestartAnimation(tutorialEnableKeyboardOverlayView);
                return;
            case 1:
                TutorialEnableKeyboardOverlayView.invokeScheduleClose(tutorialEnableKeyboardOverlayView);
                return;
            // Any other code notifies the close immediately.
            default:
                TutorialEnableKeyboardOverlayView.notifyClose(tutorialEnableKeyboardOverlayView);
                return;
        }
    }
}
