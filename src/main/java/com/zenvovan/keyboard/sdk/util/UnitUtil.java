/*
 * Converts dp values to pixels using the context's display metrics.
 */
package com.zenvovan.keyboard.sdk.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

import java.util.Objects;

public final class UnitUtil {
    public static final UnitUtil INSTANCE = new UnitUtil();

    private UnitUtil() {
    }

    public final float convertDp2Px(float dp, Context context) {
        Objects.requireNonNull(context);
        Resources r = context.getResources();
        // For example, at density 2.0, 16dp gives 32px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }
}
