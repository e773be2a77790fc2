/*
 * AdCreatorTask that builds an out-of-context tester from a context and zzbnv parameters, gated by
 * the zziO flag. The fallback calls b_2.d with the context and "out_of_context_tester" and returns
 * null. The provider and remote paths both call zzbbk.zza on the context, then return null when
 * zziO is false. When the flag is true, the provider path passes the wrapped context, the
 * parameters and 231700000. The remote path instead loads DynamiteOutOfContextTesterCreatorImpl
 * and passes only the context and parameters.
 */
package app.ads.client;

import android.content.Context;
import android.os.RemoteException;
import android.support.v4.media.b_2;

import bridge.Converters;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbbk;
import com.google.android.gms.internal.ads.zzbnv;
import com.google.android.gms.internal.ads.zzbny;
import com.google.android.gms.internal.ads.zzbsy;
import com.google.android.gms.internal.ads.zzbzw;
import com.google.android.gms.internal.ads.zzbzx;

/**
 * Task to create an out of context tester.
 */
public final class OutOfContextTesterCreator extends AdCreatorTask {
    public final Context context;
    public final zzbny params;

    public OutOfContextTesterCreator(Context context, zzbnv params) {
        this.context = context;
        this.params = params;
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createFallback() {
        b_2.d(this.context, "out_of_context_tester");
        return null;
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createWithProvider(IAdCreatorProvider iAdCreatorProvider) {
        // This call runs before the flag read on the next line.
        zzbbk.zza(context);
        if (((Boolean) AdsGlobals.instance.flags.zzb(zzbbk.zziO)).booleanValue()) {
            return iAdCreatorProvider.createOutOfContextTester(ObjectWrapper.wrap(context), this.params, 231700000);
        }
        return null;
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createRemote() {
        zzbbk.zza(context);
        // With the flag off, nothing is loaded and the caller gets null, the same as from the
        // provider path.
        if (!((Boolean) AdsGlobals.instance.flags.zzb(zzbbk.zziO)).booleanValue()) {
            return null;
        }
        try {
            // lets the compiler accept the RemoteException catch below
            if (false) {
                throw (RemoteException) null;
            }
            // The loaded object is cast to IOutOfContextTesterCreator. A null from the lookup
            // surfaces as a NullPointerException caught below.
            return ((IOutOfContextTesterCreator) zzbzx.zzb(context, "com.google.android.gms.ads.DynamiteOutOfContextTesterCreatorImpl", Converters.OUT_OF_CONTEXT_TESTER)).newOutOfContextTester(ObjectWrapper.wrap(context), this.params);
        } catch (RemoteException | zzbzw | NullPointerException e) {
            // The failure is recorded through the zzbsy for this context, tagged with the call
            // site, and null is returned.
            zzbsy.zza(context).zzf(e, "ClientApiBroker.getOutOfContextTester");
            return null;
        }
    }
}
