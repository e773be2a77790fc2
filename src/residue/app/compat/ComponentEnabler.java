package app.compat;

import android.content.ComponentName;
import android.content.Context;

import app.util.MultiModeHelper;

public abstract class ComponentEnabler {

    public static final String TAG = MultiModeHelper.makeWorkTag("PackageManagerHelper");

    public static void setEnabled(Context context, Class<?> cls, boolean enabled) {
        String enabledText = "enabled";
        MultiModeHelper multiModeHelper;
        String tag = TAG;
        try {
            // 1 and 2 are the enabled and disabled states, and flag 1 keeps the app process
            // running.
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls.getName()), enabled ? 1 : 2, 1);
            multiModeHelper = MultiModeHelper.getInstance();
            String message = String.format("%s %s", cls.getName(), enabled ? "enabled" : "disabled");
            multiModeHelper.logDebug(tag, message);
        } catch (Exception e) {
            multiModeHelper = MultiModeHelper.getInstance();
            String failureMessage = String.format("%s could not be %s", cls.getName(), !enabled ? "disabled" : enabledText);
            multiModeHelper.logDebug(tag, failureMessage, e);
        }
    }
}
