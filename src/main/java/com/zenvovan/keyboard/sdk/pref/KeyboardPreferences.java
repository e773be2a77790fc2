/*
 * Declares six preference reads: one boolean, three int and two long values.
 */
package com.zenvovan.keyboard.sdk.pref;

public interface KeyboardPreferences {
    boolean isTermOfUseAgreed();
    int tutorialStep();
    int tutorialStepDetail();
    int suggestAgreeStatus();
    long latestCustomDicUpdateEpoch();
    long maxCustomDictionaryId();

}
