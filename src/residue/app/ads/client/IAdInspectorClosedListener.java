package app.ads.client;

import android.os.IInterface;

/**
 * Interface notified after an ad inspector closes.
 */
public interface IAdInspectorClosedListener extends IInterface {
    /**
     * Receives the inspector callback once the inspector has closed.
     */
    void onInspectorClosed(IAdInspectorCallback adInspectorCallback);
}
