/*
 * Subclasses the AndroidX DialogPreference without adding any behaviour and only exposes its four
 * constructors. The three-argument form passes 0 as defStyleRes, and the one-argument form passes
 * a null AttributeSet to the two-argument form.
 */
package com.zenvovan.keyboard.sdk.fragment.settings.preference;

import android.content.Context;
import android.util.AttributeSet;

public class DialogPreference extends androidx.preference.DialogPreference {

    public DialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public DialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogPreference(Context context) {
        this(context, null);
    }
}
