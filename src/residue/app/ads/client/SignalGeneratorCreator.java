/*
 * Builds a signal generator from a stored context and params in one of three ways: a fallback that
 * yields null, a call through a given provider, or a creator loaded by class name. Both non-null
 * paths pass the wrapped context, the params and 231700000 in the same order.
 */
package app.ads.client;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbnv;
import com.google.android.gms.internal.ads.zzbny;
import com.google.android.gms.internal.ads.zzbyn;
import com.google.android.gms.internal.ads.zzbzw;
import com.google.android.gms.internal.ads.zzbzx;

/**
 * Task used to create a signal generator.
 */
public final class SignalGeneratorCreator extends AdCreatorTask {
    public final Context context;
    public final zzbny params;

    public SignalGeneratorCreator(Context context, zzbnv params) {
        this.context = context;
        this.params = params;
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createFallback() {
        // No local fallback exists, so callers get null.
        return null;
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createWithProvider(IAdCreatorProvider iAdCreatorProvider) {
        // The context is wrapped with ObjectWrapper so it can be passed across the binder call.
        return iAdCreatorProvider.createSignalGenerator(ObjectWrapper.wrap(context), this.params, 231700000);
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createRemote() {
        try {
            // lets the compiler accept the RemoteException catch below
            if (false) {
                throw (RemoteException) null;
            }
            // Loads DynamiteSignalGeneratorCreatorImpl, converts its binder with h_2.j, and then
            // requests a generator with the same arguments as the provider path.
            return ((zzbyn) zzbzx.zzb(context, "com.google.android.gms.ads.DynamiteSignalGeneratorCreatorImpl", androidx.datastore.preferences.core.h_2.j)).zze(ObjectWrapper.wrap(context), this.params, 231700000);
        } catch (RemoteException | zzbzw | NullPointerException unused) {
            // Remote, load and null-pointer failures all return null without logging, so callers
            // must handle a null result.
            return null;
        }
    }
}
