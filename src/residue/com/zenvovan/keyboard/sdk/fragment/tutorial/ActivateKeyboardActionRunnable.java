package com.zenvovan.keyboard.sdk.fragment.tutorial;

/**
 * Runs one fragment action chosen by code: 0 is callRequestEnableForBeforeSelect, 1 is
 * callRequestEnableForFirstSetting.
 */
public final class ActivateKeyboardActionRunnable implements Runnable {
    public final int action;
    public final TutorialActivateKeyboardFragment fragment;

    public ActivateKeyboardActionRunnable(TutorialActivateKeyboardFragment tutorialActivateKeyboardFragment, int i) {
        this.action = i;
        this.fragment = tutorialActivateKeyboardFragment;
    }

    @Override
    public final void run() {
        int i = this.action;
        TutorialActivateKeyboardFragment tutorialActivateKeyboardFragment = this.fragment;
        switch (i) {
            case 0:
                TutorialActivateKeyboardFragment.callRequestEnableForBeforeSelect(tutorialActivateKeyboardFragment);
                return;
            case 1:
                TutorialActivateKeyboardFragment.callRequestEnableForFirstSetting(tutorialActivateKeyboardFragment);
                return;
            // Any other code, including unknown ones, calls callRequestSelectForSelect.
            default:
                TutorialActivateKeyboardFragment.callRequestSelectForSelect(tutorialActivateKeyboardFragment);
                return;
        }
    }
}
