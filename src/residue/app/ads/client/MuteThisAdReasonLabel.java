package app.ads.client;

import android.os.RemoteException;

import api.MuteReason;

import com.google.android.gms.internal.ads.zzbzt;

/**
 * Describes a reason to mute a specific ad due to its content.
 */
public final class MuteThisAdReasonLabel implements MuteReason {
    public final IMuteThisAdReason reason;
    public final String text;

    /**
     * The title is read once, at construction. toString returns that stored copy and never reads
     * it again.
     */
    public MuteThisAdReasonLabel(IMuteThisAdReason muteThisAdReason) {
        this.reason = muteThisAdReason;
        String title;
        try {
            // lets the compiler accept the RemoteException catch below
            if (false) {
                throw (RemoteException) null;
            }
            title = muteThisAdReason.getTitle();
        } catch (RemoteException e) {
            zzbzt.zzh("", e);
            title = null;
        }
        this.text = title;
    }

    @Override
    public final String toString() {
        return this.text;
    }
}
