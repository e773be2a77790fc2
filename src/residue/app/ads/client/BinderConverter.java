/*
 * Stateless singleton zzbzv converter that casts its argument to IBinder and returns the result of
 * zzbjk.zzb on it.
 */
package app.ads.client;

import android.os.IBinder;

import com.google.android.gms.internal.ads.zzbjk;
import com.google.android.gms.internal.ads.zzbzv;

public final class BinderConverter implements zzbzv {
    public static final BinderConverter INSTANCE = new BinderConverter();

    @Override // com.google.android.gms.internal.ads.zzbzv
    public final Object zza(Object iBinder) {
        // An argument that is not an IBinder fails here with a ClassCastException.
        return zzbjk.zzb((IBinder) iBinder);
    }
}
