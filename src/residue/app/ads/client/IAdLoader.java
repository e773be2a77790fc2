/*
 * Binder interface for an ad loader: it loads a request, optionally with a retry count, and
 * reports its loading state and identifiers.
 */
package app.ads.client;

import android.os.IInterface;

public interface IAdLoader extends IInterface {
    void loadAd(IAdRequest adRequestParcel);

    void loadAdWithRetries(IAdRequest adRequestParcel, int maxRetries);

    boolean isLoading();

    String getAdUnitId();

    String getResponseId();
}
