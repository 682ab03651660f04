/*
 * Immutable result pairing an enabled flag with an int level, written to a Parcel as two numbered
 * fields in a headered object; reading goes through a ParcelCreator built with 3.
 */
package api.results;

import app.renbero.internal.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;

import parcelable.ParcelableBase;

public final class ToggleState extends ParcelableBase {
    public static final Parcelable.Creator<ToggleState> CREATOR = new ParcelCreator(3);
    public final boolean enabled;
    public final int level;

    public ToggleState(boolean z, int i) {
        this.enabled = z;
        this.level = i;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int beginObjectHeader = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeFieldHeader(parcel, 1, 4);
        // Field order is the reverse of FlagCount: here the boolean, as 1 or 0, is field 1 and the
        // int is field 2.
        parcel.writeInt(this.enabled ? 1 : 0);
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(this.level);
        ParcelWriter.endObjectHeader(parcel, beginObjectHeader);
    }
}
