/*
 * Binder proxy that turns each IAdLoader call into a transaction on the remote loader. The two
 * load calls send a request, plus an int retry count for the retry variant, and read no reply. The
 * three queries send no arguments and read one int or string from the reply, which is then
 * recycled. The codes are 1 for loadAd, 2 for getAdUnitId, 3 for isLoading, 4 for getResponseId
 * and 5 for loadAdWithRetries.
 */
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
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdLoader");
    }

    @Override // app.ads.client.IAdLoader
    public final void loadAd(IAdRequest adRequestParcel) {
        Parcel data = zza();
        zzatq.zzd(data, adRequestParcel);
        zzbh(1, data);
    }

    @Override // app.ads.client.IAdLoader
    public final void loadAdWithRetries(IAdRequest adRequestParcel, int maxRetries) {
        Parcel data = zza();
        zzatq.zzd(data, adRequestParcel);
        // The retry count follows the request, matching the order in which the remote side reads
        // them.
        data.writeInt(maxRetries);
        zzbh(5, data);
    }

    @Override // app.ads.client.IAdLoader
    public final boolean isLoading() {
        Parcel reply = zzbg(3, zza());
        // Any non-zero int counts as true. For example, a reply of 1 or 7 gives true, and 0 gives
        // false.
        boolean loading = reply.readInt() != 0;
        reply.recycle();
        return loading;
    }

    @Override // app.ads.client.IAdLoader
    public final String getAdUnitId() {
        Parcel reply = zzbg(2, zza());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override // app.ads.client.IAdLoader
    public final String getResponseId() {
        Parcel reply = zzbg(4, zza());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }
}
