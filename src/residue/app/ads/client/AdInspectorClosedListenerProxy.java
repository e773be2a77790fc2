/*
 * Binder proxy that forwards an inspector-closed notification, carrying an IAdInspectorCallback,
 * to the remote object under the IOnAdInspectorClosedListener descriptor as transaction code 1.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzato;
import com.google.android.gms.internal.ads.zzatq;

/**
 * Binder proxy for the listener notified after an ad inspector closes.
 */
public final class AdInspectorClosedListenerProxy extends zzato implements IAdInspectorClosedListener {
    public AdInspectorClosedListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }

    @Override // app.ads.client.IAdInspectorClosedListener
    public final void onInspectorClosed(IAdInspectorCallback adInspectorCallback) {
        Parcel data = zza();
        zzatq.zzd(data, adInspectorCallback);
        // Unlike the zzbg calls in the other proxies here, this call reads no reply parcel, so
        // nothing comes back to the caller.
        zzbh(1, data);
    }
}
