/*
 * Parcelable holding two int version numbers and a label string. writeToParcel brackets its three
 * numbered fields between beginHeader and finishHeader. CREATOR is a ParcelCreator built with
 * argument 5.
 */
package app.ads.client;

import android.os.Parcel;
import android.os.Parcelable;

import creators.ParcelCreator;
import parcelutil.ParcelWriter;
import safeparcel.ParcelableBase;

public final class AdRequestInfo extends ParcelableBase {
    public static final Parcelable.Creator<AdRequestInfo> CREATOR = new ParcelCreator(5);
    public final int majorVersion;
    public final int minorVersion;
    public final String label;

    public AdRequestInfo(int majorVersion, int minorVersion, String label) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.label = label;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The value returned here must be handed to finishHeader after all fields are written, so
        // the header can be completed.
        int header = ParcelWriter.beginHeader(20293, parcel);
        // Field ids 1 to 3 identify each value in the parcel, so keep them stable when adding
        // fields.
        ParcelWriter.writeInt(parcel, 1, this.majorVersion);
        ParcelWriter.writeInt(parcel, 2, this.minorVersion);
        ParcelWriter.writeString(parcel, 3, this.label, false);
        ParcelWriter.finishHeader(header, parcel);
    }
}
