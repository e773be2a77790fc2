/*
 * Loads a remote creator and turns its binder into a typed proxy. The constructor hands
 * RemoteCreatorBase a class name chosen from creatorType. getRemoteCreator switches on the same
 * field to pick which proxy wraps the binder. Both methods depend on creatorType, which is fixed
 * at construction.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.IInterface;

import com.google.android.gms.internal.ads.zzato;

import remote.RemoteCreatorBase;

public final class AdsCreatorFactory extends RemoteCreatorBase {
    public final int creatorType;

    public AdsCreatorFactory(int creatorType) {
        // A creatorType of 1 selects AdLoaderBuilderCreatorImpl. A value of 0 or any other value
        // selects MobileAdsSettingManagerCreatorImpl.
        super(creatorType != 1 ? "com.google.android.gms.ads.MobileAdsSettingManagerCreatorImpl" : "com.google.android.gms.ads.AdLoaderBuilderCreatorImpl");
        this.creatorType = creatorType;
    }

    @Override
    public final Object getRemoteCreator(IBinder iBinder) {
        IInterface queryLocalInterface;
        zzato proxy = null;
        switch (this.creatorType) {
            case 0:
                // A null binder yields null rather than a proxy.
                if (iBinder == null) {
                    return null;
                }
                // queryLocalInterface can return an in-process implementation. That object is
                // reused if it is already the proxy type, and otherwise the binder is wrapped in a
                // new proxy.
                queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IMobileAdsSettingManagerCreator");
                if (queryLocalInterface instanceof MobileAdsSettingManagerCreatorProxy) {
                    proxy = (MobileAdsSettingManagerCreatorProxy) queryLocalInterface;
                } else {
                    proxy = new MobileAdsSettingManagerCreatorProxy(iBinder);
                }
                return proxy;
            // Every type other than 0, including 1, builds the AdLoaderBuilderCreator proxy.
            default:
                if (iBinder == null) {
                    return null;
                }
                queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
                if (queryLocalInterface instanceof AdLoaderBuilderCreatorProxy) {
                    proxy = (AdLoaderBuilderCreatorProxy) queryLocalInterface;
                } else {
                    proxy = new AdLoaderBuilderCreatorProxy(iBinder);
                }
                return proxy;
        }
    }
}
