/*
 * Runs later, for example on a handler, and reports a completed write to one of two manipulators
 * chosen by target, passing along the callback.
 */
package com.norbemex.sdk.manipulator;

public final class WriteCallbackTask implements Runnable {
    public final DataManipulator.WriteCallback callback;
    public final int target;

    public WriteCallbackTask(DataManipulator.WriteCallback callback, int target) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (target) {
            case 0:
                AdUserInfoManipulator.notifyComplete(callback);
                break;
            // Target 0 goes to the ad user info manipulator; 1 and every other value go to the
            // Poikey info manipulator.
            case 1:
            default:
                PoikeyInfoManipulator.notifyComplete(callback);
                break;
        }
    }
}
