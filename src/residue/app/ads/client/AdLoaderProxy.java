package app.ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzato;
import com.google.android.gms.internal.ads.zzatq;

/**
 * Binder proxy for the IAdLoader interface.
 */
public final class AdLoaderProxy extends zzato implements IAdLoader {
    public AdLoaderProxy(IBinder iBinder) {
        // The descriptor must equal the one the remote stub checks, or the call is refused.
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdLoader");
    }

    @Override // app.ads.client.IAdLoader
    public final void loadAd(IAdRequest adRequestParcel) {
        Parcel zza = zza();
        zzatq.zzd(zza, adRequestParcel);
        // Code 1 carries the request, and nothing comes back to the caller.
        zzbh(1, zza);
    }
}
