/*
 * Holds a zzben and a zzbfk reference in two final public fields, both set once by the
 * constructor, and exposes them through the AdConfig interface.
 */
package app.ads.client;

import api.AdConfig;

import com.google.android.gms.internal.ads.zzben;
import com.google.android.gms.internal.ads.zzbfk;

public final class AdConfigHolder implements AdConfig {
    public final zzben adConfig;
    public final zzbfk adFormat;

    public AdConfigHolder(zzben adConfig, zzbfk adFormat) {
        this.adConfig = adConfig;
        this.adFormat = adFormat;
    }
}
