// Stand-in for play-services-basement's GooglePlayServicesNotAvailableException (only on Google's Maven, not
// Maven Central): the checked exception a Play services lookup declares when Play services are missing.
package com.google.android.gms.common;

/**
 * Holds no errorCode field, unlike the real exception.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
