/*
 * AdCreatorTask that builds an offline-utils object from a context and zzbnv parameters. The
 * provider path and the remote path both pass the wrapped context, the parameters and the fixed
 * int 231700000. The remote path loads DynamiteOfflineUtilsCreatorImpl through zzbzx.zzb with the
 * OFFLINE_UTILS converter and casts the result to zzbrr. The fallback returns null with no side
 * effect, and remote failures also yield null.
 */
package app.ads.client;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbnv;
import com.google.android.gms.internal.ads.zzbny;
import com.google.android.gms.internal.ads.zzbrr;
import com.google.android.gms.internal.ads.zzbzw;
import com.google.android.gms.internal.ads.zzbzx;

import offline.OfflineConverters;

public final class OfflineUtilsCreator extends AdCreatorTask {
    public final Context context;
    public final zzbny params;

    /**
     * The zzbnv argument is stored in a field declared with its zzbny type.
     */
    public OfflineUtilsCreator(Context context, zzbnv params) {
        this.context = context;
        this.params = params;
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createFallback() {
        return null;
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createWithProvider(IAdCreatorProvider iAdCreatorProvider) {
        return iAdCreatorProvider.createOfflineUtils(ObjectWrapper.wrap(context), this.params, 231700000);
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createRemote() {
        try {
            // lets the compiler accept the RemoteException catch below
            if (false) {
                throw (RemoteException) null;
            }
            return ((zzbrr) zzbzx.zzb(context, "com.google.android.gms.ads.DynamiteOfflineUtilsCreatorImpl", OfflineConverters.OFFLINE_UTILS)).zze(ObjectWrapper.wrap(context), this.params, 231700000);
        } catch (RemoteException | zzbzw | NullPointerException unused) {
            return null;
        }
    }
}
