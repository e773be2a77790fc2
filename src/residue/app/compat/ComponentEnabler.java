/*
 * Turns an app component, named by its class, on or off through the PackageManager, then writes a
 * debug log line reporting either the new state or the failure.
 */
package app.compat;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import app.util.MultiModeHelper;

public abstract class ComponentEnabler {

    public static final String TAG = MultiModeHelper.makeWorkTag("PackageManagerHelper");

    public static void setEnabled(Context context, Class<?> cls, boolean enabled) {
        MultiModeHelper multiModeHelper;
        try {
            // DONT_KILL_APP applies the change without stopping the app's running process.
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls.getName()), enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            multiModeHelper = MultiModeHelper.getInstance();
            String message = String.format("%s %s", cls.getName(), enabled ? "enabled" : "disabled");
            multiModeHelper.logDebug(TAG, message);
        } catch (Exception e) {
            // Any failure is logged with its exception and swallowed, so callers get no signal
            // that the setting did not change.
            multiModeHelper = MultiModeHelper.getInstance();
            String failureMessage = String.format("%s could not be %s", cls.getName(), !enabled ? "disabled" : "enabled");
            multiModeHelper.logDebug(TAG, failureMessage, e);
        }
    }
}
