/*
 * Binder proxy that fetches a mute reason's title with transaction 1 and its description with
 * transaction 2. Each value is read as a single string from the reply, and the reply is recycled
 * before returning.
 */
package app.ads.client;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzato;

/**
 * Binder proxy for a mute this ad reason.
 */
public final class MuteThisAdReasonProxy extends zzato implements IMuteThisAdReason {
    public MuteThisAdReasonProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.client.IMuteThisAdReason");
    }

    @Override // app.ads.client.IMuteThisAdReason
    public final String getTitle() {
        Parcel reply = zzbg(1, zza());
        // Parcel.readString returns null when the remote side wrote a null string, so callers may
        // receive null.
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }

    @Override // app.ads.client.IMuteThisAdReason
    public final String getDescription() {
        Parcel reply = zzbg(2, zza());
        String readString = reply.readString();
        reply.recycle();
        return readString;
    }
}
