/*
 * AdCreatorTask that produces an ad overlay for one Activity in three ways. The fallback calls
 * b_2.d with the activity and "ad_overlay" and yields null. The provider path asks an
 * IAdCreatorProvider for the overlay. The remote path calls zzbbk.zza on the activity, then reads
 * the zzjl flag. When the flag is false it delegates to the broker's g field. When it is true it
 * loads the overlay creator through zzbzx.zzb and wraps its result with zzbru.zzG.
 */
package app.ads.client;

import android.app.Activity;
import android.os.RemoteException;
import android.support.v4.media.b_2;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbbk;
import com.google.android.gms.internal.ads.zzbrs;
import com.google.android.gms.internal.ads.zzbru;
import com.google.android.gms.internal.ads.zzbry;
import com.google.android.gms.internal.ads.zzbsy;
import com.google.android.gms.internal.ads.zzbta;
import com.google.android.gms.internal.ads.zzbzw;
import com.google.android.gms.internal.ads.zzbzx;

/**
 * Task used to create an ad overlay.
 */
public final class AdOverlayCreator extends AdCreatorTask {
    public final b_2 broker;
    public final Activity activity;

    public AdOverlayCreator(b_2 clientApiBroker, Activity activity) {
        this.broker = clientApiBroker;
        this.activity = activity;
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createFallback() {
        b_2.d(this.activity, "ad_overlay");
        return null;
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createWithProvider(IAdCreatorProvider iAdCreatorProvider) {
        return iAdCreatorProvider.createAdOverlay(ObjectWrapper.wrap(activity));
    }

    @Override // app.ads.client.AdCreatorTask
    public final Object createRemote() {
        // This runs before the flag lookup below, which reads the zzjl entry from the shared
        // AdsGlobals flags.
        zzbbk.zza(activity);
        if (!((Boolean) AdsGlobals.instance.flags.zzb(zzbbk.zzjl)).booleanValue()) {
            // With the flag off, the overlay comes from the broker's g object, cast to zzbrs, and
            // no remote loading happens.
            return ((zzbrs) this.broker.g).zza(activity);
        }
        try {
            // lets the compiler accept the RemoteException catch below
            if (false) {
                throw (RemoteException) null;
            }
            // The creator is looked up by class name and converted by AdOverlayBinderConverter.
            // The activity crosses the binder wrapped in an ObjectWrapper.
            return zzbru.zzG(((zzbry) zzbzx.zzb(activity, "com.google.android.gms.ads.ChimeraAdOverlayCreatorImpl", AdOverlayBinderConverter.INSTANCE)).zze(ObjectWrapper.wrap(activity)));
        } catch (RemoteException | NullPointerException | zzbzw e) {
            // On failure the broker's i field is replaced with the zzbsy for the application
            // context. The exception is recorded against this call site and the caller gets null.
            this.broker.i = zzbsy.zza(activity.getApplicationContext());
            ((zzbta) this.broker.i).zzf(e, "ClientApiBroker.createAdOverlay");
            return null;
        }
    }
}
