/*
 * Binder proxy for IAdLoaderBuilderCreator whose single call packs a wrapped context, a string,
 * zzbny parameters and an int into transaction 1, then returns the raw binder read from the reply.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzato;
import com.google.android.gms.internal.ads.zzatq;
import com.google.android.gms.internal.ads.zzbny;

import remote.WrappedObject;

public final class AdLoaderBuilderCreatorProxy extends zzato {
    public AdLoaderBuilderCreatorProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
    }

    public final IBinder createAdLoaderBuilder(WrappedObject wrappedContext, String str, zzbny params, int i) {
        Parcel data = zza();
        // Arguments are written in the order the remote side reads them: context, string,
        // parameters, then the int.
        zzatq.zzf(data, wrappedContext);
        data.writeString(str);
        zzatq.zzf(data, params);
        data.writeInt(i);
        Parcel reply = zzbg(1, data);
        IBinder readStrongBinder = reply.readStrongBinder();
        // The reply is recycled only after the binder has been read out of it.
        reply.recycle();
        return readStrongBinder;
    }
}
