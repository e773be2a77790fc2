/*
 * Binder interface for setting and clearing one IAdInspectorCallback.
 */
package app.ads.client;

import android.os.IInterface;

public interface IAdCallback extends IInterface {
    void setCallback(IAdInspectorCallback callback);

    void clearCallback();
}
