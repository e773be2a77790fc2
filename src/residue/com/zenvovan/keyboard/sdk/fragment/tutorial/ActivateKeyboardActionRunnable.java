/*
 * Binds a fragment and an integer code at construction, so that one of three static fragment
 * methods can be invoked later through the argument-free Runnable interface.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial;

/**
 * Runs one fragment action chosen by code: 0 is callRequestEnableForBeforeSelect, 1 is
 * callRequestEnableForFirstSetting.
 */
public final class ActivateKeyboardActionRunnable implements Runnable {
    /**
     * Final and set only in the constructor, so repeated run calls always take the same branch.
     */
    public final int action;
    public final TutorialActivateKeyboardFragment fragment;

    public ActivateKeyboardActionRunnable(TutorialActivateKeyboardFragment tutorialActivateKeyboardFragment, int action) {
        this.action = action;
        this.fragment = tutorialActivateKeyboardFragment;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // The fragment is passed explicitly because the target methods are static.
                TutorialActivateKeyboardFragment.callRequestEnableForBeforeSelect(this.fragment);
                return;
            case 1:
                TutorialActivateKeyboardFragment.callRequestEnableForFirstSetting(this.fragment);
                return;
            // Any other code, including unknown ones, calls callRequestSelectForSelect.
            default:
                TutorialActivateKeyboardFragment.callRequestSelectForSelect(this.fragment);
                return;
        }
    }
}
