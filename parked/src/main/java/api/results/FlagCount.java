/*
 * Immutable result pairing an int code with a boolean flag; writeToParcel emits both as numbered
 * fields inside an object header, and CREATOR hands reading to a ParcelCreator built with 5.
 */
package api.results;

import app.renbero.internal.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelCreator;

import parcelable.ParcelableBase;

public final class FlagCount extends ParcelableBase {
    public static final Parcelable.Creator<FlagCount> CREATOR = new ParcelCreator(5);
    public final int code;
    public final boolean flag;

    public FlagCount(int i, boolean z) {
        this.code = i;
        this.flag = z;
    }

    @Override // android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int i) {
        int beginObjectHeader = ParcelWriter.beginObjectHeader(parcel, 20293);
        ParcelWriter.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(this.code);
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        // The flag is written as an int, 1 for true and 0 for false.
        parcel.writeInt(this.flag ? 1 : 0);
        ParcelWriter.endObjectHeader(parcel, beginObjectHeader);
    }
}
