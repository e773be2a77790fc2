/*
 * Binder proxy that signals a metadata change to the remote IOnAdMetadataChangedListener as
 * transaction 1, with no arguments of its own and no reply read.
 */
package app.ads.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.zzato;

public final class AdMetadataChangedListenerProxy extends zzato implements IOnAdMetadataChangedListener {
    public AdMetadataChangedListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdMetadataChangedListener");
    }

    @Override // app.ads.client.IOnAdMetadataChangedListener
    public final void onMetadataChanged() {
        zzbh(1, zza());
    }
}
